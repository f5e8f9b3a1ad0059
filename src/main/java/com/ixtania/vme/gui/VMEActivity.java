/*
 * Launch screen of the app. onCreate shows an animated splash, then a background thread waits one
 * second, reads the notification extras and calls createUi. createUi configures global settings,
 * starts initialization, checks the SIM and then the developer setting and network before startApp
 * builds the StartUpController. The permissionPending flag is shared by these steps: it is set in
 * onCreate and when the developer-settings dialog appears, and cleared when startApp runs or the
 * not-supported dialog is shown. Each resume after the first reruns the checks, and the public
 * methods move on to the home, help, login or update screens.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.facebook.AppEventsLogger;
import com.ixtania.vme.AppConfig;
import com.ixtania.vme.AppInitializer;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.cmservices.NowPlayingConnection;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.download.HttpCommunication;
import com.ixtania.vme.gui.controller.MatController;
import com.ixtania.vme.gui.controller.StartUpController;
import com.ixtania.vme.gui.utils.DevSettingsCallback;
import com.ixtania.vme.gui.utils.DevSettingsHelper;
import com.ixtania.vme.gui.utils.TelephonyInfo;
import com.ixtania.vme.gui.utils.ToastHelper;
import com.ixtania.vme.log.LogHub;
import com.ixtania.vme.notification.NotificationCache;

import java.io.File;

/**
 * GUI entry point.
 */
public class VMEActivity extends SCTActivity implements EventListener, DevSettingsCallback {

    /**
     * Set in onCreate. Used by the preload thread, the MSISDN toasts, openUrl and the
     * update-dialog runnable, so those code paths expect onCreate to have run first.
     */
    static Activity currentActivity;
    ProgressDialog progressDialog;
    ErrorDialog messageDialog;
    private AlertDialog alertDialog;
    StartUpController controller = null;
    private RelativeLayout splashBackground = null;

    /**
     * Lets onResume skip its checks on the first resume, because createUi already runs them from
     * the onCreate thread.
     */
    private boolean justCreated = false;
    /**
     * Read from the launch intent's "id" extra. It stays 0 when the extra or the extras bundle is
     * missing, and 0 means no notification for startApp.
     */
    long notificationId = 0;
    long notificationActionId;
    int notificationClickedId;
    private int retryCount = 0;
    private String greeting = "Hello";
    private String url;
    private String path, albumName, songName;
    /**
     * Gates startApp inside checkPermissionsAndProceed, so the app starts once per pending state
     * instead of on every resume.
     */
    private boolean permissionPending = false;

    /**
     * The file is resolved against the external storage root. Any exception is swallowed so that a
     * storage failure cannot abort the startup thread.
     */
    private void deleteExternalFile(String edFileName) {
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + edFileName;
            File file = new File(path);
            if (file.exists())
                file.delete();
        } catch (Exception ee) {
        }
    }

    /**
     * When not supported, shows the relative message and terminates the application.
     */
    final void showNotSupportedDialog(boolean isNosim) {
        // Clearing the flag also keeps a later onResume from starting the app behind the dialog.
        permissionPending = false; // Since we have shown dialog, we don't have to call startApp()
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_layout, null);
        TextView messageText = (TextView) dialogView.findViewById(R.id.tv_message);

        // isNosim is true when the phone-type check passed but neither SIM slot has an IMSI. It is
        // false when the phone-type check itself failed.
        if (isNosim) {
            messageText.setText(R.string.msg_app_not_supported_no_sim);
        } else {
            messageText.setText(R.string.msg_app_not_supported_no_sim_slot);
        }

        Button button = (Button) dialogView.findViewById(R.id.btn_ok);

        // The dialog is built and shown only if the inflated layout contains the OK button.
        if (button != null) {
            builder.setView(dialogView);
            builder.setCancelable(false);

            // show returns the dialog, and the click listener needs that reference to dismiss it.
            // Because the dialog cannot be cancelled, this button is the only way out, and it ends
            // the process.
            final AlertDialog dialog = builder.show();
            button.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    exitApp();
                }
            });
        }
    }

    /**
     * Runs on the background thread started in onCreate. Global settings are configured before the
     * initializer runs, and exceptions from any step are only logged.
     */
    final void createUi() {
        try {
            configureGlobalData();

            final AppInitializer appInitializer = AppInitializer.getInstance();
            appInitializer.initialize(GlobalApplicationData.getAppContext());

            // Preloading runs on its own thread, so the device and permission checks below do not
            // wait for it.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    appInitializer.preload(VMEActivity.currentActivity);
                }
            };

            thread.start();

            if (checkDeviceReady()) {
                checkPermissionsAndProceed();
            }
        }  catch ( Exception e ) {
            LogHub.logInfo( "VMEActivity", "VMEActivity._createUi() " + e.toString());
        }
    }

    /**
     * For confirming proper setup and if supported then call for server communication
     */
    final void startApp() {
        permissionPending = false;
        runOnUiThread(new Runnable() {
            public void run() {

            }
        });

        // The controller created here is closed in onDestroy. Reaching this line more than once
        // replaces the previous reference.
        controller = new StartUpController(this);
        Core.getInstance();
        // A nonzero id means the activity was opened from a notification carrying the "id" extra.
        // The id is then recorded as the notification cache's last update.
        if (notificationId!=0)
        {
            Core.getCurrentInstance().setStartupFlag(true);
            NotificationCache.getInstance().setLastUpdated(notificationId);
        }
    }

    /**
     * Assigns properties to global application data instance.
     */
    private void configureGlobalData() {
        // Boolean.parseBoolean returns true only for "true", in any letter case, so any other
        // resource value leaves offline mode off.
        boolean isOfflineMode = Boolean.parseBoolean(getResources().getString(R.string.devMode));
        GlobalApplicationData.getSettings().setOfflineMode(isOfflineMode);
        GlobalApplicationData.getSettings().setLimitedMode(ServerConfig.isTest);
    }

    final void openHomeScreen() {
        boolean isFirstRun = GlobalApplicationData.getSettings().isFirstRun();
        Core core = Core.getCurrentInstance();
        // On the first run the core is enabled, the first-run mark is saved, and the help screen
        // replaces this one. On later runs the home screen opens only while core.enabled is false;
        // otherwise this method does nothing.
        if (isFirstRun) {
            core.enabled = true;
            GlobalApplicationData.getSettings().markFirstRunDone();
            openHelpScreen();
        } else if (!core.enabled) {

            Intent home = new Intent(this, VMENewHomeBaseActivity.class);
            home.putExtra("path", path);
            home.putExtra("albunName", albumName);
            home.putExtra("songName", songName);
            startActivity(home);
            finish();
        }
    }

    /**
     * Show the screen describing the main functionality of the application.
     */
    private void openHelpScreen() {
        // Go to "how to use this app page."
        startActivity(new Intent(this, VMEHelpScreen.class));
        finish();
    }

    /**
     * Shows a dialog allowing user to manually enter MSISDN if such method of authentication is selected.
     */
    final void showMsisdnInputDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The fallback number comes from a string resource. The Accept button stores this value
        // without any length check.
        final String defaults = GlobalApplicationData.getAppContext().getResources().getString(R.string.defaultMsisdn);

        alert.setTitle("Phone number");
        alert.setMessage("Please, enter valid Acme phone number. Pressing 'Accept' will accept " + defaults + " as phone number and proceed.");
        alert.setCancelable(false);

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setSingleLine();
        // The 12-character limit matches the exact-length check in CustomListener, so any shorter
        // input is rejected there.
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
        alert.setView(input);

        // The empty handler is needed to create the positive button. Its behaviour is replaced
        // after show, so invalid input does not close the dialog.
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.setNegativeButton("Accept", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The default string is parsed as a Long and stored before the app starts.
                Long l = Long.parseLong(defaults);
                GlobalApplicationData.getSettings().setMsisdn(l);
                LogHub.logInfo( "VMEActivity", "showMsisdnInputDialog() MSISDN within application accpted");
                startApp();
            }
        });

        AlertDialog dialog = alert.create();
        dialog.show();

        // getButton returns the button only after show, so this must come after dialog.show().
        Button theButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        theButton.setOnClickListener(new CustomListener(dialog, input));
    }

    /**
     * Validates the typed number on OK. Exactly 12 characters are required. For example,
     * "123456789012" passes the check, is parsed to a long (12 digits fit easily), and is stored
     * before the dialog closes and startApp runs. Wrong lengths and parse failures both produce a
     * toast and leave the dialog open.
     */
    class CustomListener implements View.OnClickListener {
        private final AlertDialog dialog;
        EditText input;

        public CustomListener(AlertDialog dialog, EditText input) {
            this.dialog = dialog;
            this.input = input;
        }

        @Override
        public void onClick(View v) {
            String len = input.getText().toString();
            try {
                if (len.length() != 12) {
                    ToastHelper.showToast("Invalid Phone number", VMEActivity.currentActivity);
                } else {
                    Long l = Long.parseLong(len);
                    GlobalApplicationData.getSettings().setMsisdn(l);
                    LogHub.logInfo( "VMEActivity", "showMsisdnInputDialog() Entered phone number=" + l);
                    dialog.dismiss();
                    startApp();
                }
            } catch (Exception e) {
                ToastHelper.showToast("Invalid Phone number", VMEActivity.currentActivity);
                LogHub.logInfo( "VMEActivity", "showMsisdnInputDialog() on OK Click Exception");
                e.printStackTrace();
            }
        }
    }

    final void showNetworkErrorDialog() {
        // The dialog is kept in messageDialog, which onEvent closes before acting on the event
        // mask.
        messageDialog = new ErrorDialog(2, this, "Network Error", "Dear user, you need to switch off your wifi and turn on your Acme mobile data network in order to use the app", 2);
    }

    private void handleSimChange() {
        DevSettingsHelper.openSettings(this);
    }

    /**
     * A showing alertDialog is dismissed before finishing. System.exit then ends the whole
     * process, not only this activity.
     */
    final void exitApp() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        VMEActivity.this.finish();
        System.exit(0);
    }

    /**
     * Checks the developer settings and the network state before starting the application.
     */
    private void checkPermissionsAndProceed() {
        // When this developer option is on, the dialog lets the user open developer settings
        // (onConfirm) or quit (onCancel). permissionPending stays true, so the next resume reruns
        // this check and can start the app.
        boolean isSet = DevSettingsHelper.isAlwaysFinishActivities(this);

        if (isSet) {
            runOnUiThread(new Runnable() {
                public void run() {
                    DevSettingsHelper.showDevSettingsDialog(VMEActivity.this, VMEActivity.this);
                }
            });
            permissionPending = true;
        } else {
            DatabaseManager dbManager = GlobalApplicationData.getSettings();

            // check if offline mode is selected and MSISDN should be manually provided by user.
            if (dbManager.isOfflineMode() && dbManager.getMsisdn() == -1) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        VMEActivity.this.showMsisdnInputDialog();
                    }
                });
            } else if (!dbManager.isOfflineMode() && HttpCommunication.isWifiConnected() && !HttpCommunication.isOfflineMode()) {                
                runOnUiThread(new Runnable() {
                    public void run() {
                        VMEActivity.this.showNetworkErrorDialog();
                    }
                });
            } else if (permissionPending) {
                // Start application only when dialog is shown because of permission and then permission is allowed.
                permissionPending = false;
                    startApp();				
                
            }
        }
    }

    /**
     * Checks whether the device supports the application.
     * @return true if it supports and false otherwise.
     */
    private boolean checkDeviceReady(){
	    // The result starts as true and becomes false only when a not-supported dialog is queued.
	    // Any exception from the telephony queries leaves the device treated as ready. Dialogs go
	    // through runOnUiThread because the first call comes from the background thread.
	    boolean flag = true;
        try {
            boolean isCDMA = TelephonyInfo.getInstance(this).hasPhoneType();

            if (isCDMA) {
                String imsiSIM1 = TelephonyInfo.getInstance(this).getImsiSlotZero();
                String imsiSIM2 = TelephonyInfo.getInstance(this).getImsiSlotOne();

                // Null and empty IMSIs count the same. The device is rejected only when both slots
                // lack one.
                if ((imsiSIM1 == null || imsiSIM1.equals("")) && (imsiSIM2 == null || imsiSIM2.equals(""))) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showNotSupportedDialog(true);
                        }
                    });
                	flag = false;
                }
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showNotSupportedDialog(false);
                    }
                });
                flag = false;
            }

        } catch (Exception e) {
        	flag = true;
        }
        return flag;
    }
    
    /**
     * Opens the the URL lead to the update of the application.
     */
    final void openUrl() {
        // url is assigned by hideProgressAndShowHome from the update information before the update
        // dialog can lead here.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        VMEActivity.currentActivity.startActivity(intent);
    }

    /**
     * Initializes tracking service.
     */
    final void initTracker() {
        // The result is only logged. Startup continues whether or not getInstance returned an
        // instance.
        com.ixtania.vme.gui.controller.MatController mat = com.ixtania.vme.gui.controller.MatController.getInstance(this);
        if (mat != null) {
            LogHub.logInfo( "VMEActivity", "MAT initialization successful");
        } else {
            LogHub.logInfo( "VMEActivity", "MAT initialization failed");
        }
    }

    @Override
    public int onEvent(int mask, Object param) {
        // messageDialog must already be set by one of the dialogs above, because it is closed
        // before the mask is handled.
        messageDialog.close2();

        switch (mask) {
        case 151:
            // Mask 151 opens the settings screen only in production builds while on Wi-Fi. Mask
            // 152 exits, and every mask returns 2.
            if (ServerConfig.isProduction && HttpCommunication.isWifiConnected()) {
                handleSimChange();
            }
            break;
        case 152:
            exitApp();

            break;
        default:
            break;

        }
        return 2;
    }

    public void finishApp() {
        finish();
        System.exit(0);
    }

    public void openLogin(boolean isSubScribed) {
        Intent home = new Intent(this, VMELoginPageActivity.class);
        home.putExtra("subscription", isSubScribed);
        startActivity(home);
        finish();
    }

    /**
     * Without a subscription this goes straight to the home flow. Otherwise checkAppUpdate's array
     * is read as url, update type and status. A null or empty array, or an empty url, also leads
     * home. Any exception, including an array with fewer than three entries, falls through to the
     * catch and still opens home.
     */
    public void hideProgressAndShowHome() {
        NowPlayingConnection.getInstance(getApplicationContext());
        try {
            if (!ServerConfig.isSubscribed) {
                openHomeScreen();
            } else {
                String[] updateInfo = Core.getInstance().checkAppUpdate();
                if ( updateInfo == null || updateInfo.length == 0 ) {
                    openHomeScreen();
                } else {
                    url = updateInfo[0];
                    final String updateType = updateInfo[1];
                    final String status = updateInfo[2];
                    if (url == null || url.equals("")) {
                        openHomeScreen();
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The type is compared ignoring case. For example, "Mandatory"
                                // gives flag 1 with the mandatory text, and any other type gives
                                // flag 2 with the normal update text.
                                boolean isUpgrade = updateType.equalsIgnoreCase("mandatory");
                                int flag = 2;
                                String updateText = currentActivity.getString(R.string.app_update_text);

                                if (isUpgrade) {
                                    updateText = currentActivity.getString(R.string.app_mandatory_update_text);
                                    flag = 1;
                                }

                                final Object[] args = {currentActivity.getString(R.string.app_update_header), updateText, "" + flag};
                                String error = currentActivity.getString(R.string.app_update_header);

                                // The listener is told whether the update is mandatory. The dialog
                                // gets both the flag and the server status.
                                UpdateDialogEventListener listener = new UpdateDialogEventListener(VMEActivity.this, isUpgrade);
                                messageDialog = new ErrorDialog(10, listener, error, updateText, flag, status);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
        	openHomeScreen();
            LogHub.logInfo("StartUp" , "VMEActivity.hideProgressAndShowHome() Exception : " + e);
            if (AppConfig.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfirm() {
        // Callback from the developer-settings dialog. It opens the system developer settings so
        // the option can be changed; on return, onResume runs the checks again.
        DevSettingsHelper.openDevSettings(this);
    }

    @Override
    public void onCancel() {
        // Cancelling the developer-settings dialog ends the process immediately.
        System.exit(0);
    }

    @Override
    public void onBackPressed() {
        // The models are cleared only when a Core instance already exists. Backing out before
        // startApp skips this step.
        if (Core.getCurrentInstance() != null) {
            Core.getCurrentInstance().clearAllModels();
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash animation starts on the UI thread. Setting both flags here makes the first
        // checkPermissionsAndProceed start the app and keeps onResume from repeating the checks.
        super.onCreate(savedInstanceState);
        LogHub.logInfo( "VMEActivity", "enter in App");
        setContentView(R.layout.splash);
        splashBackground = (RelativeLayout) findViewById(R.id.rl_splash_background);
        splashBackground.setBackgroundColor(getResources().getColor(R.color.splash_screen_red));
        ImageView progressBar = (ImageView) findViewById(R.id.pb_splash);
        AnimationDrawable frameAnimation = (AnimationDrawable) progressBar.getBackground();
        frameAnimation.start();
        justCreated = true;
        permissionPending = true;
        currentActivity = this;

        new Thread(new Runnable() {
            public void run() {
                try {
                    // A one-second pause before startup work. If the sleep is interrupted, only
                    // the stack trace is printed and startup continues.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // On the first run, leftover log files in external storage are removed before the
                // app starts.
                if (GlobalApplicationData.getSettings().isFirstRun()) {
                    deleteExternalFile("VMlogs.txt");
                    deleteExternalFile("CMlogs.txt");
                }
                
                try {
                    // With no extras bundle, the exception is swallowed and all three notification
                    // fields keep their defaults of zero.
                    Bundle extras = getIntent().getExtras();
                     notificationId = extras.getLong("id");
                     
                     notificationActionId = extras.getLong("NOTIFICATION_ACTION_ID");
                     notificationClickedId = extras.getInt("NOTIFICATION_CLICKED_ID");

                } 
                catch (Exception e) {
                }
                createUi();
                initTracker();
            }
        }).start();
    }

    
    @Override
    protected void onDestroy() {
        // Any showing progress dialog is dismissed and the controller is closed before the
        // activity is torn down.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (controller != null) {
            controller.close();
        }

        if (splashBackground != null) {
            // Replacing the splash background with a blank drawable releases the splash image.
            splashBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank));
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A MAT session is measured on every resume, including the first one.
        MatController.getInstance(this);
        MatController.measureSession();

        // On the first resume the checks are already run from createUi()
        if (justCreated) {
            justCreated = false;
        } else {
            // Resuming after the first time (for example, back from developer settings) reruns
            // both checks, so a change the user made elsewhere is picked up.
            if ( checkDeviceReady() )
                checkPermissionsAndProceed();
        }
        
        try {
        	// Failures of the Facebook app activation are ignored so that they cannot break the
        	// resume.
        	AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        } catch (Exception e) {
        }
        
    }
}
