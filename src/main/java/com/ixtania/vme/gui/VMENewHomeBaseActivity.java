/*
 * Builds the home screen: a list of category rows with an optional banner carousel as its header,
 * plus offer dialogs and handling of the most recent push notification. onCreate registers with
 * several EventHub notifiers, inflates the home layout, requests home albums when Core has no
 * banners, and builds the list from Core data. onEvent then rebuilds the list or drives the offer
 * check and update requests as their results arrive. The fields listView, headerView, listAdapter
 * and currentPage are shared by the list builder, onResume, the page listener and the banner
 * timer. onDestroy cancels the timer and removes every notifier registration made here.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixtania.vme.OptionParser;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.request2.AsyncOperation;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.BannerItem;
import com.ixtania.vme.model.Category;
import com.ixtania.vme.request.CheckOfferPlanRequest;
import com.ixtania.vme.request.DynamicBannerRequest;
import com.ixtania.vme.request.GetAllPlan;
import com.ixtania.vme.request.GetNewHomeAlbums;
import com.ixtania.vme.request.UpdateOfferPlan;
import com.ixtania.vme.xolo.CheckXoloPlan;
import com.ixtania.vme.xolo.UpdateXoloUser;
import com.ixtania.vme.gui.controller.AlbumGridAdapter2;
import com.ixtania.vme.gui.controller.NotificationHandlingController;
import com.ixtania.vme.gui.dialog.MessageDialog;
import com.ixtania.vme.gui.dialog.OfferDialog;
import com.ixtania.vme.gui.utils.DeviceUtils;
import com.ixtania.vme.log.LogHub;
import com.ixtania.vme.notification.MediaItem;
import com.ixtania.vme.notification.NotificationCache;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Acts as its own carousel page listener, as the click listener for the offer and message dialogs
 * it creates, and as the EventHub listener for list rebuilds and offer flow results.
 */
public class VMENewHomeBaseActivity extends VMEBaseClass implements ViewPager.OnPageChangeListener,
        View.OnClickListener, EventListener {

    private static final String TAG = VMENewHomeBaseActivity.class.getSimpleName();
    public HashMap<Integer, Integer> positionMap;

    ArrayList<String> offerTexts;
    /**
     * Category rows read from Core.getBanners(); this same list is passed to HomeListAdapter, and
     * its size sets how many row controllers are made.
     */
    public ArrayList<AsyncOperation> categories = new ArrayList<AsyncOperation>();
    ListView listView;
    HomeListAdapter listAdapter;
    /**
     * Index of the next banner to show; written by both onPageSelected and the rotation timer, so
     * a manual swipe moves where the automatic rotation continues from.
     */
    int currentPage = 0;
    LinearLayout loadingView;
    ViewPager viewPager;
    View headerView;
    /**
     * One AlbumGridAdapter2 per category row, index-aligned with categories; rebuilt in
     * buildRowControllers each time the list is built.
     */
    private ArrayList<AlbumGridAdapter2> rowControllers = new ArrayList<AlbumGridAdapter2>();

    /**
     * Dialog shown from the 1106 event; its btnContinue button is routed back to onClick here.
     */
    MessageDialog listDialog;
    /**
     * Dialog shown by openSubscriptionLogin; btn_buy, btn_skip and iv_close are handled in
     * onClick.
     */
    OfferDialog offerDialog;

    private void openHelpScreen() {
        // Sends a DynamicBannerRequest on every onResume.
        DynamicBannerRequest.getInstance(true).send();
    }

    /**
     * Device check that chooses between the device-specific plan check and the general plan
     * request.
     */
    private void checkXoloDevice() {
        if (DeviceUtils.isXoloDevice() && DeviceUtils.isOmegaModel()) {
            // provide offer
            LogHub.logDebug("VM", "Yes, This is Xolo Omega device.");
            // Registers on notifier 13 before sending, so the activity is already listening when
            // CheckXoloPlan's result is notified; the 1107 and 1106 cases in onEvent remove this
            // registration.
            EventHub.getInstance().getNotifier(13).addListener(this, 500);
            CheckXoloPlan checkXoloPlan = new CheckXoloPlan();
            checkXoloPlan.send();
        } else {
            // normal Flow
            LogHub.logDebug("VM", "No, this is not xolo");
            GetAllPlan request = new GetAllPlan(1);
            request.send();
        }
    }

    /**
     * Runs the action stored with the last-updated notification in NotificationCache, on a
     * background thread so the controller calls and the sleep in handleNotificationBySource stay
     * off the UI thread.
     */
    private void resetMiniPlayer() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    NotificationCache cache = null;
                    MediaItem mediaItem = null;
                    int actionOnNotification = 0;
                    String sourceOnNotification = null;

                    cache = NotificationCache.getInstance();
                    long lastFound = cache.getLastUpdated();
                    // Looks up the notification whose id equals the cache's last-updated value; a
                    // miss leaves mediaItem null and only logs.
                    mediaItem = cache.findById(lastFound);
                    if (mediaItem != null) {
                        sourceOnNotification = mediaItem.getAction();
                        actionOnNotification = mediaItem.getClickedId();

                        // A clicked id above zero sends song, video, playlist and album sources to
                        // a handler that switches on that id; otherwise the source alone picks an
                        // action, e.g. source "album" with clicked id 0 calls resumeItem, which
                        // loads the album by action id.
                        if (actionOnNotification > 0
                                && sourceOnNotification.equals("song")) {
                            handleNotificationAction(mediaItem);
                        } else if (actionOnNotification > 0
                                && sourceOnNotification.equals("video")) {
                            handleCategoryNotification(mediaItem);
                        } else if (actionOnNotification > 0
                                && sourceOnNotification
                                .equals("playlist")) {
                            handleNotificationType(mediaItem);
                        } else if (actionOnNotification > 0
                                && sourceOnNotification.equals("album")) {
                            handleNotificationBySource(mediaItem);
                        } else if (sourceOnNotification.equals("song")) {
                            stopItem(mediaItem.getActionId());
                        } else if (sourceOnNotification.equals("album")) {
                            resumeItem(mediaItem.getActionId());
                        } else if (sourceOnNotification.equals("video")) {
                            queueItem(mediaItem.getActionId());
                        } else if (sourceOnNotification.equals("playlist")) {
                            openWebView(mediaItem.getActionText());
                        } else if (sourceOnNotification.equals("artist")) {
                            showArtistItem(mediaItem.getActionId());
                        } else if (sourceOnNotification.equals("url_ext")) {
                            logDebug(mediaItem.getActionText());
                        } else if (sourceOnNotification.equals("url_native")) {
                            openWebView2(mediaItem.getActionText());
                        } else if (sourceOnNotification.equals("location")) {
                            openLocationCategory(mediaItem.getActionText());
                        }
                    } else {
                        LogHub.logInfo("VMEHomeBaseActivity", "_startActionOnNotification(): pushnotification null");
                    }

                    if (cache != null && mediaItem != null) {
                        // Removes the handled notification so it is not run again; this happens
                        // whatever branch ran, including sources that match no case.
                        cache.remove(mediaItem.getNotificationId());
                    }

                } catch (Exception ex) {
                    // Any exception from lookup or dispatch is logged and ends the thread without
                    // removing the notification.
                    LogHub.logInfo("VMEHomeBaseActivity", "_startActionOnNotification(): " + ex.toString());
                }

            }
        }).start();

    }

    @Override
    public void onPageSelected(int position) {
        // Called by the CirclePageIndicator on swipes as well as on timer moves.
        currentPage = position;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Starts the song list screen; the four arguments are stored under the extras keys
     * row_position, item_id, category_name and subcategory_name in that order.
     */
    public void openSongList(long rowCount, long count, String display,
                             String imageUrl) {
        Intent i = new Intent(this, VMESongListActivity.class);
        i.putExtra("row_position", rowCount);
        i.putExtra("item_id", count);
        i.putExtra("category_name", display);
        i.putExtra("subcategory_name", imageUrl);
        startActivity(i);

    }

    /**
     * Creates a new carousel header from the banner list and attaches it to listView, so callers
     * must make sure no header is already attached.
     */
    public void showCarousel(ArrayList<BannerItem> imageArray) {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.carousel_banner, null, false);
        BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(this,
                imageArray);
        viewPager = (ViewPager) headerView.findViewById(R.id.myfivepanelpager);
        if (imageArray != null) {
            int size = imageArray.size();
            if (size != 0) {
                // Keeps every banner page alive off screen, e.g. 5 banners give a limit of 5; an
                // empty or null list leaves the ViewPager default.
                viewPager.setOffscreenPageLimit(size);
            }
        }
        viewPager.setAdapter(bannerAdapter);
        viewPager.setCurrentItem(0);
        CirclePageIndicator indicator = (CirclePageIndicator) headerView
                .findViewById(R.id.circle_indicator);
        indicator.setViewPager(viewPager);
        // Routes page changes to onPageSelected so currentPage follows what the user sees.
        indicator.setOnPageChangeListener(this);
        listView.addHeaderView(headerView);
        // Starts (or restarts) the 3-second rotation over this same banner list.
        startBannerRotation(imageArray);
    }

    /**
     * Opens the album screen with type 16 and records the same row, id and type in Core as the
     * current item.
     */
    public void openAlbum(int rowPos, int id) {
        if (this != null) {
            Intent i = new Intent(this.getBaseContext(),
                    VMEAlbumBaseActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("rowPos", rowPos);
            i.putExtra("id", id);
            i.putExtra("type", 16);
            Core.getInstance().setCurrentItemInCategory(rowPos, id, 16);

            startActivity(i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Sends a fresh GetNewHomeAlbums request only while Core has no banners; with banners already
     * loaded it does nothing.
     */
    public void updatePanelHeight() {
        if (Core.getInstance().getBanners() == null) {
            // The home categories are not loaded yet, so request them.
            GetNewHomeAlbums task = GetNewHomeAlbums.cancelOtherRequests();
            task.send();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // A collapsed panel consumes the back press; otherwise back first leaves search mode, and
        // only outside search mode asks to confirm exit.
        if (onBackPressedCollapse()) {

        } else {
            if (mSearchMode) {
                mSearchMode = false;
                findViewById(R.id.drawerMenuBarSearch).setVisibility(View.GONE);
                findViewById(R.id.drawerMenuBarNormal).setVisibility(View.VISIBLE);

            } else {
                showExitConfirmDialog(getString(R.string.msg_confirm_app_exit));
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Both btn_buy and btnContinue close their dialog and open the account screen; the skip
        // and close buttons only dismiss the offer dialog.
        switch (v.getId()) {
            case R.id.btn_buy:
                if (offerDialog != null) {
                    if (offerDialog.isShowing()) {
                        offerDialog.dismiss();
                    }
                }
                openPlaylistCompilation();
                break;

            case R.id.iv_close:
            case R.id.btn_skip:
                offerDialog.dismiss();

                break;

            case R.id.btnContinue:
                if (listDialog != null) {
                    if (listDialog.isShowing()) {
                        listDialog.dismiss();
                    }
                }
                openPlaylistCompilation();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listeners are registered first so events from the home-album request sent next are not
        // missed.
        initSlidingPanel();
        updatePanelHeight();
        // Must run before showBitRateDialog: it inflates the layout holding lvMain and ll_loading,
        // which openHomeBaseActivity looks up.
        setMiniPlayerClickListeners();

        Core.getCurrentInstance().initDataModels();
        // Called on the UI thread here, so runOnUiThread runs the list build at once rather than
        // posting it.
        showBitRateDialog();

        checkXoloDevice();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from every EventHub notifier it may have joined, including 39,
        // which only onEvent adds.
        clearDrawerSearchText();
        // Stops the banner timer so it no longer posts page changes after the activity is gone.
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to this existing instance collapses the sliding panel.
        collapsePanelIfExpanded();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The startup flag is cleared before use so the notification action runs once per startup,
        // not on each resume.
        if (Core.getInstance().isStartupFlag()) {
            Core.getInstance().setStartupFlag(false);
            resetMiniPlayer();
        }
        openHelpScreen();
        // The banner setting is checked each resume; the header is only touched once the list,
        // header and adapter have all been built.
        if (ServerConfig.isBannerEnabled()) {
            if (listView != null && headerView != null && listAdapter != null) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Re-adds the header only when none is attached, so repeated resumes never
                        // stack headers.
                        if (listView.getHeaderViewsCount() < 1) {
                            listView.removeHeaderView(headerView);
                            listView.addHeaderView(headerView);
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                });
            }
        } else {
            if (listView != null && headerView != null && listAdapter != null) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Banners disabled: the header is detached and the adapter refreshed.
                        listView.removeHeaderView(headerView);
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onStart() {
        LogHub.logDebug("VM", "VMENewHomeBaseActivity.onstart before floating icon service start");
        // The floating icon is started before super.onStart.
        startFloatingIcon();
        super.onStart();
        // The offer check is started from a new thread, but openSubscriptionLogin posts its work
        // to the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                openSubscriptionLogin();
            }
        }).start();
    }

    /**
     * Starts VMEHomeBaseActivity; openLocationCategory calls this after setting the current
     * category.
     */
    final void superBackPressed() {
        Intent i = new Intent(this, VMEHomeBaseActivity.class);
        startActivity(i);
    }

    /**
     * Builds the home list from Core: attaches a carousel header if banners are available, then,
     * when there are categories, hides the loading view and sets a fresh HomeListAdapter.
     */
    final void openHomeBaseActivity() {
        try {
            categories = Core.getInstance().getBanners();
            LogHub.logInfo(TAG, "createlistview : _categorySubCategoryList "
                    + categories);
            listView = (ListView) findViewById(R.id.lvMain);
            LogHub.logInfo(TAG, "createlistview : _lvMain "
                    + listView);
            // Drops an existing header so a rebuild (for example from events 401, 1307 or 404)
            // creates a new carousel rather than keeping the old one.
            if (listView.getHeaderViewsCount() == 1) {
                listView.removeHeaderView(headerView);
            }
            // A null service list leaves the list without a header and starts no rotation.
            if (listView != null && listView.getHeaderViewsCount() < 1) {
                ArrayList<BannerItem> imageArray = Core.getCurrentInstance()
                        .getServiceList();
                LogHub.logInfo(TAG, "createlistview : imageArray" + imageArray);
                if (imageArray != null) {
                    showCarousel(imageArray);
                }
            }

            LogHub.logInfo(TAG, "createlistview "
                    + listView.getHeaderViewsCount());

            // With a null or empty category list the loading view stays visible and the list keeps
            // its previous adapter.
            if (categories != null && categories.size() > 0) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                listView.setVisibility(View.VISIBLE);
                // Controllers are rebuilt before the adapter because HomeListAdapter receives them
                // together with the categories.
                buildRowControllers(categories);

                LogHub.logInfo(TAG, "createlistview : getAdapterList "
                        + rowControllers);
                LogHub.logInfo(TAG, "createlistview :  _categorySubCategoryList"
                        + categories);
                LogHub.logInfo(TAG, "createlistview :  getApplicationContext"
                        + getApplicationContext());

                listAdapter = new HomeListAdapter(VMENewHomeBaseActivity.this,
                        this, R.layout.vme_new_home_base_item, categories,
                        rowControllers);
                if (listAdapter != null) {
                    listView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure while building is logged; the screen is left as it was at that point.
            LogHub.logError(TAG, "createlistview exception: " + ex.toString());
        }
    }

    /**
     * Rebuilds the home list on the UI thread.
     */
    final void showBitRateDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                openHomeBaseActivity();
            }
        });
    }

    /**
     * Shows the expiry offer dialog once the remaining days fall within 0 to 3 inclusive and
     * Core's pending flag is not yet set.
     */
    final void openSubscriptionLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int daysRemaining = Core.getInstance().getDaysRemaining();
                    if (!Core.getInstance().isWifiOperationPending()) {
                        // Example: 2 days remaining shows the dialog, while 4 or -1 shows nothing.
                        if (daysRemaining <= 3
                                && daysRemaining >= 0) {
                            // The expiry message is formatted with Core's OTP session id.
                            Object[] objArray = {String.format(getResources().getString(R.string.txt_offer_expiry),
                                    Core.getInstance().getOtpSessionId())};
                            offerDialog = new OfferDialog(
                                    VMENewHomeBaseActivity.this, objArray,
                                    VMENewHomeBaseActivity.this);
                            offerDialog.show();
                            // Setting the pending flag stops later onStart calls from showing the
                            // dialog again while it stays set.
                            Core.getInstance().setWifiOperationPending(
                                    true);
                        }
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Asks the notification controller to load an album's tracks by id; used by the album-source
     * handler.
     */
    private void pauseItem(long id) {
        NotificationHandlingController _startActionOnNotification = NotificationHandlingController
                .getInstance(this);
        if (_startActionOnNotification != null) {
            _startActionOnNotification.loadAlbumTracks(id);
        }
    }

    /**
     * Playlist notifications: clicked id 1 or 3 loads the playlist, 5 queues it, and any other id
     * does nothing.
     */
    private void handleNotificationType(MediaItem mediaItem) {
        NotificationHandlingController _startActionOnNotification;
        if (NotificationHandlingController.getInstance(this) != null) {
            switch (mediaItem.getClickedId()) {
                case 1:
                case 3:
                    _startActionOnNotification = NotificationHandlingController
                            .getInstance(this);
                    if (_startActionOnNotification != null) {
                        _startActionOnNotification.loadPlaylist(
                                mediaItem.getActionId(), mediaItem.getActionText());
                    }
                    break;
                case 5:
                    _startActionOnNotification = NotificationHandlingController
                            .getInstance(this);
                    if (_startActionOnNotification != null) {
                        _startActionOnNotification.queuePlaylist(
                                mediaItem.getActionId(), mediaItem.getActionText());
                    }
            }
        }
    }

    /**
     * Asks the notification controller to load a single track by id; used for song notifications.
     */
    private void stopItem(long id) {
        NotificationHandlingController _startActionOnNotification = NotificationHandlingController
                .getInstance(this);
        if (_startActionOnNotification != null) {
            _startActionOnNotification.loadTrack(id);
        }
    }

    /**
     * Song notifications: clicked id 1 or 3 loads the track by action id, 4 plays and 5 queues the
     * full MediaItem, others are ignored.
     */
    private void handleNotificationAction(MediaItem mediaItem) {
        NotificationHandlingController _startActionOnNotification;
        switch (mediaItem.getClickedId()) {
            case 1:
                stopItem(mediaItem.getActionId());
                break;

            case 3:
                stopItem(mediaItem.getActionId());
                break;

            case 4:
                _startActionOnNotification = NotificationHandlingController
                        .getInstance(this);
                if (_startActionOnNotification != null) {
                    _startActionOnNotification.playTrack(mediaItem);
                }
                break;
            case 5:
                _startActionOnNotification = NotificationHandlingController
                        .getInstance(this);
                if (_startActionOnNotification != null) {
                    _startActionOnNotification.queueTrack(mediaItem);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Album notifications: clicked id 3 loads album tracks and 5 loads a featured album.
     */
    private void handleNotificationBySource(MediaItem mediaItem) {
        NotificationHandlingController _startActionOnNotification;
        switch (mediaItem.getClickedId()) {
            case 1:
                resumeItem(mediaItem.getActionId());
                try {
                    // For clicked id 1 the album is loaded, then this background thread waits 4
                    // seconds before loading its tracks; an interrupt just skips the rest of the
                    // wait.
                    Thread.sleep(4000);
                } catch (InterruptedException ex) {
                }
                pauseItem(mediaItem.getActionId());
                break;
            case 3:
                pauseItem(mediaItem.getActionId());
                break;
            case 5:
                _startActionOnNotification = NotificationHandlingController
                        .getInstance(this);
                if (_startActionOnNotification != null) {
                    _startActionOnNotification.loadFeaturedAlbum(mediaItem
                            .getActionId());
                }
                break;
            default:
                break;
        }

    }

    /**
     * Asks the notification controller to load an album by id.
     */
    private void resumeItem(long id) {
        NotificationHandlingController _startActionOnNotification = NotificationHandlingController
                .getInstance(this);
        if (_startActionOnNotification != null) {
            _startActionOnNotification.loadAlbum(id);
        }
    }

    /**
     * Asks the notification controller to load a video by id.
     */
    private void queueItem(long id) {
        NotificationHandlingController _startActionOnNotification = NotificationHandlingController
                .getInstance(this);
        if (_startActionOnNotification != null) {
            _startActionOnNotification.loadVideo(id);
        }
    }

    /**
     * Video notifications: clicked id 1 or 3 loads the video by action id, 4 plays and 5 queues
     * the full MediaItem.
     */
    private void handleCategoryNotification(MediaItem mediaItem) {
        NotificationHandlingController _startActionOnNotification;
        switch (mediaItem.getClickedId()) {

            case 1:
                queueItem(mediaItem.getActionId());
                break;

            case 3:
                queueItem(mediaItem.getActionId());
                break;

            case 4:
                _startActionOnNotification = NotificationHandlingController
                        .getInstance(this);
                if (_startActionOnNotification != null) {
                    _startActionOnNotification.playVideo(mediaItem);
                }
                break;
            case 5:
                _startActionOnNotification = NotificationHandlingController
                        .getInstance(this);
                if (_startActionOnNotification != null) {
                    _startActionOnNotification.queueVideo(mediaItem);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Opens VMEMyAccountBaseActivity at position 0; the flags reuse an existing instance and skip
     * the transition animation.
     */
    private void openPlaylistCompilation() {
        try {
            Intent appIntent = new Intent(this, VMEMyAccountBaseActivity.class);
            appIntent
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            appIntent.putExtra("pos", 0);
            startActivity(appIntent);

        } catch (Exception ex) {
            LogHub.logInfo(TAG, "DownloadController._startSubScriptionScreen() Exception : " + ex);
            ex.printStackTrace();
        }
    }

    private void startBannerRotation(final ArrayList<BannerItem> imageArray) {
        // Advances the banner carousel every 3 seconds.
        TimerTask bannerRotation = new TimerTask() {

            @Override
            public void run() {
                if (this != null) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (imageArray != null && imageArray.size() != 0) {
                                // Trace with 3 banners: ticks show pages 0, 1 and 2 while
                                // currentPage becomes 1, 2 and 3; the next tick finds 3 not below
                                // the size, so it shows page 0 and sets currentPage to 1.
                                if (currentPage < imageArray.size()) {
                                    viewPager.setCurrentItem(currentPage);
                                    if (currentPage == imageArray.size()) {
                                        currentPage = 0;
                                    } else {
                                        currentPage++;
                                    }
                                } else {
                                    currentPage = 0;
                                    viewPager.setCurrentItem(currentPage);
                                    currentPage++;
                                }
                            }

                        }
                    });
                }

            }
        };
        // One rotation at a time; onDestroy stops it.
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
        bannerTimer = new Timer();
        // First move after 2 ms, then every 3000 ms, on the timer's own thread, which is why each
        // move is posted with runOnUiThread.
        bannerTimer.schedule(bannerRotation, 2, 3000);
    }

    /**
     * The one rotation timer; replaced by startBannerRotation and cancelled in onDestroy.
     */
    private Timer bannerTimer;

    /**
     * Opens the given URL inside VMEWebView; used for the "url_native" notification source.
     */
    final void openWebView2(String stringUrl) {
        Intent i = new Intent(this, VMEWebView.class);
        i.putExtra("url", stringUrl);
        startActivity(i);
    }

    /**
     * Selects the category and subcategory named by a location string, then opens
     * VMEHomeBaseActivity.
     */
    final void openLocationCategory(String location) {

        int categoryId = 0;
        int subCategoryId = 0;

        // Location has the form "categoryId/subCategoryId/..."
        if (location != null) {
            try {
                int slashIndex = location.indexOf("/");
                // Example: "12/34/x" gives categoryId 12 and subCategoryId 34. "12/34" has no
                // second slash, so the inner substring throws; subCategoryId stays 0 and nothing
                // is opened.
                categoryId = Integer.valueOf(location.substring(0, slashIndex));
                String subCatString = location.substring(slashIndex + 1,
                        location.length());
                subCategoryId = Integer.valueOf(subCatString.substring(0,
                        subCatString.indexOf("/")));
            } catch (Exception exception) {
                System.out
                        .println("VMENotificationHandlingController.startCategoryLocation()");
            }
        }

        // Zero counts as "not parsed", so an id of 0 in the string also opens nothing.
        if (categoryId != 0 && subCategoryId != 0) {
            Vector arrayCategory = Core.getInstance().getAppData()
                    .getCategoryPath(categoryId, subCategoryId);
            if (arrayCategory != null) {
                // getCategoryPath's result is read as category at index 0 and subcategory at index
                // 1.
                Core.getInstance().setCurrentCategory((Category) arrayCategory.get(0));
                Core.getInstance()
                        .setCurrentSubcategory((Category) arrayCategory.get(1));
                superBackPressed();
            }
        }

    }

    /**
     * Despite its name, opens the URL with an ACTION_VIEW intent for whatever app handles it; used
     * for the "url_ext" source.
     */
    private void logDebug(String urlString) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setData(Uri.parse(urlString));
        startActivity(myIntent);
    }

    /**
     * Loads a playlist by the key in the notification's action text.
     */
    private void openWebView(String url) {
        NotificationHandlingController _startActionOnNotification = NotificationHandlingController
                .getInstance(this);
        if (_startActionOnNotification != null) {
            _startActionOnNotification.loadPlaylistByKey(url);
        }
    }

    /**
     * Asks the notification controller to load an artist by id.
     */
    private void showArtistItem(long id) {
        NotificationHandlingController _startActionOnNotification = NotificationHandlingController
                .getInstance(this);
        if (_startActionOnNotification != null) {
            _startActionOnNotification.loadArtist(id);
        }
    }

    /**
     * Listener priorities vary per notifier. onDestroy removes them again.
     */
    private void initSlidingPanel() {
        // Each call registers this activity with one notifier under its own priority value.
        EventHub.getInstance().getNotifier(6).addListener(this, 100);
        EventHub.getInstance().getNotifier(13).addListener(this, 500);
        EventHub.getInstance().getNotifier(14).addListener(this, 1000);
        EventHub.getInstance().getNotifier(34).addListener(this, 100);
    }

    /**
     * Undoes initSlidingPanel and also removes notifier 39, which is only joined from onEvent.
     */
    private void clearDrawerSearchText() {
        EventHub.getInstance().getNotifier(6).removeListener(this);
        EventHub.getInstance().getNotifier(13).removeListener(this);
        EventHub.getInstance().getNotifier(14).removeListener(this);
        EventHub.getInstance().getNotifier(34).removeListener(this);
        EventHub.getInstance().getNotifier(39).removeListener(this);
    }

    /**
     * Swaps the base layout's spinner and pager for the inflated home layout and caches the list
     * and loading views from it.
     */
    private void setMiniPlayerClickListeners() {

        findViewById(R.id.rl_spinnerParent).setVisibility(View.GONE);
        findViewById(R.id.pager).setVisibility(View.GONE);

        LayoutInflater inflater;
        inflater = (LayoutInflater) this.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View child = inflater.inflate(R.layout.vme_new_home_base, null);
        FrameLayout parent = (FrameLayout) getWindow().getDecorView()
                .findViewById(android.R.id.content);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rootView);
        // The home layout is placed below rl_spinnerParent and fills the rest of rootView.
        rl.addView(child);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.rl_spinnerParent);
        child.setLayoutParams(params);
        // These lookups find views in the newly added child, so they must follow addView.
        listView = (ListView) findViewById(R.id.lvMain);
        loadingView = (LinearLayout) findViewById(R.id.ll_loading);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (loadingView != null) {
                    // The loading view stays on top until openHomeBaseActivity hides it once
                    // categories exist.
                    loadingView.bringToFront();
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void buildRowControllers(ArrayList<AsyncOperation> categories) {
        int number = categories.size();

        // Clearing first keeps the controllers index-aligned with the new categories; 4 categories
        // give controllers 0 to 3.
        rowControllers.clear();
        for (int i = 0; i < number; ++i) {
            AlbumGridAdapter2 controller = new AlbumGridAdapter2(this, i);
            rowControllers.add(controller);
        }
    }

    @Override
    public int onEvent(int eventType, Object data) {
        switch (eventType) {
            case 101: {
                EventHub.getInstance().getNotifier(13).removeListener(this);
                Vector<Object> configData = (Vector<Object>) data;
                // Element 0 is a numeric string and element 1 must be null; only then is notifier
                // 39 joined and the offer plan check sent, whose result arrives as 1110.
                if (Integer.parseInt((String) configData.elementAt(0)) == 1 && configData.elementAt(1) == null) {
                    EventHub.getInstance().getNotifier(39).addListener(this, 500);
                    new CheckOfferPlanRequest().send();
                }
                break;
            }

            case 401:
            case 1307:
                // Rebuilds the list, which also attaches a carousel header if none is present.
                showBitRateDialog();
                break;

            case 404:
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (listView != null) {
                            // Drops the current header first so the rebuild creates a fresh
                            // carousel.
                            listView.removeHeaderView(headerView);
                            showBitRateDialog();
                        }
                    }
                });
                break;

            case 1107:
                if (data != null) {
                    Vector<Object> xoloData = (Vector<Object>) data;
                    // The payload is a Vector of success, message, plan-active, all-data-updated
                    // and shown, at indexes 0 to 4.
                    int success = (Integer) xoloData.get(0);
                    String message = (String) xoloData.get(1);
                    int isPlanActive = (Integer) xoloData.get(2);
                    int isAllDataUpdated = (Integer) xoloData.get(3);
                    int isShown = (Integer) xoloData.get(4);
                    // With success and no active plan, UpdateXoloUser is sent while staying on
                    // notifier 13, so its 1106 result is still received; an active plan ends the
                    // registration.
                    if (success == 1 && isPlanActive == 0) {
                        // provide offer
                        LogHub.logDebug("VM", "VMENewHomeBaseActivity.eventNotify(): EVENT_CHECK_XOLO_USER: user has not started XOLO offer window");
                        UpdateXoloUser updateXoloUser = new UpdateXoloUser(1);
                        updateXoloUser.send();
                    } else if (success == 1 && isPlanActive == 1) {
                        EventHub.getInstance().getNotifier(13).removeListener(this);
                    }

                }
                LogHub.logDebug("VM", "VMENewHomeBaseActivity.eventNotify(): EVENT_CHECK_XOLO_USER: end");
                break;
            case 1106:
                if (data != null) {
                    Vector<Object> xoloData = (Vector<Object>) data;
                    int success = (Integer) xoloData.get(0);
                    LogHub.logDebug("VM", "VMENewHomeBaseActivity.eventNotify(): EVENT_UPDATE_XOLO_USER:"
                            + success);

                    if (success == 1) {
                        EventHub.getInstance().getNotifier(13).removeListener(this);
                        // Element 1 is split into the dialog's option strings, which the UI-thread
                        // runnable copies into an array for MessageDialog.
                        offerTexts = OptionParser.parseOptions((String) xoloData.get(1));
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Object[] strs = new Object[offerTexts.size()];
                                for (int i = 0; i < offerTexts.size(); i++) {
                                    strs[i] = offerTexts.get(i);
                                }
                                listDialog = new MessageDialog(
                                        VMENewHomeBaseActivity.this, strs, 35,
                                        VMENewHomeBaseActivity.this, null);
                                listDialog.show();
                            }
                        });
                    }

                }
                LogHub.logDebug("VM", "VMENewHomeBaseActivity.eventNotify(): EVENT_UPDATE_XOLO_USER: end");
                break;

            case 1109:
                // The offer update result only ends the registration on notifier 39.
                EventHub.getInstance().getNotifier(39).removeListener(this);
                LogHub.logDebug("VM", "VMENewHomeBaseActivity.eventNotify(): EVENT_UPDATE_OFFER_USER: end");
                break;
            case 1110:
                // Registration ends first; it is renewed below only when a new update request will
                // follow.
                EventHub.getInstance().getNotifier(39).removeListener(this);
                if (data != null) {
                    Vector<Object> offerData = (Vector<Object>) data;
                    int success = (Integer) offerData.get(0);
                    String message = (String) offerData.get(1);
                    int isPlanActive = (Integer) offerData.get(2);
                    int isAllDataUpdated = (Integer) offerData.get(3);
                    int isShown = (Integer) offerData.get(4);
                    // Only when plan-active, all-data-updated and shown are all 0 does it send
                    // UpdateOfferPlan, whose result is 1109.
                    if (isPlanActive == 0 && isAllDataUpdated == 0 && isShown == 0) {
                        // provide offer
                        LogHub.logDebug("VM", "VMENewHomeBaseActivity.eventNotify(): EVENT_CHECK_USER: user has not started XOLO offer window");
                        EventHub.getInstance().getNotifier(39).addListener(this, 500);
                        UpdateOfferPlan updateOfferPlan = new UpdateOfferPlan(1);
                        updateOfferPlan.send();
                    }

                }
                LogHub.logDebug("VM", "VMENewHomeBaseActivity.eventNotify(): EVENT_CHECK_XOLO_USER: end");
                break;
            default:
                break;
        }
        return 2;
    }

}
