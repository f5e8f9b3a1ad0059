/*
 * Background thread that looks at the head of DownloadController's shared download queue without
 * removing it, logs the request's key and hands that ThumbnailRequest to runDownloadThread; an
 * empty queue does nothing.
 */
package com.ixtania.vme.download;

import com.ixtania.vme.log.LogHub;

class QueueHeadThread extends Thread {
    final DownloadController controller;

    QueueHeadThread(DownloadController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void run() {
        if(DownloadController.downloadQueue.peek() != null) {
            ThumbnailRequest thumbnail = (ThumbnailRequest)DownloadController.downloadQueue.peek();
            LogHub.logInfo("DownloadController", (new StringBuilder()).append("downloadMedia() inside download media").append(thumbnail.getKey()).toString());
            controller.runDownloadThread(thumbnail);
        }
    }
}
