/*
 * Drives application startup and holds the shared data models that screens read, as a lazily
 * created singleton that also listens for events. getInstance builds the object and runs init,
 * which configures image loading, registers on several notifiers, loads server settings from
 * resources, sets up logging and density-based sizes, then sends the init request. Responses come
 * back through onEvent, whose handlers each start the next request or task (user and SIM checks,
 * WiFi authentication, registration, session, partner info, activation, login) until finishStartup
 * fires a true outcome or a failure fires false or opens an exit dialog. Setters swap models by
 * closing the old instance before building its replacement, and clearAllModels tears everything
 * down and nulls the singleton so the next getInstance starts over.
 */
package com.ixtania.vme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.synchronization.SyncDataService;
import com.elveto.playanywhere.util.BitrateManager;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.cmservices.CreateDevice;
import com.ixtania.vme.cmservices.DeviceActivationLogin;
import com.ixtania.vme.cmservices.PcpActivation;
import com.ixtania.vme.cmservices.ReadPartnerInfoTask;
import com.ixtania.vme.cmservices.ValidateSessionTask;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.Album;
import com.ixtania.vme.model.AlbumGroup;
import com.ixtania.vme.model.AlbumList;
import com.ixtania.vme.model.ArtistAlbums;
import com.ixtania.vme.model.ArtistList;
import com.ixtania.vme.model.ArtistSongs;
import com.ixtania.vme.model.BannerItem;
import com.ixtania.vme.model.Categories;
import com.ixtania.vme.model.Category;
import com.ixtania.vme.model.ContentSubscription;
import com.ixtania.vme.model.NotificationStore;
import com.ixtania.vme.model.PlanItem;
import com.ixtania.vme.model.PlaylistStore;
import com.ixtania.vme.model.RelatedAlbumList;
import com.ixtania.vme.model.RelatedVideoList;
import com.ixtania.vme.model.SearchModel;
import com.ixtania.vme.model.SongsListModel;
import com.ixtania.vme.model.Video;
import com.ixtania.vme.model.Videos;
import com.ixtania.vme.model.VmeUser;
import com.ixtania.vme.model.WidgetRelatedAlbums;
import com.ixtania.vme.request.CategoriesRequest;
import com.ixtania.vme.request.DynamicBannerRequest;
import com.ixtania.vme.request.GetAllPlan;
import com.ixtania.vme.request.GetNewHomeAlbums;
import com.ixtania.vme.request.InitRequest;
import com.ixtania.vme.request.MenuListRequest;
import com.ixtania.vme.request.MsisdnCheckRequest;
import com.ixtania.vme.request.RegisterPlanRequest;
import com.ixtania.vme.request.RegisterRequest;
import com.ixtania.vme.request.WifiPasswordAuthenticator;
import com.ixtania.vme.download.HttpCommunication;
import com.ixtania.vme.gui.ErrorDialog;
import com.ixtania.vme.gui.FadeInImageDisplayer;
import com.ixtania.vme.gui.FinisherActivity;
import com.ixtania.vme.gui.VMELoginPageActivity;
import com.ixtania.vme.gui.controller.MiniPlayerController;
import com.ixtania.vme.gui.controller.NotificationHandlingController;
import com.ixtania.vme.gui.utils.TelephonyInfo;
import com.ixtania.vme.log.FileLogger;
import com.ixtania.vme.log.LogHub;
import com.ixtania.vme.log.LogcatLogger;
import com.ixtania.vme.request2.AsyncOperation;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class Core implements EventListener {
    /**
     * Set only by getInstance and reset to null by clearAllModels, so getCurrentInstance can
     * observe null between those calls.
     */
    private static Core instance;
    /**
     * Shared across instances; each buildDisplayOptions call overwrites it with options for the
     * drawable it was given.
     */
    private static DisplayImageOptions displayOptions;
    private VmeUser vmeUser = null;
    private SongsListModel dataModel = null;
    private AlbumList categoryList = null;
    private RelatedAlbumList currentItemModel = null;
    private PlaylistStore dataListModel = null;
    private ArtistList characterFilter = null;
    private Album currentItem = null;
    private Video currentCategory = null;
    private Videos favouritesModel = null;
    private SearchModel searchQueryModel = null;
    private Video pendingCategory = null;
    /**
     * Indexed in step with bannerList: case 1307 pairs element i of each list when it builds
     * categoryItems.
     */
    private ArrayList<ArrayList<Album>> bannerGroups = new ArrayList<ArrayList<Album>>();
    private ArrayList<AsyncOperation> bannerList = new ArrayList<AsyncOperation>();
    private ErrorDialog dialog;
    /**
     * True while the WiFi dialog built by showWifiNotPermissibleDialog is open; it stops a second
     * dialog being built and picks the close path taken by cases 267, 151, 152 and 153.
     */
    private boolean wifiDialogShown = false;
    private String language;
    /**
     * Set by requestAllPlans and cleared by the plans handler (case 101), so that handler runs its
     * WiFi logic only for requests made through this class.
     */
    private boolean wifiPlanRequested = false;
    /**
     * Null until a plans reply with status 1 carries a plan vector; getUserPlans and case 266
     * treat null as not yet loaded.
     */
    private ArrayList<PlanItem> userPlans;
    private boolean wifiSubscribed = false;
    /**
     * Stays -1 until processEndDate parses both of its dates.
     */
    private int daysRemaining = -1;
    private String otpSessionId = "";
    /**
     * Set just before the OTP request is sent; case 1104 ignores replies that arrive while it is
     * false and clears it on the first one it handles.
     */
    private boolean otpRequested;
    private boolean wifiOperationPending = false;
    private ArrayList<BannerItem> serviceList = new ArrayList<BannerItem>();
    private FileLogger fileLogger;
    private LogcatLogger logcatLogger;
    private HashMap<String, Integer> nameIdMap;
    private Categories appData = null;
    private Category currentCategoryItem = null;
    private Category currentSubcategory = null;
    private int currentIndex;
    private NotificationStore menuModel = null;
    private boolean startupComplete = false;
    private String userKey;
    private RelatedVideoList subscriptionModel = null;
    private WidgetRelatedAlbums contentModel = null;
    private ArtistAlbums searchResults = null;
    private ArtistSongs playlistModel = null;
    /**
     * These sizes stay -1 until setDimensions runs during init; callers that read them earlier get
     * -1.
     */
    private int listImageSize = -1;
    private int gridImageSize = -1;
    private int detailImageSize = -1;
    private int videoArtWidth = -1;
    private boolean startupFlag = false;
    private String subscriptionType = null;
    private boolean wifiDataEnabled = false;
    private int screenWidth = -1;
    /**
     * Set by case 1105 so that the next plans reply restarts playback once the user is found to be
     * subscribed or to have an offer.
     */
    private boolean wifiPlanRetry = false;
    public boolean enabled = false;
    /**
     * Rebuilt in place by case 1307 from the banner operations and their album groups.
     */
    public ArrayList<AlbumGroup> categoryItems = new ArrayList<AlbumGroup>();

    /**
     * Private so that instances come only from getInstance, which also runs init.
     */
    private Core() {
    }

    /**
     * Returns the singleton without creating it, so it is null before the first getInstance call
     * and after clearAllModels.
     */
    public static Core getCurrentInstance() {
        return instance;
    }

    /**
     * Thread priority 3, one cached size per image in memory, MD5-based disk file names and a 50 *
     * 1024 * 1024 = 52,428,800 byte disk cache; LIFO ordering loads the most recently requested
     * images first, which suits fast scrolling lists.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Dispatches type 162 on notifier 19; this class passes Boolean true from finishStartup and
     * Boolean false on every startup failure path.
     */
    private void fireEvent(Object param) {
        EventHub.getInstance().getNotifier(19).dispatchEvent(162, param);
    }

    /**
     * Parses both strings as dd-MM-yyyy, turns each into a whole-day count by dividing epoch
     * milliseconds by 86,400,000, and stores start minus end; for example day 100 minus day 90
     * gives 10. A null or empty string, or a parse failure, leaves daysRemaining unchanged.
     */
    private void processEndDate(String startDateStr, String endDateStr) {
        Date startDate = null;
        Date endDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        try {
            if (startDateStr != null && !startDateStr.equals("")) {
                startDate = sdf.parse(startDateStr);
            }
            if (endDateStr != null && !endDateStr.equals("")) {
                endDate = sdf.parse(endDateStr);
            }
            if (startDate != null && endDate != null) {
                int diffDay = (int) (startDate.getTime() / (1000 * 60 * 60 * 24)) - (int) (endDate.getTime() / (1000 * 60 * 60 * 24));
                daysRemaining = diffDay;
            }
            System.out.println("Core._processEndDate()" + daysRemaining);
        } catch (ParseException e) {
            System.out.println("Core._processEndDate()");
        }
    }

    /**
     * Reads elements 6 to 11 of the init response as strings into a new BitrateManager published
     * globally; the vector needs at least 12 elements or get throws.
     */
    private void setSubscriptionInfo(Vector v) {
        String bitrate = (String) v.get(6);
        String tracks = (String) v.get(7);
        String price = (String) v.get(8);
        String plan_name = (String) v.get(9);
        String last_update = (String) v.get(10);
        String detail = (String) v.get(11);
        GlobalApplicationData.bitrateManager = new BitrateManager(bitrate, tracks, price, plan_name, last_update, detail);
    }

    /**
     * Stores both flags on the user first, since the plans reply handler and checkWifiAccess read
     * them back through isSubscribed and hasOffer. Without either flag the plans request decides
     * what happens next; otherwise the main registration flow starts.
     */
    private void onMsisdnCheckComplete(boolean isUserSubscribed, boolean isAccessFreeStreamWifi) {
        LogHub.logInfo("WiFiAuthentication", "Core._msisdnCheckComplete() isUserSubscribed = " + isUserSubscribed + " | isAccessFreeStreamWifi = " + isAccessFreeStreamWifi);
        vmeUser.setActive(isUserSubscribed);
        vmeUser.setLoggedIn(isAccessFreeStreamWifi);
        if (!isUserSubscribed && !isAccessFreeStreamWifi) {
            LogHub.logInfo("WiFiAuthentication", "Core._msisdnCheckComplete() calling getPlansFromServer()");
            requestAllPlans();
        } else {
            startMainFlow(vmeUser);
        }
    }

    /**
     * Compares dot-separated parts numerically from the left and stops at the first difference.
     * Server 2.1 against installed 2.0.5 gives true at the second part; 1.9 against 2.0 returns
     * false at once; 2.0.1 against 2.0 has an equal prefix and more parts, so true; equal
     * versions, or an installed version with more parts, give false.
     */
    private boolean isNewerVersion(String[] serverVersion) {
        String installedVersion;
        boolean flag = false;
        String[] installedVersionParts;
        if (serverVersion != null) {
            String PACKAGE_NAME = GlobalApplicationData.getAppContext().getPackageName();
            try {
                PackageInfo pi = GlobalApplicationData.getAppContext().getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
                installedVersion = pi.versionName;
                if (installedVersion != null) {
                    // A part that is not a plain integer makes Integer.parseInt throw
                    // NumberFormatException, which is not caught here and reaches the caller.
                    installedVersionParts = installedVersion.split("\\.");
                    boolean isServerVersionNewer = false;
                    if (serverVersion != null && installedVersionParts != null) {
                        for (int i = 0; i < serverVersion.length && i < installedVersionParts.length; i++) {
                            if (Integer.parseInt(serverVersion[i]) > Integer.parseInt(installedVersionParts[i])) {
                                isServerVersionNewer = true;
                                break;
                            } else if (Integer.parseInt(serverVersion[i]) < Integer.parseInt(installedVersionParts[i])) {
                                return false;
                            }
                        }
                        if (!isServerVersionNewer) {
                            if (serverVersion.length > installedVersionParts.length) {
                                flag = isServerVersionNewer = true;
                            } else if (serverVersion.length < installedVersionParts.length) {
                                flag = isServerVersionNewer;
                            }
                        } else {
                            flag = isServerVersionNewer;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                LogHub.logDebug("VM", "Core.checkAppUpdate():" + nameNotFoundException.toString());
            }
        }
        return flag;
    }

    /**
     * Must be matched by unregisterEvents; notifier 38 is not added here but in case 110 and
     * removed in case 403.
     */
    private void registerEvents() {
        EventHub.getInstance().getNotifier(6).addListener(this, 500);
        EventHub.getInstance().getNotifier(14).addListener(this, 1000);
        EventHub.getInstance().getNotifier(13).addListener(this, 1000);
        EventHub.getInstance().getNotifier(4).addListener(this, 1000);
        EventHub.getInstance().getNotifier(34).addListener(this, 1000);
        EventHub.getInstance().getNotifier(35).addListener(this, 500);
    }

    /**
     * Called from clearAllModels so that a discarded instance stops receiving events on these six
     * notifiers.
     */
    private void unregisterEvents() {
        EventHub.getInstance().getNotifier(6).removeListener(this);
        EventHub.getInstance().getNotifier(14).removeListener(this);
        EventHub.getInstance().getNotifier(13).removeListener(this);
        EventHub.getInstance().getNotifier(4).removeListener(this);
        EventHub.getInstance().getNotifier(34).removeListener(this);
        EventHub.getInstance().getNotifier(35).removeListener(this);
    }

    /**
     * Sends the dynamic banner request built with a false argument; case 71 calls it after the
     * menu list request.
     */
    private void resetSessionModel() {
        DynamicBannerRequest.getInstance(false).send();
    }

    private void resetDataCache() {
        MenuListRequest.getInstance().send();
    }

    /**
     * Closes only the song, album, character filter, playlist and favourites models, then lets
     * initDataModels recreate them; nulling each first matters because initDataModels builds only
     * models that are null. Search, current item, categories and menu models survive the reset.
     */
    private void resetAllDataModels() {
        DebugLog.log("DataModel", "Core.resetAllDataModels()");
        if (dataModel != null) {
            dataModel.close();
            dataModel = null;
        }
        if (categoryList != null) {
            categoryList.unregisterListener();
            categoryList = null;
        }
        if (characterFilter != null) {
            characterFilter.close();
            characterFilter = null;
        }
        if (dataListModel != null) {
            dataListModel.close();
            dataListModel = null;
        }
        if (favouritesModel != null) {
            favouritesModel.unregisterListener();
            favouritesModel = null;
        }
        initDataModels();
    }

    /**
     * Chooses pixel sizes for list, grid and detail art, video art width and screen width from the
     * density bucket; for example a 240 dpi (high) device gets grid 130, detail 200, video width
     * 320 and screen width 480.
     */
    private void setDimensions() {
        switch (DeviceInfo.getDensityDpi()) {
            case DisplayMetrics.DENSITY_LOW:
                listImageSize = 50;
                gridImageSize = 80;
                detailImageSize = 50;
                videoArtWidth = 198;
                screenWidth = 240;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                listImageSize = 50;
                gridImageSize = 80;
                detailImageSize = 100;
                videoArtWidth = 254;
                screenWidth = 320;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                listImageSize = 50;
                gridImageSize = 130;
                detailImageSize = 200;
                videoArtWidth = 320;
                screenWidth = 480;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                listImageSize = 80;
                gridImageSize = 180;
                detailImageSize = 300;
                videoArtWidth = 580;
                screenWidth = 640;
                break;
            // Extra-extra-high falls through to default, so it shares the largest sizes but is
            // listed for clarity.
            case DisplayMetrics.DENSITY_XXHIGH:
            // Any other density, such as xxxhdpi or one between the buckets, takes the largest sizes.
            default:
                listImageSize = 80;
                gridImageSize = 180;
                detailImageSize = 300;
                videoArtWidth = 580;
                screenWidth = 960;
                break;
        }
        DebugLog.log("StartUp", "Core.setDimensions() Video Art Width = " + videoArtWidth);
        DebugLog.log("StartUp", "Core.setDimensions() List Image Size = " + listImageSize);
        DebugLog.log("StartUp", "Core.setDimensions() Grid Image Size = " + gridImageSize);
        DebugLog.log("StartUp", "Core.setDimensions() Detail/now_playing/caller_tune screen album art Size = " + detailImageSize);
    }

    /**
     * Detaches both loggers from LogHub and closes the global ones; the fields themselves keep
     * their objects.
     */
    private void closeLoggers() {
        if (fileLogger != null) {
            LogHub.removeListener(fileLogger);
        }
        if (logcatLogger != null) {
            LogHub.removeListener(logcatLogger);
        }
        GlobalApplicationData.closeLoggers();
    }

    /**
     * Depends on AppConfig flags that loadConfigFromResources sets from the debug-build check, so
     * init calls that method first. The file log goes to VMlogs.txt at the external storage root;
     * any exception while creating it is printed and file logging is skipped.
     */
    private void initLogging() {
        if (fileLogger == null && AppConfig.fileLogEnabled) {
            try {
                File dir;
                dir = Environment.getExternalStorageDirectory();
                String filePath = dir.getAbsolutePath() + File.separator + "VMlogs.txt";
                fileLogger = new FileLogger("VM", filePath);
                if (fileLogger != null) {
                    LogHub.addListener(fileLogger);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (logcatLogger == null && AppConfig.logcatEnabled) {
            logcatLogger = new LogcatLogger();
            if (logcatLogger != null) {
                LogHub.addListener(logcatLogger);
            }
        }
        // The global loggers use CMLogs.txt and the same two flags, so both logging systems switch
        // on and off together.
        GlobalApplicationData.initLoggers("CMLogs.txt", AppConfig.fileLogEnabled, AppConfig.logcatEnabled);
    }

    /**
     * A stored session id other than null or NoSessionID, compared ignoring case, is validated;
     * otherwise a new device is created. Both tasks run asynchronously.
     */
    private void requestSession() {
        String sessionId = GlobalApplicationData.getSettings().getSessionId();
        if (sessionId != null && !sessionId.equalsIgnoreCase("NoSessionID")) {
            new ValidateSessionTask().execute();
        } else {
            new CreateDevice().execute();
        }

    }

    /**
     * Calls register on the GcmServerUtility singleton; finishStartup runs it before marking
     * startup complete.
     */
    private void releaseSyncService() {
        GcmServerUtility.getInstance().register();
    }

    /**
     * Called only from cases 114 and 115, which then start SyncDataService; it sets the complete
     * flag and the global paused flag before firing the true outcome, so listeners see both
     * already set.
     */
    private void finishStartup() {
        releaseSyncService();
        startupComplete = true;
        GlobalApplicationData.paused = true;
        fireEvent(Boolean.valueOf(true));
    }

    /**
     * Dispatches type 301 on notifier 19 with no payload; used when no stored user exists while on
     * WiFi.
     */
    private void notifyLoginRequired() {
        EventHub.getInstance().getNotifier(19).dispatchEvent(301, null);
    }

    /**
     * Compares the stored userName with the slot-zero IMSI and the stored token with the slot-one
     * IMSI, as updateSimInfo wrote them. A missing IMSI or any exception counts as an empty
     * string, and a null stored value never triggers a mismatch.
     */
    private void checkSimChange() {
        LogHub.logInfo("StartUp", "Core.checkSimChange()");
        Context context = GlobalApplicationData.getSettings().getContext();

        String imsi1 = "";
        String imsi2 = "";

        try {
            TelephonyInfo.getInstance(context);
            imsi1 = TelephonyInfo.getInstance(context).getImsiSlotZero();
            imsi2 = TelephonyInfo.getInstance(context).getImsiSlotOne();
        } catch (Exception e) {
            imsi1 = "";
            imsi2 = "";
        }
        if (imsi1 == null) {
            imsi1 = "";
        }
        if (imsi2 == null) {
            imsi2 = "";
        }

        if (vmeUser != null) {
            String username = vmeUser.getUserName();
            String token = vmeUser.getToken();
            // Example: userName matches slot zero but token differs from slot one, so the user is
            // discarded and a null user is saved. Case 120 runs this right after loadUser, so the
            // branch that follows sees the cleared user.
            if ((username != null && !username.equals(imsi1)) || (token != null && !token.equals(imsi2))) {
                LogHub.logInfo("StartUp", "Core.checkSimChange() SIM/IMSI change detected.");
                vmeUser = null;
                VmeUser.saveUser(vmeUser);
            }
        }
    }

    /**
     * Writes the slot-zero IMSI into userName and slot-one into token, using empty strings for
     * null values or on any exception; vmeUser must be non-null, as case 117 makes sure before
     * calling.
     */
    private void updateSimInfo() {
        Context context = GlobalApplicationData.getSettings().getContext();
        try {
            TelephonyInfo.getInstance(context);
            String imsi1 = TelephonyInfo.getInstance(context).getImsiSlotZero();
            if (imsi1 != null) {
                vmeUser.setUserName(imsi1);
            } else {
                vmeUser.setUserName("");
            }
            String imsi2 = TelephonyInfo.getInstance(context).getImsiSlotOne();
            if (imsi2 != null) {
                vmeUser.setToken(imsi2);
            } else {
                vmeUser.setToken("");
            }
        } catch (Exception e) {
            vmeUser.setUserName("");
            vmeUser.setToken("");
        }
    }

    /**
     * Dispatches type 302 on notifier 19 with true once the user accepts the WiFi dialog in case
     * 151.
     */
    private void notifyWifiSubscribed() {
        EventHub.getInstance().getNotifier(19).dispatchEvent(302, true);
    }

    /**
     * The flag is set whether or not a dialog was built, and only cases 267, 151, 152 and 153
     * clear it again, so while it is true a repeat call does nothing.
     */
    private void showWifiNotPermissibleDialog() {
        if (!wifiDialogShown) {
            dialog = new ErrorDialog(0, this, "App on WiFi", "This operation is not permissible as you are not subscribed to WiFi pack. Subscribe to WiFi Pack now?", 2);
            LogHub.logDebug("VM", "Core._showWifiOperationNotPermissibleDialog() called." + "This operation is not permissible as you are not subscribed to WiFi pack. Subscribe to WiFi Pack now?");
        }
        wifiDialogShown = true;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context rather
     * than an activity, and CLEAR_TASK works only with it; System.exit(0) then ends the process,
     * so nothing after this call runs.
     */
    private void finishApp() {
        Intent startMain = new Intent(GlobalApplicationData.appContext, FinisherActivity.class);
        startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalApplicationData.appContext.startActivity(startMain);
        LogHub.logDebug("VM", "Core._finishApp() called. Calling system.exit(0).");
        System.exit(0);
    }

    /**
     * Sends the categories request; case 108 calls it when the register-plan reply succeeds, just
     * before the session request.
     */
    private void requestRegisterPlan() {
        CategoriesRequest.getInstance().send();
    }

    /**
     * Copies string resources into ServerConfig statics and settings slots; the pairing is fixed
     * here, so code reading a slot such as getEmail receives the cm_ws_ver string.
     * Boolean.parseBoolean yields true only for the text true in any case, and anything else reads
     * as false.
     */
    private void loadConfigFromResources() {
        DatabaseManager settings = GlobalApplicationData.getSettings();
        Resources resources = GlobalApplicationData.getAppContext().getResources();
        if (resources != null) {
            ServerConfig.serverInitUrl = resources.getString(R.string.init_ws_url);
            ServerConfig.termsUrl = resources.getString(R.string.terms_url);
            ServerConfig.privacyPolicyUrl = resources.getString(R.string.privacy_policy_url);
            settings.setAppId(resources.getString(R.string.cm_web_service_url_version));
            settings.setUserId(resources.getString(R.string.cm_partner_id));
            settings.setUserName(resources.getString(R.string.cm_lc_id));
            settings.setEmail(resources.getString(R.string.cm_ws_ver));
            settings.setToken(resources.getString(R.string.cm_api));
            settings.setDeviceToken(resources.getString(R.string.cm_app_code));
            settings.setRegion(DeviceInfo.getRegion());
            settings.setLocale(resources.getString(R.string.cm_format));
            ServerConfig.language = resources.getString(R.string.default_language);
            ServerConfig.appId = resources.getString(R.string.cm_partner_info_set_id);
            boolean devMode = Boolean.parseBoolean(resources.getString(R.string.devMode));
            settings.setOfflineMode(devMode);
            // Uses whatever isTest holds at this point; case 120 later overwrites isProduction
            // from the server limited-access flag. Example: devMode true and isTest false still
            // gives true.
            ServerConfig.isProduction = !devMode || !ServerConfig.isTest;
            AppConfig.fileLogEnabled = AppConfig.logcatEnabled = DeviceInfo.isDebugBuild();

            ServerConfig.isSubscribed = Boolean.parseBoolean(resources.getString(R.string.appUpdate));
        }
    }

    /**
     * otpRequested is set before sending so that case 1104 accepts the reply; the request carries
     * the user's lastSync and level values.
     */
    private void requestAuthentication(VmeUser user) {
        otpRequested = true;
        WifiPasswordAuthenticator otpRequest = new WifiPasswordAuthenticator(user.getLastSync(), user.getLevel());
        otpRequest.send();
    }

    /**
     * Persists the user and MSISDN first. A first run sends the register request, whose successful
     * reply in case 107 sends the register-plan request, so both branches end at the same step.
     */
    private void startMainFlow(VmeUser user) {
        VmeUser.saveUser(user);
        DatabaseManager settings = GlobalApplicationData.getSettings();
        settings.setMsisdn(user.getMsisdn());
        if (settings.isFirstRun()) {
            RegisterRequest register = new RegisterRequest();
            register.send();
        } else {
            RegisterPlanRequest planRequest = new RegisterPlanRequest();
            planRequest.send();
        }
    }

    /**
     * Opens the login page as a new task, because the application context has no activity task,
     * with the value in the msisdn extra; callers in this class pass the user's getLastSync value.
     */
    private void startWiFiSetup(long msisdn) {
        LogHub.logInfo("WiFiAuthentication", "Core.startWiFiSetup() msisdn = " + msisdn);
        Intent wifiSetupIntent = new Intent(GlobalApplicationData.appContext, VMELoginPageActivity.class);
        wifiSetupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        wifiSetupIntent.putExtra("msisdn", msisdn);
        GlobalApplicationData.appContext.startActivity(wifiSetupIntent);
    }

    /**
     * The instance field is assigned before init runs, so any getInstance call made while init is
     * working returns this same object instead of building another.
     */
    public static Core getInstance() {
        if (instance == null) {
            instance = new Core();
            instance.init();
        }
        return instance;
    }

    public Categories getAppData() {
        return appData;
    }

    public NotificationStore getMenuModel() {
        return menuModel;
    }

    public Album getCurrentItemModel() {
        return currentItem;
    }

    public Video getCurrentCategory() {
        return currentCategory;
    }

    /**
     * Unlike resetAllDataModels this also drops search, categories, menu and the related lists,
     * re-registers the mini player's listeners, closes the WiFi handler, stops listening and
     * closes loggers. Nulling instance lets the next getInstance build a fresh Core and rerun
     * startup; a caller holding the old reference sees only null models.
     */
    public void clearAllModels() {
        if (dataModel != null) {
            dataModel.close();
            dataModel = null;
        }
        if (categoryList != null) {
            categoryList.unregisterListener();
            categoryList = null;
        }
        if (currentItemModel != null) {
            currentItemModel.close();
            currentItemModel = null;
        }
        if (dataListModel != null) {
            dataListModel.close();
            dataListModel = null;
        }
        if (characterFilter != null) {
            characterFilter.close();
            characterFilter = null;
        }
        if (searchQueryModel != null) {
            searchQueryModel.close();
            searchQueryModel = null;
        }
        if (appData != null) {
            appData.close();
            appData = null;
        }
        if (favouritesModel != null) {
            favouritesModel.unregisterListener();
            favouritesModel = null;
        }
        if (subscriptionModel != null) {
            subscriptionModel.close();
            subscriptionModel = null;
        }
        if (contentModel != null) {
            contentModel.unregisterListener();
            contentModel = null;
        }
        if (searchResults != null) {
            searchResults.unregisterListener();
            searchResults = null;
        }
        if (menuModel != null) {
            menuModel.close();
            menuModel = null;
        }
        MiniPlayerController.getInstance().registerEventListeners();
        WifiNetworkHandler.getInstance().close();
        unregisterEvents();
        closeLoggers();
        instance = null;
    }

    /**
     * Reports startup failure through the same false outcome event that the response handlers use.
     */
    public void handleAuthFailure() {
        fireEvent(Boolean.valueOf(false));
    }

    /**
     * Blocks streaming only when on WiFi with a stored user whose lastSync is above zero and who
     * is neither active nor logged in; the player is then released and any exception from that is
     * ignored. A null user or lastSync of 0 is allowed.
     */
    public boolean checkWifiAccess() {
        boolean canStream = true;
        if (HttpCommunication.isWifiConnected() && vmeUser != null && vmeUser.getLastSync() > 0 && !vmeUser.isActive() && !vmeUser.isLoggedIn()) {
            canStream = false;
            try {
                MiniPlayerController.getInstance().releasePlayer();
            } catch (Exception ex) {
            }
        }
        return canStream;
    }

    /**
     * The flag is set after sending so that case 101 applies its WiFi handling to the reply.
     */
    public void requestAllPlans() {
        GetAllPlan request = new GetAllPlan(1);
        request.send();
        wifiPlanRequested = true;
    }

    /**
     * Returns null until the plans reply has filled the list and starts a request on each such
     * call, so callers must handle null and read again later.
     */
    public ArrayList<PlanItem> getUserPlans() {
        if (userPlans != null) {
            return userPlans;
        } else {
            requestAllPlans();
        }
        return null;
    }

    /**
     * Reads the active flag, which onMsisdnCheckComplete, case 101 and case 403 set; false without
     * a user.
     */
    public boolean isSubscribed() {
        if (vmeUser != null) {
            return vmeUser.isActive();
        } else {
            return false;
        }
    }

    /**
     * Reads the logged-in flag, set from the free-stream-on-WiFi value in onMsisdnCheckComplete;
     * false without a user.
     */
    public boolean hasOffer() {
        if (vmeUser != null) {
            return vmeUser.isLoggedIn();
        } else {
            return false;
        }
    }

    /**
     * Replaces any earlier dialog reference; the close paths in cases 152 and 153 act on whatever
     * dialog is stored last.
     */
    public void showAuthError() {
        LogHub.logInfo("StartUp", "Core.showAppExitDialog() Error response in startup WS call : result = -1");
        dialog = new ErrorDialog(8, this, "Authentication Error", "Application authentication has failed. " + "Application will now Exit. Please restart application after some time.", 1);
    }

    public boolean isStartupComplete() {
        return startupComplete;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public boolean isStartupFlag() {
        return startupFlag;
    }

    public int getArtWidth() {
        return DeviceInfo.getArtWidth();
    }

    public int getArtHeight() {
        return DeviceInfo.getArtHeight();
    }

    /**
     * Returns the trimmed update URL, update type and access key only when stored update info
     * exists and its app_ver is newer than the installed version; for example app_ver 3.2 against
     * installed 3.1 gives the array, while a missing app_ver gives null.
     */
    public String[] checkAppUpdate() {
        String[] retValue = null;
        Map<String, Object> appUpdateInfo = GlobalApplicationData.getSettings().readAppUpdate();
        String updationURL;
        if (appUpdateInfo != null) {
            LogHub.logInfo("StartUp", "Core.checkAppUpdate() App update is available");
            updationURL = (String) appUpdateInfo.get("app_uri");
            if (updationURL != null) {
                updationURL = updationURL.trim();
            }

            final String update_type = (String) appUpdateInfo.get("update_type");

            final String serverAppVersionString = (String) appUpdateInfo.get("app_ver");

            String appUpdateKey = ServerConfig.getAccessKey();

            String[] serverVersion = serverAppVersionString == null ? null : serverAppVersionString.split("\\.");

            if (serverVersion != null && isNewerVersion(serverVersion)) {
                LogHub.logInfo("StartUp", "Core.checkAppUpdate() " + update_type + " app update location = " + updationURL);
                retValue = new String[]{updationURL, update_type, appUpdateKey};
            }
        } else {
            LogHub.logInfo("StartUp", "Core.checkAppUpdate() You have latest app version installed");
        }

        return retValue;
    }

    /**
     * Returns the live list, which setBannerList replaces as a whole; a reference held before case
     * 1307 keeps pointing at the old list.
     */
    public ArrayList<AsyncOperation> getBanners() {
        return bannerList;
    }

    public ArrayList<ArrayList<Album>> getBannerGroups() {
        return bannerGroups;
    }

    public ArrayList<AlbumGroup> getCategoryItems() {
        return categoryItems;
    }

    public boolean isWifiSubscribed() {
        return wifiSubscribed;
    }

    public int getDaysRemaining() {
        return daysRemaining;
    }

    public String getOtpSessionId() {
        return otpSessionId;
    }

    public boolean isWifiOperationPending() {
        return wifiOperationPending;
    }

    /**
     * Handles each event type by reading its payload, mostly a Vector whose first element is a
     * status string, and starting the next step; every path ends by returning 2.
     */
    @Override
    public int onEvent(int type, Object param) {
        switch (type) {
            case 71:
                // A null payload in this and the following startup handlers reports failure
                // through fireEvent(false) instead of a dialog.
                if (param == null) {
                    fireEvent(Boolean.valueOf(false));
                } else {
                    resetDataCache();
                    resetSessionModel();
                    // Cancels other pending home-album requests before sending, so only the newest
                    // one delivers results.
                    GetNewHomeAlbums getAlbums = GetNewHomeAlbums.cancelOtherRequests();
                    getAlbums.send();
                }
                break;
            case 107:
                LogHub.logInfo("StartUp", "Core.eventNotify() EVENT_REGISTER_RESPONSE_RECEIVED");
                if (param == null) {
                    fireEvent(Boolean.valueOf(false));
                } else {
                    Vector data = (Vector) param;
                    // Integer.parseInt throws on a non-numeric status, and nothing here catches
                    // it.
                    int result1 = Integer.parseInt((String) data.get(0));
                    if (result1 == 0) {
                        RegisterPlanRequest planRequest = new RegisterPlanRequest();
                        planRequest.send();
                    } else {
                        // error dialog
                        showAuthError();
                    }
                }
                break;
            case 108:
                LogHub.logInfo("StartUp", "Core.eventNotify() EVENT_REGISTERPLAN_RESPONSE_RECEIVED");
                if (param == null) {
                    fireEvent(Boolean.valueOf(false));
                } else {
                    Vector data = (Vector) param;
                    int result1 = Integer.parseInt((String) data.get(0));
                    // On success three things happen in order: the categories request, the session
                    // request chosen by requestSession, and the subscription type set to P.
                    if (result1 == 0) {
                        requestRegisterPlan();
                        requestSession();
                        subscriptionType = "P";
                    } else {
                        showAuthError();
                    }
                }
                break;
            case 101:
                LogHub.logInfo("StartUp", "Core.eventNotify() EVENT_ALLPLANS_RECEIVED");
                if (param != null) {
                    Vector data = (Vector) param;
                    String status = (String) data.elementAt(0);
                    int result = Integer.parseInt(status);
                    // Only status 1 updates state; any other status skips straight to the WiFi
                    // handling below.
                    if (result == 1) {
                        if (data.elementAt(1) != null) {
                            Vector subscriptions = (Vector) data.elementAt(1);
                            if (subscriptions != null) {
                                // The user counts as active if at least one subscription has a
                                // plan type other than V, ignoring case; an empty vector or a null
                                // element 1 leaves the user inactive.
                                boolean isSubscribed = false;
                                for (int i = 0; i < subscriptions.size(); i++) {
                                    ContentSubscription subscription = (ContentSubscription) subscriptions.elementAt(i);
                                    if (subscription != null) {
                                        String planType = subscription.getPlanType();
                                        if (!planType.equalsIgnoreCase("V")) {
                                            isSubscribed = true;
                                        }
                                    }
                                }
                                if (vmeUser != null) {
                                    vmeUser.setActive(isSubscribed);
                                }
                            }
                        } else {
                            if (vmeUser != null) {
                                vmeUser.setActive(false);
                            }
                        }
                        if (data.elementAt(2) != null) {
                            // The old list is replaced only when element 2 is present, so a reply
                            // without plans keeps the earlier cache.
                            userPlans = new ArrayList<PlanItem>();
                            Vector<PlanItem> plans = (Vector<PlanItem>) data.elementAt(2);
                            String refname = "";
                            String refcode = "";
                            // Only plans whose show value is S are kept. Example: shown plans A1,
                            // A2, B1, where A and B differ in plan type and share a network type,
                            // produce header A, A1, A2, header B, B1; each header takes the plan
                            // code of the first plan in its group. Grouping relies on plans with
                            // equal pairs being adjacent.
                            for (int i = 0; i < plans.size(); i++) {
                                String name = "";
                                String code = "";
                                if (((PlanItem) plans.get(i)).getShow().equals("S")) {
                                    name = ((PlanItem) plans.get(i)).getPlanType();
                                    code = ((PlanItem) plans.get(i)).getNetworkType();
                                    String suffix = "";
                                    try {
                                        suffix = ((PlanItem) plans.get(i)).getPlanCode();
                                    } catch (Exception ex) {
                                    }
                                    // a header entry is added whenever the plan name or code changes
                                    if (!refname.equalsIgnoreCase(name) || !refcode.equalsIgnoreCase(code)) {
                                        refname = name;
                                        refcode = code;
                                        PlanItem realPlan = new PlanItem(-1L, "", 0, 0, "", "S", 0L, refname, "", refcode, "", 0, suffix);
                                        userPlans.add(realPlan);
                                    }
                                    userPlans.add((PlanItem) plans.get(i));
                                }
                            }

                        }
                    }
                }
                // The retry path from case 1105 restarts playback once the refreshed flags allow
                // it; both flags are cleared so a later reply does not restart again.
                if (wifiPlanRequested && wifiPlanRetry && vmeUser != null && (isSubscribed() || hasOffer())) {
                    wifiPlanRequested = false;
                    wifiPlanRetry = false;
                    MiniPlayerController.getInstance().restartSong();
                } else if (wifiPlanRequested && vmeUser != null && !isSubscribed()) {
                    wifiPlanRequested = false;
                    try {
                        MiniPlayerController.getInstance().releasePlayer();
                    } catch (Exception ex) {
                    }
                    LogHub.logDebug("VM", "_bIsWifiNetworkPlanEvent && _vmeUser != null && !isSubscribed() called");
                    if (vmeUser.getLastSync() > 0) {
                        setWifiSubscribed(false);
                        showWifiNotPermissibleDialog();
                    } else {
                        startWiFiSetup(vmeUser.getLastSync());
                    }
                } else if (wifiPlanRequested) {
                }

                // Saved after every reply so the active flag set above persists even when the WiFi
                // branches did nothing.
                if (vmeUser != null) {
                    VmeUser.saveUser(vmeUser);
                }
                break;
            case 110: {
                Vector data = (Vector) param;
                String status = (String) data.elementAt(0);
                int result = Integer.parseInt(status);
                if (result == 0 && vmeUser != null) {
                    // Adds the listener before sending so the reply cannot arrive before it is
                    // registered; case 403 removes it again.
                    EventHub.getInstance().getNotifier(38).addListener(this, 500);
                    GetAllPlan request = new GetAllPlan(1, true);
                    request.send();
                }
                break;
            }
            // Cases 111 to 113 chain one task after another: status 0 leads to the partner info
            // task, which in turn leads to activation, and a non-empty activation code leads to
            // the login task; any other value opens the exit dialog.
            case 111:
                if (param == null) {
                    fireEvent(Boolean.valueOf(false));
                } else {
                    int result = Integer.parseInt(param.toString());
                    if (result == 0) {
                        new ReadPartnerInfoTask().execute();
                    } else {
                        showAuthError();
                    }
                }
                break;
            case 112:
                if (param == null) {
                    fireEvent(Boolean.valueOf(false));
                } else {
                    int result = Integer.parseInt(param.toString());
                    if (result == 0) {
                        new PcpActivation().execute();
                    } else {
                        showAuthError();
                    }
                }
                break;
            case 113:
                if (param == null) {
                    fireEvent(Boolean.valueOf(false));
                } else {
                    String activationCode = param.toString();
                    if (activationCode != null && !activationCode.equals("")) {
                        new DeviceActivationLogin(activationCode).execute();
                    } else {
                        showAuthError();
                    }
                }
                break;
            case 114:
                if (param == null) {
                    fireEvent(Boolean.valueOf(false));
                } else {
                    int result = Integer.parseInt(param.toString());
                    if (result == 0) {
                        finishStartup();
                        Intent syncIntent = new Intent(GlobalApplicationData.appContext, SyncDataService.class);
                        GlobalApplicationData.appContext.startService(syncIntent);
                    } else {
                        showAuthError();
                    }
                }
                break;
            case 115:
                if (param == null) {
                    fireEvent(Boolean.valueOf(false));
                } else {
                    int result = Integer.parseInt(param.toString());
                    // Here status 1 counts as success as well as 0, unlike case 114.
                    if (result == 0 || result == 1) {
                        finishStartup();
                        Intent syncIntent = new Intent(GlobalApplicationData.appContext, SyncDataService.class);
                        GlobalApplicationData.appContext.startService(syncIntent);
                    } else {
                        showAuthError();
                    }
                }
                break;
            case 117:
                if (param == null) {
                    fireEvent(Boolean.valueOf(false));
                } else {
                    // The payload itself is the user; its SIM fields are refreshed before the main
                    // flow saves it.
                    vmeUser = (VmeUser) param;
                    updateSimInfo();
                    startMainFlow(vmeUser);
                }
                break;
            case 120:
                LogHub.logInfo("StartUp", "Core.eventNotify() EVENT_INITWS_RESPONSE_RECEIVED");
                if (param == null) {
                    fireEvent(Boolean.valueOf(false));
                } else {
                    Vector initResult = (Vector) param;
                    String serverCode = (String) initResult.get(0);
                    int result = Integer.parseInt(serverCode);
                    // Element layout: 1 to 5 and 12 to 14, 16, 18 and 19 are strings, 6 to 11 go
                    // to setSubscriptionInfo, 15 is a Boolean, 17 an Integer and 20 a String
                    // array; a different type at any index throws ClassCastException.
                    if (result == 0) {
                        // init ws success
                        String host = (String) initResult.get(1);
                        String path = (String) initResult.get(2);
                        String sessionPath = (String) initResult.get(3);
                        DatabaseManager settings = GlobalApplicationData.getSettings();
                        ServerConfig.setServerUrl("http://" + path);
                        settings.setHost(host);
                        settings.setMediaBaseUrl("http://" + path);
                        settings.setSessionKey("http://" + sessionPath);
                        ServerConfig.contentBaseUrl = (String) initResult.get(4);
                        ServerConfig.faqUrl = (String) initResult.get(5);
                        setSubscriptionInfo(initResult);
                        ServerConfig.contactUrl = (String) initResult.get(12);
                        ServerConfig.bannerCount = Integer.parseInt((String) initResult.get(13));
                        GlobalApplicationData.lastMessage = (String) initResult.get(14);
                        boolean limitedAccess = (Boolean) initResult.get(15);
                        ServerConfig.isTest = limitedAccess;
                        settings.setLimitedMode(limitedAccess);
                        ServerConfig.isProduction = !limitedAccess;
                        ServerConfig.partnerId = (String) initResult.get(16);
                        ServerConfig.timeoutMillis = (Integer) initResult.get(17);
                        ServerConfig.setDefaultTab((String) initResult.get(18));
                        ServerConfig.setAccessKey((String) initResult.get(19));
                        ServerConfig.categoryNames = ((String[]) initResult.get(20));

                        vmeUser = VmeUser.loadUser();
                        checkSimChange();
                        // Decision order after the SIM check: on WiFi, a user who is unverified or
                        // inactive goes to OTP authentication if level is above 0, otherwise to
                        // WiFi setup. A user off WiFi goes to the main flow, and no user on WiFi
                        // raises the login-required event. No user off WiFi, or a verified active
                        // user on WiFi, falls through to the MSISDN check.
                        if (vmeUser != null && HttpCommunication.isWifiConnected() && (!vmeUser.isVerified() || !vmeUser.isActive())) {
                            if (vmeUser.getLevel() > 0) {
                                requestAuthentication(vmeUser);
                            } else {
                                startWiFiSetup(vmeUser.getLastSync());
                            }
                        } else if (vmeUser != null && !HttpCommunication.isWifiConnected()) {
                            startMainFlow(vmeUser);
                        } else if (vmeUser == null && HttpCommunication.isWifiConnected()) {
                            notifyLoginRequired();
                        } else {
                            MsisdnCheckRequest msisdnRequest = new MsisdnCheckRequest();
                            msisdnRequest.send();
                        }
                    } else {
                        // error dialog
                        showAuthError();
                    }
                }
                break;
            case 1104:
                LogHub.logInfo("WiFiAuthentication", "Core.eventNotify() EVENT_WIFI_OTP_AUTHENTICATED");
                if (otpRequested) {
                    otpRequested = false;
                    if (param != null) {
                        Vector data = (Vector) param;
                        int result1 = (Integer) data.get(0);
                        int result2 = (Integer) data.get(1);
                        // Both status values must be 0; the success flags at indices 3 and 5 count
                        // as true when they equal 0, the session id is at 7 and the end date at 8.
                        if (result1 == 0 && result2 == 0) {
                            int success1 = (Integer) data.get(3);
                            int success2 = (Integer) data.get(5);
                            otpSessionId = (String) data.get(7);
                            String authEndDateStr = (String) data.get(8);
                            // A non-positive lastUpdateTime leaves the user's stored lastSync
                            // unchanged.
                            if (ServerConfig.lastUpdateTime > 0) {
                                vmeUser.setLastSync(ServerConfig.lastUpdateTime);
                            }
                            processEndDate(otpSessionId, authEndDateStr);
                            onMsisdnCheckComplete(success1 == 0, success2 == 0);
                        } else if (result1 != 0) {
                            VmeUser.saveUser((VmeUser) null);
                            clearAllModels();
                        }
                    } else {
                        VmeUser.saveUser((VmeUser) null);
                        clearAllModels();
                    }
                }
                break;
            case 1105:
                // Marks the plan request as a retry so case 101 restarts playback if the user is
                // now subscribed or has an offer.
                wifiPlanRetry = true;
                requestAllPlans();
                break;
            case 266:
                LogHub.logInfo("WiFiAuthentication", "Core.eventNotify() EVENT_WIFI_DATA_STATE_DETECTED");
                // Runs only when offline mode is reported and enableWifiData has been called; a
                // null user is ignored.
                if (HttpCommunication.isOfflineMode() && wifiDataEnabled) {
                    if (vmeUser != null && vmeUser.getLastSync() <= 0) {
                        startWiFiSetup(vmeUser.getLastSync());
                    } else if (vmeUser != null && !isSubscribed() && !hasOffer()) {
                        if (userPlans != null) {
                            if (vmeUser.getLastSync() > 0) {
                                setWifiSubscribed(true);
                                showWifiNotPermissibleDialog();
                            } else {
                                startWiFiSetup(vmeUser.getLastSync());
                            }
                        } else {
                            // Only one plans request is sent while one is pending; the flag also
                            // makes case 101 apply its WiFi handling when the reply comes.
                            if (!wifiPlanRequested) {
                                requestAllPlans();
                            }
                            wifiPlanRequested = true;
                        }
                    } else {
                        LogHub.logInfo("WiFiAuthentication", "Core.eventNotify() EVENT_WIFI_DATA_STATE_DETECTED User is subscribed or has an offer");
                    }
                }
                break;
            case 267:
                if (wifiDialogShown) {
                    wifiDialogShown = false;
                    // Closes the WiFi dialog without further action; nothing happens if it is not
                    // showing.
                    dialog.close2();
                }
                break;
            case 151:
                if (wifiDialogShown) {
                    wifiDialogShown = false;
                    dialog.close2();
                    notifyWifiSubscribed();
                }
                break;
            case 152:
            case 153:
                // With the WiFi dialog showing, the models are torn down before exiting; otherwise
                // the stored dialog, such as the exit dialog from showAuthError, is closed and a
                // failure event fires first. Both paths end the process in finishApp.
                if (wifiDialogShown) {
                    wifiDialogShown = false;
                    dialog.close2();
                    clearAllModels();
                    finishApp();
                } else {
                    dialog.close2();
                    fireEvent(Boolean.valueOf(false));
                    this.finishApp();
                }
                break;
            case 1307: {
                Vector sData = (Vector) param;
                ArrayList<AsyncOperation> bannerSent = (ArrayList<AsyncOperation>) sData.get(0);
                ArrayList<ArrayList<Album>> groups = (ArrayList<ArrayList<Album>>) sData.get(1);
                setBannerList(bannerSent);
                setBannerGroups(groups);
                ArrayList<ArrayList<Album>> bannerGroup = getBannerGroups();
                categoryItems.clear();
                // Builds one AlbumGroup per banner operation with the group at the same index and
                // that operation's retries and timeout; for example 3 operations and 3 groups give
                // 3 items. The groups list must be at least as long as the operations list, or get
                // throws.
                for (int i = 0; i < bannerList.size(); i++) {
                    categoryItems.add(new AlbumGroup(bannerGroup.get(i), bannerList.get(i).getRetries(), bannerList.get(i).getTimeout()));
                }
                setCategoryItems(categoryItems);
                break;
            }
            case 401: {
                final Vector listData = (Vector) param;
                // Element 0 of the payload is the banner item list that replaces the service list.
                ArrayList<BannerItem> services = (ArrayList<BannerItem>) listData.get(0);
                LogHub.logInfo("banner list", services.toString());
                setServiceList(services);
                break;
            }
            case 402: {
                final Vector mapData = (Vector) param;
                // Element 0 of the payload is the name-to-id map that replaces the stored one.
                setNameIdMap((HashMap<String, Integer>) mapData.get(0));
                break;
            }
            case 403: {
                // Removed first, so one reply is handled per registration made in case 110.
                EventHub.getInstance().getNotifier(38).removeListener(this);
                final Vector data = (Vector) param;
                if (Integer.parseInt((String) data.elementAt(0)) == 1) {
                    Vector contentSub = (Vector) data.elementAt(1);
                    // With status 1, a null subscription vector or one holding exactly one entry
                    // marks the user inactive and saves that.
                    if (contentSub == null || contentSub.size() == 1) {
                        vmeUser.setActive(false);
                        VmeUser.saveUser(vmeUser);
                    }
                }
                break;
            }
        }
        return 2;
    }

    /**
     * One drawable serves as the loading, empty-URI and failure image; images are cached in memory
     * and on disk, the view is cleared before each load, and RGB_565 stores 2 bytes per pixel
     * without alpha, half of ARGB_8888.
     */
    public DisplayImageOptions buildDisplayOptions(Drawable drawable) {
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(drawable)
                .showImageForEmptyUri(drawable)
                .showImageOnFail(drawable)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .displayer(new FadeInImageDisplayer(300))
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return displayOptions;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * A '\0' character is ignored and the current filter is kept; any other character closes the
     * old list and builds a new ArtistList for it.
     */
    public void setAlphabetFilter(char type) {
        if (type != '\0') {
            if (characterFilter != null) {
                characterFilter.close();
                characterFilter = null;
            }
            characterFilter = new ArtistList(type);
        }
    }

    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    /**
     * The previous item is reset first. Sources 11, 13, 15 and 14 pick from the album list, search
     * model, notification controller and search results; any other source picks from the current
     * related list and returns early if none exists. The item is read before that list is closed,
     * and the list is then rebuilt for the new item.
     */
    public void setCurrentItem(int index, int source) {
        if (currentItem != null) {
            currentItem.reset();
        }
        if (source == 11) {
            currentItem = (Album) categoryList.getItem(index);
        } else if (source == 13) {
            currentItem = searchQueryModel.getAlbum(index);
        } else if (source == 15) {
            currentItem = NotificationHandlingController.getInstance(null).getAlbum();
        } else if (source == 14) {
            currentItem = (Album) searchResults.getItem(index);
        } else {
            if (currentItemModel != null) {
                currentItem = currentItemModel.getAlbum(index);
            } else {
                return;
            }
        }
        if (currentItemModel != null) {
            currentItemModel.close();
            currentItemModel = null;
        }
        currentItemModel = new RelatedAlbumList(currentItem);
    }

    /**
     * Only source 16 does anything: it takes the album at itemPosition in the group at
     * categoryPosition and rebuilds the related list. Unlike setCurrentItem, the previous item is
     * not reset.
     */
    public void setCurrentItemInCategory(int categoryPosition, int itemPosition, int source) {
        if (source == 16) {
            currentItem = (getInstance().getCategoryItems().get(categoryPosition)).albums.get(itemPosition);
            if (currentItemModel != null) {
                currentItemModel.close();
                currentItemModel = null;
            }
            currentItemModel = new RelatedAlbumList(currentItem);
        }
    }

    /**
     * -1 means no model and leaves the current one in place; any other id replaces it after
     * unregistering the old one.
     */
    public void setContentModel(long contentModel) {
        if (contentModel != -1) {
            if (this.contentModel != null) {
                this.contentModel.unregisterListener();
                this.contentModel = null;
            }
            this.contentModel = new WidgetRelatedAlbums(contentModel);
        }
    }

    /**
     * Persists before assigning, so stored and in-memory users match after the call.
     */
    public void setVmeUser(VmeUser vmeUser) {
        VmeUser.saveUser(vmeUser);
        this.vmeUser = vmeUser;
    }

    public void setPendingCategory(Video pendingCategory) {
        this.pendingCategory = pendingCategory;
    }

    /**
     * Only records the category; unlike setCurrentSubcategory it does not reset models or dispatch
     * an event.
     */
    public void setCurrentCategory(Category categoryItem) {
        this.currentCategoryItem = categoryItem;
        DebugLog.log("DataModel", "Core.setCurrentCategory() current category name = " + categoryItem.getName() + " : id = " + categoryItem.getId());

    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setServiceList(ArrayList<BannerItem> serviceList) {
        this.serviceList = serviceList;
    }

    public void setNameIdMap(HashMap<String, Integer> nameIdMap) {
        this.nameIdMap = nameIdMap;
    }

    public void setStartupFlag(boolean startupFlag) {
        this.startupFlag = startupFlag;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public HashMap<String, Integer> getNameIdMap() {
        return nameIdMap;
    }

    /**
     * Mirrors setCurrentItem for videos: 51 reads favourites only if that model exists, 53 the
     * search model, 55 the pending video and 56 the notification controller, keeping the old video
     * if that throws. Other sources use the related video list, returning early without one; the
     * related list is then rebuilt for the chosen video.
     */
    public void setCurrentCategoryItem(int index, int source) {
        if (favouritesModel != null && source == 51) {
            currentCategory = favouritesModel.getVideo(index);
        } else if (source == 53) {
            currentCategory = getInstance().getSearchQueryModel().getVideo(index);
        } else if (source == 55) {
            currentCategory = getInstance().getPendingCategory();
        } else if (source == 56) {
            try {
                currentCategory = NotificationHandlingController.getInstance(null).getVideo();
            } catch (Exception ex) {
            }
        } else {
            if (subscriptionModel != null) {
                currentCategory = subscriptionModel.getVideo(index);
            } else {
                return;
            }
        }
        if (subscriptionModel != null) {
            subscriptionModel.close();
            subscriptionModel = null;
        }
        subscriptionModel = new RelatedVideoList(currentCategory);
    }

    /**
     * -1 means no search and keeps the current results; any other id replaces them after
     * unregistering the old model.
     */
    public void setSearchResults(long searchModel) {
        if (searchModel != -1) {
            if (searchResults != null) {
                searchResults.unregisterListener();
                searchResults = null;
            }
            searchResults = new ArtistAlbums(searchModel);
        }
    }

    /**
     * Models are rebuilt before type 161 is dispatched on notifier 19, so listeners reacting to
     * the change read the fresh models.
     */
    public void setCurrentSubcategory(Category subCategoryItem) {
        this.currentSubcategory = subCategoryItem;
        DebugLog.log("DataModel", "Core.setCurrentSubcategory() current sub-category name = " + subCategoryItem.getName() + " : id = " + subCategoryItem.getId());
        resetAllDataModels();
        EventNotifier notifier = EventHub.getInstance().getNotifier(19);
        DebugLog.log("ServerCommunication", "Core.setCurrentSubcategory() firing EVENT_CATEGORY_CHANGED");
        notifier.dispatchEvent(161, null);
    }

    /**
     * Every call closes the previous search model and builds a new one for the key, even when the
     * key is unchanged.
     */
    public void setUserKey(String key) {
        this.userKey = key;
        // Search query model
        if (this.searchQueryModel != null) {
            this.searchQueryModel.close();
        }
        this.searchQueryModel = new SearchModel(userKey);
    }

    public void setBannerList(ArrayList<AsyncOperation> bannerList) {
        this.bannerList = bannerList;
    }

    public void setWifiSubscribed(boolean wifiSubscribed) {
        this.wifiSubscribed = wifiSubscribed;
    }

    public ArrayList<BannerItem> getServiceList() {
        return serviceList;
    }

    /**
     * -1 is ignored; any other id closes the old playlist model and builds a new one.
     */
    public void setPlaylistModel(long playListModel) {
        if (playListModel != -1) {
            if (playlistModel != null) {
                playlistModel.close();
                playlistModel = null;
            }
            playlistModel = new ArtistSongs(playListModel);
        }
    }

    public void setBannerGroups(ArrayList<ArrayList<Album>> bannerGroups) {
        this.bannerGroups = bannerGroups;
    }

    public void setWifiOperationPending(boolean wifiOperationPending) {
        this.wifiOperationPending = wifiOperationPending;
    }

    public Video getPendingCategory() {
        return pendingCategory;
    }

    /**
     * Replaces the list reference; case 1307 passes the same list it just filled.
     */
    public void setCategoryItems(ArrayList<AlbumGroup> list) {
        categoryItems = list;
    }


    public void saveMsisdn(long msisdn) {
        DatabaseManager settings = GlobalApplicationData.getSettings();
        settings.setMsisdn(msisdn);
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Once set it stays true; it is the gate that lets case 266 act.
     */
    public void enableWifiData() {
        this.wifiDataEnabled = true;
    }

    /**
     * Initializes all core modules.
     */
    public void init() {
        // Order matters: loaders are configured before any image shows, listeners are registered
        // before the init request so its response is not missed, and configuration loads before
        // logging because the logging flags come from it.
        initImageLoader(GlobalApplicationData.appContext);
        registerEvents();
        loadConfigFromResources();
        initLogging();
        setDimensions();
        WifiNetworkHandler.getInstance();
        InitRequest initRequest = new InitRequest();
        initRequest.send();
        if (appData != null) {
            appData.close(); // a re-init (session reset) replaces the categories model
        }
        appData = new Categories();
    }

    /**
     * Builds only the models that are null, so repeated calls keep existing instances;
     * resetAllDataModels nulls models first to force fresh ones.
     */
    public void initDataModels() {
        if (dataModel == null) {
            dataModel = new SongsListModel(33);
        }
        if (categoryList == null) {
            categoryList = new AlbumList();
        }
        if (dataListModel == null) {
            dataListModel = new PlaylistStore(33);
        }

        if (menuModel == null) {
            menuModel = new NotificationStore();
        }
        if (favouritesModel == null) {
            favouritesModel = new Videos();
        }
    }

    public AlbumList getCategoriesModel() {
        return categoryList;
    }

    /**
     * Returns the related album list built for the current item, not the album itself, which
     * getCurrentItemModel returns.
     */
    public RelatedAlbumList getCurrentItem() {
        return currentItemModel;
    }

    public SongsListModel getDataModel() {
        return dataModel;
    }

    public PlaylistStore getDataListModel() {
        return dataListModel;
    }

    public ArtistList getCharacterFilter() {
        return characterFilter;
    }

    public SearchModel getSearchQueryModel() {
        return searchQueryModel;
    }

    public Videos getFavouritesModel() {
        return favouritesModel;
    }

    public RelatedVideoList getSubscriptionModel() {
        return subscriptionModel;
    }

    public ArtistAlbums getSearchResults() {
        return searchResults;
    }

    public ArtistSongs getPlaylistModel() {
        return playlistModel;
    }

    public VmeUser getVmeUser() {
        return vmeUser;
    }

    public Category getCurrentCategoryItem() {
        return currentCategoryItem;
    }

    public Category getCurrentSubcategory() {
        return currentSubcategory;
    }

    /**
     * Returns -1 until setDimensions has run.
     */
    public int getListImageSize() {
        return listImageSize;
    }

    public int getGridImageSize() {
        return gridImageSize;
    }

    public int getVideoArtWidth() {
        return videoArtWidth;
    }

    public int getDetailImageSize() {
        return detailImageSize;
    }
}
