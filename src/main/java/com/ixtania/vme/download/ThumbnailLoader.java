/*
 * Downloads a thumbnail URL once into the app cache directory and decodes it into a Bitmap. The
 * file name joins id, timestamp and variant, so id 7, timestamp 123 and variant 2 give
 * "7_1232.jpg". A static pendingJobs list, guarded by the class lock, records the files being
 * downloaded. fetch either claims a job or merges its entries into the matching pending job and
 * waits; removePending and ThumbnailLoadTask wake those waiters. requestBitmap returns a cached
 * bitmap or starts a ThumbnailLoadTask on a new thread.
 */
package com.ixtania.vme.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.io.IoUtils;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.DeviceInfo;
import com.ixtania.vme.log.LogHub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ThumbnailLoader {

    private final String cacheDirName = "VMEThumbnails";
    private String url = null;
    /**
     * Shared by all loaders and created by the first constructor call; fetch, removePending and
     * isPending read and change it under the class lock.
     */
    static ArrayList<ThumbnailJob> pendingJobs = null;
    ThumbnailJob job = null;
    private int id;
    private long timestamp;
    private int variant;
    /**
     * Counts requestBitmap calls across all loaders, so a garbage collection can be requested on
     * every 25th call.
     */
    private static int callCount = 0;

    /**
     * This constructor adds no entries, so a ThumbnailLoadTask for it dispatches no events.
     */
    public ThumbnailLoader(final int aId, final long aTimestamp, final String aUrl, final int aVariant) {
        this.id = aId;
        this.timestamp = aTimestamp; 
        this.url = aUrl;
     	this.variant = aVariant;
        job = new ThumbnailJob(this);
        job.path = this.id + "_" + this.timestamp + this.variant + ".jpg";
        job.path = GlobalApplicationData.appContext.getCacheDir().getAbsolutePath() + "/" + job.path;
        ensureJobList();
    }
    	
    /**
     * The row becomes the entry's x and the column its y; the slot stays -1.
     */
    public ThumbnailLoader(final int aId, final long aTimestamp, final String aUrl, final int rowIndex, final int columnIndex, final int aVariant) {
  		this.id = aId;
        this.timestamp = aTimestamp; 
  		this.url = aUrl;
  		job = new ThumbnailJob(this);
 		ThumbnailEntry entry = new ThumbnailEntry(this);
 		entry.x = rowIndex;
    	entry.y = columnIndex;
    	job.entries.add(entry);
    	this.variant = aVariant;
        job.path = this.id + "_" + this.timestamp + this.variant + ".jpg";
        job.path = GlobalApplicationData.appContext.getCacheDir().getAbsolutePath() + "/" + job.path;
        ensureJobList();
    }
    
    /**
     * Streams the response into job.path through a 100 KB buffer. The download counts as good only
     * if the bytes written are at least the Content-Length, so an unknown length of -1 always
     * passes. On an IOException or a short body, the partial file is deleted so that it never
     * looks cached.
     */
    private boolean download(final HttpURLConnection connection) {
        boolean result = false;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            final byte[] buffer = new byte[100 * 1024];
            inputStream = connection.getInputStream();
            fileOutputStream = new FileOutputStream(new File(job.path));
            final int flength = connection.getContentLength();
            int tlength = 0;
            int length = 0;
            while ((length = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, length);
                tlength = tlength + length;
            }
            fileOutputStream.close();
            inputStream.close();
            if (tlength >= flength) {
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fileOutputStream);
            IoUtils.closeQuietly(inputStream);
            if (!result) {
                new File(job.path).delete();
            }
        }
        return result;
    }

    // A file whose job is still pending is being downloaded, so it is not cached yet.
    private boolean isCached() {
        if ((null != job) && new File(job.path).exists() && !isPending(job)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decodes the file at job.path, and deletes it if it cannot be decoded. The job is removed
     * from pendingJobs only after the file opens; if the file is missing, the exception is logged
     * and null is returned.
     */
    final Bitmap loadBitmap() {
        Bitmap bitmap = null;
        try {
            if (null != job) {
                final File cached = new File(job.path);
                final InputStream __is = new FileInputStream(cached);
                bitmap = BitmapFactory.decodeStream(__is);
                __is.close();
                if (null == bitmap) {
                    // corrupt file we can't use it so we gotta delete it...
                    cached.delete();
                }
                removePending(job);
            }
        } catch (Exception e) {
            LogHub.logInfo("loadbitmap", "Exception: " + e.toString());
        }
        return bitmap;
    }

    /**
     * Does nothing once the file is cached; waits while another loader downloads the same file;
     * otherwise makes up to 3 download attempts.
     */
    final void fetch() {
        int i = 0;
        // Nothing happens when the file is already cached or there is no job.
        if (!isCached() && (null != job)) {
            boolean claimed = false;
            synchronized (ThumbnailLoader.class) {
                // check to see if it is already being worked on
                if ((null != ThumbnailLoader.pendingJobs) && !ThumbnailLoader.pendingJobs.contains(job)) {
                    ThumbnailLoader.pendingJobs.add(job);
                    claimed = true;
                } else {
                    // download is in progress so just add on to the existing jobs list
                    int k = 0;
                    // indexOf finds the pending job for the same path, and this loader's entries
                    // are added to it so that the running task reports them too.
                    int index = pendingJobs.indexOf(job);
                    ThumbnailJob cjob = pendingJobs.get(index);
                    k = job.entries.size();
                    for (int j = 0; j < k; j++) {
                        cjob.entries.add(job.entries.elementAt(j));
                    }
                    // wait for that download to end before the caller decodes the file
                    try {
                        // Waits on the class monitor until removePending or ThumbnailLoadTask
                        // takes the job out of the list. An interrupt restores the thread's flag
                        // and ends the wait.
                        while (ThumbnailLoader.pendingJobs.contains(job)) {
                            ThumbnailLoader.class.wait();
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            if (claimed) {
                // Each attempt that throws already removes the job from pendingJobs, so waiting
                // loaders wake up before the later attempts finish.
                for (; i < 3; i++) {
                    try {
                        URL url = new URL(this.url);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        if (download(connection)) {
                            removePending(job);
                            return;
                        }
                    } catch (Exception e) {
                        removePending(job);
                    }
                }
                // After three failed attempts the job is removed anyway, so waiters wake up; the
                // file does not exist, so their decode yields null.
                removePending(job);
            }
        }
    }

    // if the pendingJobs collection is not there make it... proactive
    private void ensureJobList() {
        if (null == ThumbnailLoader.pendingJobs) {
            ThumbnailLoader.pendingJobs = new ArrayList<ThumbnailJob>();
        }
    }

    private static void removePending(final ThumbnailJob aJob) {
        synchronized (ThumbnailLoader.class) {
            ThumbnailLoader.pendingJobs.remove(aJob);
            ThumbnailLoader.class.notifyAll();
        }
    }

    private static boolean isPending(final ThumbnailJob aJob) {
        synchronized (ThumbnailLoader.class) {
            return ThumbnailLoader.pendingJobs.contains(aJob);
        }
    }

    /**
     * Runs fetch on the calling thread, blocking until the download ends or the wait for another
     * loader's download ends.
     */
    public void load() {
        this.fetch();
    }

    /**
     * Returns null without starting a download when the file is not cached yet.
     */
    public Bitmap getBitmap() {
        if (isCached()) {
            return this.loadBitmap();
        }
        return null;
    }

    public Bitmap requestBitmap() {
        Bitmap bitmap = null;
        callCount++;
        if (callCount == 25) {
        	callCount  = 0;
            Runtime.getRuntime().gc();
        }
        // Always proceeds on Ice Cream Sandwich or later, except on Honeycomb devices. Otherwise
        // it proceeds only while 50 or fewer jobs are pending, and beyond that it logs an error
        // and returns null.
        if (((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) && !DeviceInfo.isHoneycomb()) || (ThumbnailLoader.pendingJobs.size() <= 50)) {
            if (this.isCached()) { // is there something in the cache?
                bitmap = this.loadBitmap();
            } else {
                // On a cache miss, this call returns null; the bitmap arrives later through event
                // 81, sent from the new thread.
                Thread t = new Thread(new ThumbnailLoadTask(this));
                t.start();
            }
        } else {
            LogHub.logError("GetImageThumbnails", "Too many download threads:  " + job.path);
        }
        return bitmap;
    }

}
