/*
 * Backs a video info fragment: it resolves a video from the same source ids as
 * VideoBaseController, sends a detail request for it, and when event 182 returns the detailed
 * Video it stores it and asks the fragment to redraw. The download, favourite and share buttons
 * act on that stored video, not on the one getCurrentVideo resolves. release removes the listener
 * added in the constructor.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
import android.view.View;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.Video;
import com.ixtania.vme.request.GetVideoSongDetail;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.gui.VMEVideoInfoFragment;

import java.util.ArrayList;

public class VideoInfoController implements View.OnClickListener, EventListener {
    private VMEVideoInfoFragment fragment;
    private int position;
    private int sourceType;
    /**
     * Set only by event 182; null until the detail reply arrives.
     */
    private Video video;

    public VideoInfoController(VMEVideoInfoFragment fragment,
            final int position, final int sourceType) {
        this.fragment = fragment;
        this.position = position;
        this.sourceType = sourceType;
        // Listens on notifier 21 from construction until release.
        EventHub.getInstance().getNotifier(21)
                .addListener(this, 500);
    }

    @Override
    public int onEvent(int type, Object data) {
        switch (type) {
        // Detail reply: data is the Video; a null reply hides the spinner without an update.
        case 182:
            fragment.hideLoading();
            if (data != null) {
                this.video = (Video) data;
                fragment.requestUpdate();
            }
            break;
        }
        return 2;
    }

    public void release() {
        EventHub.getInstance().getNotifier(21)
                .removeListener(this);
    }

    /**
     * Resolves the video again on each call and sends its detail request; the reply comes back
     * through onEvent.
     */
    public void submitCurrentVideo() {
        Video video = getCurrentVideo();
        GetVideoSongDetail detail = new GetVideoSongDetail(video);
        detail.send();
    }

    /**
     * Sources 51 and 53 use position as an index into the favourites or search model; 55, 52 and
     * 56 return one current video and ignore position; any other source gives null. Nothing is
     * stored.
     */
    public Video getCurrentVideo() {
        Video video = null;
        if (sourceType == 51) {
            video = Core.getInstance().getFavouritesModel()
                    .getVideo(position);
        } else if (sourceType == 53) {
            video = Core.getInstance()
                    .getSearchQueryModel().getVideo(position);
        } else if (sourceType == 55) {
            video = Core.getInstance()
                    .getPendingCategory();
        } else if (sourceType == 52) {
            video = Core.getInstance()
                    .getCurrentCategory();
        } else if (sourceType == 56) {
            video = NotificationHandlingController.getInstance((Context) null).getVideo();
        }

        return video;
    }

    /**
     * Any exception from a button action is caught and printed, so it never reaches the view
     * system.
     */
    @Override
    public void onClick(View clicked) {
        try {
            switch (clicked.getId()) {
            case R.id.btn_video_info_download:
                if (fragment.getActivity() != null) {
                    DownloadController dc = DownloadController
                            .getInstance(fragment.getActivity());
                    if (dc != null) {
                        dc.queueVmeVideo(video);
                    }
                }
                break;
            // Marks the video favourite and disables the button only when the add succeeds.
            case R.id.btn_video_info_addtofavourites:
                ArrayList<Video> favVid = new ArrayList<Video>();
                favVid.add(video);
                ContextMenuController.getInstance().setContext(fragment.getActivity());
                if (ContextMenuController.getInstance()
                        .addVideosToFavourites(favVid)) {
                    video.setFavorite(true);
                    fragment.disableFavourite();
                }
                break;
            // Each share action gives the menu controller the fragment's activity first, then
            // shares the stored video with code 115.
            case R.id.btn_video_info_facebook:
                ContextMenuController.getInstance().setContext(fragment.getActivity());
                ContextMenuController.getInstance().shareOnFacebook(video,
                        115);
                break;
            case R.id.btn_video_info_twitter:
                ContextMenuController.getInstance().setContext(fragment.getActivity());
                ContextMenuController.getInstance().shareOnTwitter(video,
                        115);
                break;
            case R.id.btn_video_info_sms:
                ContextMenuController.getInstance().setContext(fragment.getActivity());
                ContextMenuController.getInstance().shareBySms(video,
                        115);
                break;
            case R.id.btn_video_info_share:
                ContextMenuController.getInstance().setContext(fragment.getActivity());
                ContextMenuController.getInstance().shareViaIntent(video,
                        115);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
