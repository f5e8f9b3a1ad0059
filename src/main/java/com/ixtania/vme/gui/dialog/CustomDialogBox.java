package com.ixtania.vme.gui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elveto.playanywhere.util.MusicQualityController;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.download.ReleaseNotesFetcher;
import com.ixtania.vme.gui.VMEMyAccountBaseActivity;
import com.ixtania.vme.gui.utils.CustomTextView;
import com.ixtania.vme.gui.utils.ToastHelper;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;
import java.util.Vector;

/**
 * This class is based on custom dialog box
 *
 */
public class CustomDialogBox extends Dialog implements
        DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, EventListener {

    /**
     * Context the dialog was built with; show, handleEvent and the toasts in onClick cast it to
     * Activity, so only an Activity context lets the dialog appear, post work to the UI thread and
     * show toasts.
     */
    Context context = null;
    /**
     * Caller's listener; when non-null it receives the OK, cancel and back clicks, the upsell rows
     * and every context menu item. When null, OK, cancel and back go to onClick here and
     * setupContextMenu wires nothing.
     */
    private View.OnClickListener clickListener = null;
    /**
     * When true, onClick ends by dismissing the dialog. findViews clears it for type 31, for type
     * 32 and type 34 with buttonMode 1, so those dialogs close only through their own branches,
     * and the type 2 and 3 OK checks set it again on each click.
     */
    private boolean dismissOnClick = true;

    /**
     * variables related to CustomDialogBox Object.
     */
    private int dialogType;

    /**
     * Views for the standard dialog body, looked up once by findViews; updateViews later turns the
     * ones a type needs visible.
     */
    private ImageView deleteImage;
    private ImageView closeButton;
    private TextView titleView;
    private TextView messageView;
    private TextView subtitleView;
    private TextView questionView;
    private EditText playlistNameInput;
    private LinearLayout cancelLayout;
    private LinearLayout okLayout;
    private LinearLayout addToPlaylistContainer;
    private LinearLayout backLayout;
    private Spinner spinner;

    RelativeLayout contextMenuTitleBar;

    /**
     * Context menu icon buttons and their rows further down are assigned only by setupContextMenu,
     * and only for items it reveals, so each stays null when its item is off or when there is no
     * caller listener.
     */
    private ImageButton playButton;
    private ImageButton addToQueueButton;
    private ImageButton addToPlaylistButton;
    private ImageButton shareButton;
    private ImageButton facebookButton;
    private ImageButton twitterButton;
    private ImageButton callerTuneButton;
    private ImageButton shareSmsButton;
    private ImageButton favouritesButton;
    private ImageButton downloadButton;
    private ImageButton downloadVideoButton;
    private ImageButton editPlaylistButton;
    private ImageButton deletePlaylistButton;

    private RelativeLayout playNowLayout;
    private RelativeLayout addToQueueLayout;
    private RelativeLayout addToPlaylistLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout facebookLayout;
    private RelativeLayout twitterLayout;
    private RelativeLayout callerTuneLayout;
    private RelativeLayout shareSmsLayout;
    private RelativeLayout favouritesLayout;
    private RelativeLayout downloadLayout;
    private RelativeLayout downloadVideoLayout;
    private RelativeLayout editPlaylistLayout;
    private RelativeLayout deletePlaylistLayout;

    /**
     * buttonMode is read from args[2] for types 13, 25, 26, 27, 31 and 33 and fixed at 1 or 2 for
     * types 28, 29, 30, 32 and 34; findViews and applyTypeSettings compare it, together with
     * dialogType, with 1 and 2 to relabel or hide buttons.
     */
    private int buttonMode;

    /**
     * Visibility flags set by applyTypeSettings and read once by updateViews; a false flag leaves
     * its view at whatever visibility the layout gives it, since nothing here hides a view from
     * these flags.
     */
    private boolean showImage;
    private boolean showTitle;
    private boolean showMessage;
    private boolean showQuestion;
    private boolean showHint;
    private boolean showSubtitle;
    private boolean showButtonBar;
    private boolean showOkButton;
    private boolean showSpinner;
    private boolean showBackButton;

    /**
     * Texts taken from args by a constructor or by applyTypeSettings and pushed into views by
     * findViews or updateViews.
     */
    private String titleText;
    private String messageText;
    private String hintText;
    private ArrayList<String> spinnerItems;
    private String questionText;
    private String subtitleText;

    /**
     * Second plan's name and message for type 30; type 31 also stores args[3] in planTwoName.
     */
    private String planTwoName;
    private String planTwoMessage;

    /**
     * args[3] for type 31; when non-null, findViews shows the release-notes link, and onClick
     * starts a fetch for that link only while it is non-null.
     */
    private String releaseNotes;

    /**
     * Drawable that updateViews puts into the header image; only the second constructor sets it,
     * so with the first constructor setImageDrawable receives null and the image view stays empty.
     */
    private Drawable headerImage;

    /**
     * isLongPress switches the dialog to the context menu layout; each constructor and
     * applyTypeSettings set at most one of the other flags per dialog, and that one decides which
     * items setMenuFlags turns on.
     */
    private boolean isLongPress;
    private boolean longPressTrack;
    private boolean longPressArtist;
    private boolean longPressAlbum;
    private boolean longPressPlaylistEdit;
    private boolean longPressVideo;
    private boolean longPressVideoAlt;
    private boolean longPressNoPlay;

    /**
     * menuIndex matters only for type 15, where 0 hides the caller tune item; menuDisabled comes
     * from args[1] and makes updateViews strip and disable the favourites item.
     */
    private int menuIndex;
    private boolean menuDisabled;

    /**
     * Context menu items to show, all false until setMenuFlags sets them from the long-press kind;
     * setupContextMenu and setButtonsEnabled read them.
     */
    private boolean showPlayNow = false;
    private boolean showAddToQueue = false;
    private boolean showEditPlaylist = false;
    private boolean showDeletePlaylist = false;
    private boolean showAddToPlaylist = false;
    private boolean showFavourites = false;
    private boolean showDownload = false;
    private boolean showShare = false;
    private boolean showFacebook = false;
    private boolean showTwitter = false;
    private boolean showShareSms = false;
    private boolean showCallerTune = false;

    /**
     * constructor
     *
     * @param context
     * @param args
     * @param type
     * @param listener
     * @param dismissListener
     */
    public CustomDialogBox(Context context, Object[] args, int type,
                           View.OnClickListener listener,
                           DialogInterface.OnDismissListener dismissListener) {
        // Builds the whole dialog before returning, window setup, type fields, view wiring and
        // visibility, so a caller only needs show(). args holds positional values whose meaning
        // depends on type; a missing or mistyped entry read in this constructor throws out of it,
        // while the same in applyTypeSettings is caught and printed.
        super(context);
        // A non-Activity context is only logged here; show() later refuses to display such a
        // dialog.
        if (!(context instanceof Activity)) {
            LogHub.logDebug("VM",
                    "CustomDialogBox.CustomDialogBox(): context is not an activity");
        }

        // Only type 26 listens for network events; onCancel and the dismiss listener remove the
        // listener again.
        if (type == 26) {
            registerNetworkListener();
        }

        this.context = context;
        clickListener = listener;

        // The dialog is its own cancel listener, so any cancel removes the network listener.
        this.setOnCancelListener(this);

        // Must be set up here so that every dismissal, with or without a caller's listener, also
        // unregisters from notifier 4.
        setDismissListener(dismissListener);

        // Back key and outside touches no longer cancel on their own; onKeyDown decides which
        // types close on back.
        this.setCancelable(false);

        // requestWindowFeature has to run before setContentView, after which it would throw; the
        // try keeps a failure here from stopping construction.
        try {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.setContentView(R.layout.custom_dialog);

        // Black at alpha 200 of 255, about 78 percent opaque, dims everything behind the dialog
        // content.
        ColorDrawable cd = new ColorDrawable(Color.BLACK);
        cd.setAlpha(200);
        this.getWindow().setBackgroundDrawable(cd);

        // change the dialog window width to match parent
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // Height is matched as well, so the dimmed window covers the whole screen, not just a
        // full-width strip.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(params);

        // set dialog type
        setDialogType(type);

        // For these types args is (message, question, buttonMode); toString plus parseInt accepts
        // either an Integer 2 or the string "2", and a non-numeric value throws
        // NumberFormatException. applyTypeSettings reads args[0] and args[1] again as title and
        // message, so args {"A", "B", 2} ends with title "A", message "B" and buttonMode 2.
        if (type == 13 || type == 25
                || type == 26
                || type == 27) {
            messageText = (String) args[0];
            questionText = (String) args[1];
            buttonMode = Integer.parseInt(args[2].toString());
        }

        // Type 28 is a single-message dialog whose buttonMode is fixed at 2.
        if (type == 28) {
            messageText = (String) args[0];
            buttonMode = 2;
        }

        // Types 29 and 30 need messageText and subtitleText before findViews, which writes them
        // into the upsell plan rows rather than into the message and subtitle views.
        if (type == 29) {
            titleText = (String) args[0];
            messageText = (String) args[1];
            subtitleText = (String) args[2];
            buttonMode = 1;
        }

        // Type 30 also carries the second plan's name and message, shown in the second plan row.
        if (type == 30) {
            titleText = (String) args[0];
            messageText = (String) args[1];
            subtitleText = (String) args[2];
            planTwoName = (String) args[3];
            planTwoMessage = (String) args[4];
            buttonMode = 1;
        }

        // Type 31 args is (message, question, buttonMode, releaseNotes); releaseNotes must be
        // stored here because findViews decides from it whether to show the release-notes link.
        if (type == 31) {
            messageText = (String) args[0];
            questionText = (String) args[1];
            buttonMode = Integer.parseInt(args[2].toString());
            releaseNotes = (String) args[3];
        }

        // Type 32 has buttonMode 1 fixed so that findViews applies its OK label, left-aligned
        // padded message and cleared dismissOnClick.
        if (type == 32) {
            messageText = (String) args[0];
            questionText = (String) args[1];
            buttonMode = 1;
        }

        // Type 34 needs buttonMode 1 before findViews, which only builds the music quality picker
        // for that mode.
        if (type == 34) {
            messageText = (String) args[0];
            buttonMode = 1;
        }

        // long press context menus
        if (type == 15
                || type == 16
                || type == 19
                || type == 20
                || type == 21
                || type == 22
                || type == 24) {
            // Long-press flags must be set before findViews, because findViews calls setMenuFlags
            // and setupContextMenu from them; applyTypeSettings sets the same flags again
            // afterwards.
            isLongPress = true;

            if (type == 15) {
                longPressTrack = true;
                titleText = (String) args[0];
                // Type 15 args is (title, menuDisabled, menuIndex); the casts need a Boolean and
                // an Integer and throw ClassCastException out of the constructor otherwise.
                menuDisabled = (Boolean) args[1];
                menuIndex = (Integer) args[2];
            } else if (type == 16) {
                longPressArtist = true;
            } else if (type == 19) {
                longPressAlbum = true;
            } else if (type == 20) {
                longPressPlaylistEdit = true;
            } else if (type == 21) {
                longPressVideo = true;
            } else if (type == 22) {
                longPressVideoAlt = true;
            } else if (type == 24) {
                longPressNoPlay = true;
            }
        }
        // findViews must run first: it relabels buttons from the fields set above, and
        // applyTypeSettings ends in updateViews, which uses the views findViews located.
        findViews();
        applyTypeSettings(type, args);
    }

    /**
     * method to setup custom dialog.
     *
     * @param context
     * @param args
     * @param type
     * @param listener
     * @param dismissListener
     * @param drawable
     */
    public CustomDialogBox(Context context, Object[] args, int type,
                           View.OnClickListener listener,
                           DialogInterface.OnDismissListener dismissListener, Drawable drawable) {
        // Same sequence as the first constructor, plus a header drawable for the image view and
        // support for type 33, whose args are (message, question, buttonMode).
        super(context);

        if (!(context instanceof Activity)) {
            LogHub.logDebug("VM",
                    "CustomDialogBox.CustomDialogBox(): context is not an activity");
        }

        if (type == 26) {
            registerNetworkListener();
        }

        this.context = context;
        clickListener = listener;
        // Stored before applyTypeSettings so that updateViews can place it into the header image.
        headerImage = drawable;

        this.setOnCancelListener(this);

        setDismissListener(dismissListener);

        this.setCancelable(false);

        try {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.setContentView(R.layout.custom_dialog);

        ColorDrawable cd = new ColorDrawable(Color.BLACK);
        cd.setAlpha(200);
        this.getWindow().setBackgroundDrawable(cd);

        // change the dialog window width to match parent
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(params);

        // set dialog type
        setDialogType(type);

        if (type == 13 || type == 25 ||
                type == 26 ||
                type == 27) {
            messageText = (String) args[0];
            questionText = (String) args[1];
            buttonMode = Integer.parseInt(args[2].toString());
        }

        // Type 33 is handled only in this constructor; with buttonMode 1 findViews labels the
        // cancel button as a settings button and updateViews turns part of the message into a
        // settings link.
        if (type == 33) {
            messageText = (String) args[0];
            questionText = (String) args[1];
            buttonMode = Integer.parseInt(args[2].toString());
        }

        if (type == 28) {
            messageText = (String) args[0];
            buttonMode = 2;
        }

        if (type == 29) {
            titleText = (String) args[0];
            messageText = (String) args[1];
            subtitleText = (String) args[2];
            buttonMode = 1;
        }

        if (type == 30) {
            titleText = (String) args[0];
            messageText = (String) args[1];
            subtitleText = (String) args[2];
            planTwoName = (String) args[3];
            planTwoMessage = (String) args[4];
            buttonMode = 1;
        }

        if (type == 31) {
            messageText = (String) args[0];
            questionText = (String) args[1];
            buttonMode = Integer.parseInt(args[2].toString());
            releaseNotes = (String) args[3];
        }

        if (type == 32) {
            messageText = (String) args[0];
            questionText = (String) args[1];
            buttonMode = 1;
        }

        // Only buttonMode is set for type 34 here; the title is read by applyTypeSettings, and the
        // message view is hidden by findViews.
        if (type == 34) {
            buttonMode = 1;
        }

        // long press context menus
        if (type == 15
                || type == 16
                || type == 19
                || type == 20
                || type == 21
                || type == 22
                || type == 24) {
            isLongPress = true;

            if (type == 15) {
                longPressTrack = true;
                // Only menuIndex is read here because setMenuFlags needs it inside findViews; the
                // title and menuDisabled arrive later through applyTypeSettings, which still runs
                // before updateViews reads them.
                menuIndex = (Integer) args[2];
            } else if (type == 16) {
                longPressArtist = true;
            } else if (type == 19) {
                longPressAlbum = true;
            } else if (type == 20) {
                longPressPlaylistEdit = true;
            } else if (type == 21) {
                longPressVideo = true;
            } else if (type == 22) {
                longPressVideoAlt = true;
            } else if (type == 24) {
                longPressNoPlay = true;
            }
        }
        // Same order as the first constructor: findViews uses the fields set above, then
        // applyTypeSettings fills the remaining texts and shows the views.
        findViews();
        applyTypeSettings(type, args);
    }

    /**
     * Styles a radio label as a large white first line and a smaller light grey rest, split at the
     * first newline, with the second span pair starting at the newline itself. For "Line one\nline
     * two" the index is 8, so characters 0 to 8 get 1.2x white and 8 to 17 get 0.8x light grey;
     * without a newline the whole text is 1.2x white. A null message throws on indexOf.
     */
    private SpannableString formatTitle(String message) {
        SpannableString spannableString;
        int index = message.indexOf("\n");

        spannableString = new SpannableString(message);
        if (index >= 0) {
            spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, index, 0);
            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, index, 0);
            spannableString.setSpan(new RelativeSizeSpan(0.8f), index, message.length(), 0);
            spannableString.setSpan(new ForegroundColorSpan(Color.LTGRAY), index, message.length(), 0);
        } else {
            spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, message.length(), 0);
            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, message.length(), 0);
        }

        return spannableString;
    }

    /**
     * Sets show flags and texts per type from args, then always calls updateViews. A short args
     * array or a wrong element type stops a case midway; the exception is printed, flags set
     * earlier in that case stay on, and updateViews may then show views without text. Types not
     * listed, such as 1, 6, 8 or 14, fall to default and set nothing here.
     */
    private void applyTypeSettings(int type, Object[] args) {
        try {
            switch (type) {
                // Playlist-name prompt: the hint goes into the name field, and onClick keeps the
                // dialog open until a non-empty name is entered.
                case 2:
                    showImage = true;
                    showTitle = true;
                    showMessage = true;
                    showHint = true;
                    showButtonBar = true;
                    showOkButton = true;
                    titleText = (String) args[0];
                    messageText = (String) args[1];
                    hintText = (String) args[2];
                    break;

                // Like type 2 plus a spinner; args[3] supplies the items that updateViews hands to
                // the spinner adapter.
                case 3:
                    showImage = true;
                    showTitle = true;
                    showMessage = true;
                    showHint = true;
                    showButtonBar = true;
                    showOkButton = true;
                    showSpinner = true;

                    titleText = (String) args[0];
                    messageText = (String) args[1];
                    hintText = (String) args[2];
                    spinnerItems = (ArrayList<String>) args[3];
                    break;

                case 4:
                    showTitle = true;
                    showImage = true;
                    showQuestion = true;
                    showButtonBar = true;
                    showOkButton = true;

                    titleText = (String) args[0];
                    questionText = (String) args[1];
                    break;

                case 5:
                    showTitle = true;
                    showImage = true;
                    showMessage = true;
                    showQuestion = true;
                    showButtonBar = true;
                    showOkButton = true;

                    titleText = (String) args[0];
                    messageText = (String) args[1];
                    questionText = (String) args[2];
                    break;

                // messageText comes from args[0]; no OK flag is set, so updateViews only makes the
                // cancel side of the button bar visible.
                case 7:
                    showImage = true;
                    showMessage = true;
                    showQuestion = true;
                    showButtonBar = true;
                    messageText = (String) args[0];
                    break;

                case 9:
                    showImage = true;
                    showMessage = true;
                    showQuestion = true;
                    showButtonBar = true;
                    showOkButton = true;
                    messageText = (String) args[0];
                    questionText = (String) args[1];
                    break;

                // The only case that accepts a null args array or a one-element array; with null
                // both texts stay null, with one element only the title is set. No button bar flag
                // is set, so only the OK layout is made visible.
                case 10:
                    showTitle = true;
                    showImage = true;
                    showMessage = true;
                    showOkButton = true;
                    if(args != null){
                        titleText = (String) args[0];
                        if (args.length > 1) {
                            messageText = (String) args[1];
                        }
                    }

                    break;

                case 11:
                    showImage = true;
                    showMessage = true;
                    showQuestion = true;
                    showButtonBar = true;
                    showOkButton = true;

                    messageText = (String) args[0];
                    questionText = (String) args[1];
                    break;

                case 12:
                    showImage = true;
                    showMessage = true;
                    showOkButton = true;

                    messageText = (String) args[0];
                    break;

                // buttonMode 1 hides the OK button, leaving the cancel button alone; findViews
                // relabels that button OK for types 13 and 25, and in onClick it still raises
                // event 152.
                case 13:
                case 25:
                case 26:
                case 27:
                    showTitle = true;
                    showMessage = true;
                    showButtonBar = true;

                    showOkButton = true;
                    showImage = true;

                    titleText = (String) args[0];
                    messageText = (String) args[1];

                    if (buttonMode == 1) {
                        showOkButton = false;
                    }
                    break;

                // Long-press cases repeat the constructor's flags; what they add here is titleText
                // and menuDisabled, which showLongPressMenu and updateViews read right after this
                // switch.
                case 15:
                    isLongPress = true;
                    longPressTrack = true;

                    titleText = (String) args[0];
                    menuDisabled = (Boolean) args[1];
                    menuIndex = (Integer) args[2];
                    break;

                case 16:
                    isLongPress = true;
                    longPressArtist = true;

                    titleText = (String) args[0];
                    menuDisabled = (Boolean) args[1];
                    break;

                case 17:
                    showTitle = true;
                    showImage = true;
                    showQuestion = true;
                    showButtonBar = true;
                    showOkButton = true;

                    titleText = (String) args[0];
                    questionText = (String) args[1];
                    break;

                case 18:
                    showImage = true;
                    showMessage = true;
                    showButtonBar = true;
                    showOkButton = true;
                    messageText = (String) args[0];
                    break;

                case 19:
                    isLongPress = true;
                    longPressAlbum = true;

                    titleText = (String) args[0];
                    menuDisabled = (Boolean) args[1];
                    break;

                case 20:
                    isLongPress = true;
                    longPressPlaylistEdit = true;

                    titleText = (String) args[0];
                    menuDisabled = (Boolean) args[1];
                    break;

                case 21:
                    isLongPress = true;
                    longPressVideo = true;

                    titleText = (String) args[0];
                    menuDisabled = (Boolean) args[1];
                    break;

                case 22:
                    isLongPress = true;
                    longPressVideoAlt = true;

                    titleText = (String) args[0];
                    menuDisabled = (Boolean) args[1];
                    break;

                // The back button replaces the OK/cancel bar; its click goes to the caller's
                // listener or, without one, to onClick, where no id branch matches and
                // dismissOnClick closes the dialog.
                case 23:
                    showImage = true;
                    showQuestion = true;
                    showBackButton = true;
                    questionText = (String) args[0];
                    break;

                // Type 24 reads only the title; its menu has no favourites item, so menuDisabled
                // would have nothing to act on.
                case 24:
                    isLongPress = true;
                    longPressNoPlay = true;

                    titleText = (String) args[0];
                    break;

                // No title flag is set, matching findViews hiding the title bar for type 28.
                case 28:
                    showMessage = true;
                    showButtonBar = true;
                    showOkButton = true;

                    messageText = (String) args[0];
                    break;

                // The texts were already placed into the plan rows by findViews; showMessage and
                // showSubtitle stay false, so the plain message and subtitle views are not used.
                case 29:
                    showTitle = true;
                    showButtonBar = true;

                    titleText = (String) args[0];
                    messageText = (String) args[1];
                    subtitleText = (String) args[2];
                    break;

                case 30:
                    showTitle = true;
                    showButtonBar = true;

                    titleText = (String) args[0];
                    messageText = (String) args[1];
                    subtitleText = (String) args[2];
                    planTwoName = (String) args[3];
                    planTwoMessage = (String) args[4];
                    break;

                // planTwoName takes args[3], the same value the constructor stored as
                // releaseNotes. With buttonMode 1 showButtonBar is dropped, so updateViews does
                // not make the cancel layout visible and the OK button, labelled update by
                // findViews, is what remains.
                case 31:
                    showTitle = true;
                    showMessage = true;
                    showButtonBar = true;
                    showOkButton = true;
                    showImage = true;

                    titleText = (String) args[0];
                    messageText = (String) args[1];
                    planTwoName = (String) args[3];

                    if (buttonMode == 1) {
                        showButtonBar = false;
                    }
                    break;

                // OK only; because findViews cleared dismissOnClick for this type, onClick's type
                // 32 branch dismisses explicitly.
                case 32:
                    showTitle = true;
                    showMessage = true;
                    showOkButton = true;
                    showImage = true;
                    titleText = (String) args[0];
                    messageText = (String) args[1];

                    showButtonBar = false;
                    break;

                // Same flags as the 13/25/26/27 group; with buttonMode 1 only the cancel button,
                // labelled as a settings button by findViews, is shown.
                case 33:
                    showTitle = true;
                    showMessage = true;
                    showButtonBar = true;
                    showOkButton = true;
                    showImage = true;
                    titleText = (String) args[0];
                    messageText = (String) args[1];
                    if (buttonMode == 1) {
                        showOkButton = false;
                    }
                    break;
                // Title plus the quality radio group prepared by findViews; only the cancel button
                // is made visible and the message view stays hidden.
                case 34:
                    showTitle = true;
                    showMessage = false;
                    showImage = false;
                    titleText = (String) args[0];
                    showButtonBar = true;
                    showOkButton = false;
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        /* update the views */
        updateViews();
    }

    /*
     * Handle Network Event
     */
    private void handleEvent(Object obj) {
        // Handles the notifier 33 payload passed on by onEvent. A non-null payload must be a
        // Vector whose element 0 is an Integer command; command 1 carries a title at 1 and a
        // message at 2 and opens a new type 9 dialog, while other commands do nothing. A null
        // payload closes this dialog instead, posted to the UI thread.
        if (obj != null) {

            // get all values from event notifier
            Vector<Object> vEventData = (Vector<Object>) obj;

            // get notify type from it
            int commandType = (Integer) vEventData.get(0);

            // if it is normal notify type
            if (commandType == 1) {
                // Type 9 reads args[0] as its message and args[1] as its question, so this title
                // lands in the message view and this message in the question view of the new
                // dialog.
                String title = (String) vEventData.get(1);
                String message = (String) vEventData.get(2);

                // since we are firing the events from different threads, some
                // events can be fired
                // after the activity has finished. to guard against these
                // events we do a null
                // check.
                if (context != null && context instanceof Activity) {
                    final Activity activity = (Activity) context;

                    final Object[] args = {title, message, 1};

                    // Events can arrive on other threads, so the new dialog is built and shown on
                    // the UI thread.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Checked again inside the Runnable because the activity may start
                            // finishing between posting and running.
                            if (!activity.isFinishing()) {
                                // Built without a listener, so its OK and retry-labelled cancel
                                // buttons are handled by the new dialog's own onClick, which
                                // cancels it either way.
                                CustomDialogBox db = new CustomDialogBox(
                                        activity, args,
                                        9,
                                        null, null);
                                db.show();
                            }
                        }
                    });
                }
            }

        } else if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Dismissal is posted to the UI thread for the same reason as above.
                    CustomDialogBox.this.dismiss();
                }
            });
        }

    }

    /**
     * Makes characters 34 up to 42 of the message a link that raises event 152 on notifier 18 and
     * opens the system settings screen. The offsets are fixed, so the message must be at least 42
     * characters long or setSpan throws, and changing the wording means moving these offsets.
     */
    private SpannableStringBuilder buildClickableText(String message) {
        SpannableStringBuilder spannableStringBuilder;

        spannableStringBuilder = new SpannableStringBuilder(message);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                EventHub.getInstance()
                        .getNotifier(18)
                        .dispatchEvent(152, null);
                context.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        }, 34, 42, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }

    /**
     * Applies the flags from applyTypeSettings to the views findViews located; it only ever turns
     * views visible and never hides one. Called once, at the end of applyTypeSettings.
     */
    private void updateViews() {
        if (showImage) {
            deleteImage.setVisibility(View.VISIBLE);
            // With showImage on, the header image is replaced even when headerImage is null, which
            // clears any drawable the layout set.
            deleteImage.setImageDrawable(headerImage);
        }

        if (showTitle) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }

        if (showMessage) {
            messageView.setVisibility(View.VISIBLE);
            // Without LinkMovementMethod the span from buildClickableText would not receive taps.
            if (dialogType == 33) {
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                messageView.setText(buildClickableText(messageText), TextView.BufferType.SPANNABLE);
            } else {
                messageView.setText(messageText);
            }
        }

        if (showQuestion) {
            questionView.setVisibility(View.VISIBLE);
            questionView.setText(questionText);
        }

        if (showHint) {
            playlistNameInput.setVisibility(View.VISIBLE);
            playlistNameInput.setHint(hintText);
        }

        if (showButtonBar) {
            cancelLayout.setVisibility(View.VISIBLE);
        }

        if (showOkButton) {
            okLayout.setVisibility(View.VISIBLE);
        }

        if (showSubtitle) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitleText);
        }

        // The adapter gets this dialog, the context, the row layout and spinnerItems, which only
        // type 3 fills.
        if (showSpinner) {
            addToPlaylistContainer.setVisibility(View.VISIBLE);

            DialogSpinnerAdapter spinnerAdapter = new DialogSpinnerAdapter(
                    this, context, R.layout.dialog_spinner_tv,
                    spinnerItems);

            spinner.setAdapter(spinnerAdapter);

        }

        // Every long-press kind switches to the same menu layout; the kinds differ only in which
        // items setMenuFlags enabled earlier in findViews.
        if (longPressTrack) {
            showLongPressMenu();
        } else if (longPressArtist) {
            showLongPressMenu();
        } else if (longPressAlbum) {
            showLongPressMenu();
        } else if (longPressPlaylistEdit) {
            showLongPressMenu();
        } else if (longPressVideo) {
            showLongPressMenu();
        } else if (longPressVideoAlt) {
            showLongPressMenu();
        } else if (longPressNoPlay) {
            showLongPressMenu();
        }

        // The back button is only made visible for type 23.
        if (showBackButton) {
            backLayout.setVisibility(View.VISIBLE);
        }

        // favouritesLayout is set only when setupContextMenu revealed the favourites item with a
        // caller listener, so the null check covers menus without favourites and dialogs without a
        // listener. This runs after applyTypeSettings read menuDisabled from args[1], which is why
        // the disable happens here and not in setupContextMenu.
        if (menuDisabled && favouritesLayout != null) {
            favouritesLayout.setOnClickListener(null);
            favouritesButton.setOnClickListener(null);
            favouritesButton.setEnabled(false);
        }


    }

    /**
     * Hides the standard dialog body and shows the context menu layout with the title from
     * titleText.
     */
    private void showLongPressMenu() {
        LinearLayout customDialogLayout = (LinearLayout) findViewById(R.id.ll_dialogLayout);
        customDialogLayout.setVisibility(View.GONE);

        LinearLayout longPressDialogLayout = (LinearLayout) findViewById(R.id.ll_longPressLayout);
        longPressDialogLayout.setVisibility(View.VISIBLE);

        CustomTextView textView = (CustomTextView) findViewById(R.id.tv_context_menu_title);
        textView.setText(titleText);
        textView.setSelected(true);

    }

    /**
     * Looks up views, relabels and restyles buttons for particular type and buttonMode pairs,
     * routes the button clicks, and builds the context menu for long-press types. The type blocks
     * depend on dialogType, buttonMode, releaseNotes, messageText, subtitleText and the plan
     * fields having been set by the constructor.
     */
    private void findViews() {

        // image
        deleteImage = (ImageView) findViewById(R.id.img_delete);

        // title
        titleView = (TextView) findViewById(R.id.tv_title);

        // message
        messageView = (TextView) findViewById(R.id.tv_msg);

        // question
        questionView = (TextView) findViewById(R.id.tv_question);

        // hint
        playlistNameInput = (EditText) findViewById(R.id.et_playlist_name);

        // bar
        cancelLayout = (LinearLayout) findViewById(R.id.ll_btn_cancel);

        // Type 13 with buttonMode 2 reads as a yes/no question.
        if (dialogType == 13 && buttonMode == 2) {
            CustomTextView okText = (CustomTextView) findViewById(R.id.btn_text_ok);
            okText.setText(R.string.yes);

            CustomTextView cancelText = (CustomTextView) findViewById(R.id.btn_text_cancel);
            cancelText.setText("NO");
        }

        // Type 9, also used by handleEvent, labels its cancel button retry; in onClick both of its
        // buttons only cancel.
        if (dialogType == 9) {
            CustomTextView cancelText = (CustomTextView) findViewById(R.id.btn_text_cancel);
            cancelText.setText(R.string.retry);
        }

        // With buttonMode 1 applyTypeSettings hides the OK button, so the cancel button is
        // relabelled OK and becomes the single button.
        if ((dialogType == 13 || dialogType == 25)
                && buttonMode == 1) {
            CustomTextView cancelText = (CustomTextView) findViewById(R.id.btn_text_cancel);
            cancelText.setText(R.string.ok);
        }

        // Type 33's cancel button, labelled as a settings button here, makes onClick raise event
        // 152 and open the system settings screen.
        if (dialogType == 33 && buttonMode == 1) {
            CustomTextView cancelText = (CustomTextView) findViewById(R.id.btn_text_cancel);
            cancelText.setText("Settings");
        }
        // padding is 5dp in pixels, and the int cast happens before doubling: at density 1.5 the
        // 7.5 px value becomes 7, giving 14 px at the sides and 7 px on top.
        if (dialogType == 32 && buttonMode == 1) {
            CustomTextView okText = (CustomTextView) findViewById(R.id.btn_text_ok);
            okText.setText(R.string.ok);

            messageView.setGravity(Gravity.LEFT);
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources()
                    .getDisplayMetrics());
            messageView.setPadding((int) padding * 2, (int) padding, (int) padding * 2, 0);

            // Cleared so that only the explicit type 32 branch in onClick closes the dialog.
            dismissOnClick = false;
        }

        // music quality selection
        if (dialogType == 34 && buttonMode == 1) {
            // The message view is replaced by the quality radio group; the cancel button closes
            // without changing anything.
            CustomTextView cancelText = (CustomTextView) findViewById(R.id.btn_text_cancel);
            cancelText.setText(R.string.cancel);
            messageView.setVisibility(View.GONE);
            findViewById(R.id.svMusicQuality).setVisibility(View.VISIBLE);

            MusicQualityController musicQuality = new MusicQualityController(context);
            // The saved quality checks the matching button below; a value outside 11 to 14 leaves
            // every button unchecked.
            int quality = musicQuality.getQuality();
            // quality values: 11 auto, 12 high, 13 medium, 14 low
            RadioButton radioBtn = (RadioButton) findViewById(R.id.radio_auto);
            radioBtn.setText(formatTitle(context.getString(R.string.str_dlg_auto)));
            if (quality == 11) {
                radioBtn.setChecked(true);
            }
            radioBtn = (RadioButton) findViewById(R.id.radio_high);
            radioBtn.setText(formatTitle(context.getString(R.string.str_dlg_high)));
            if (quality == 12) {
                radioBtn.setChecked(true);
            }
            radioBtn = (RadioButton) findViewById(R.id.radio_medium);
            radioBtn.setText(formatTitle(context.getString(R.string.str_dlg_medium)));
            if (quality == 13) {
                radioBtn.setChecked(true);
            }
            radioBtn = (RadioButton) findViewById(R.id.radio_low);
            radioBtn.setText(formatTitle(context.getString(R.string.str_dlg_low)));
            if (quality == 14) {
                radioBtn.setChecked(true);
            }

            // The listener is attached only after the initial setChecked calls; attached earlier,
            // preselecting the saved quality would save it again and dismiss the dialog at once.
            dismissOnClick = false;
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rdgMusicQuality);
            radioGroup.setOnCheckedChangeListener(this);
        }

        // The release-notes link is wired to this dialog's onClick even when a caller listener
        // exists, so the fetch in onClick runs in both cases.
        if (dialogType == 31 && buttonMode == 1) {
            if (releaseNotes != null) {
                TextView tv = (TextView) findViewById(R.id.tvReleaseNotes);
                tv.setText(R.string.txt_release_notes);
                tv.setVisibility(View.VISIBLE);
                tv.setOnClickListener(this);
            }

            CustomTextView okText = (CustomTextView) findViewById(R.id.btn_text_ok);
            okText.setText(R.string.update);

            dismissOnClick = false;
        } else if (dialogType == 31 && buttonMode == 2) {
            // buttonMode 2 gives a yes/cancel pair; onClick raises event 151 for yes and 152 for
            // cancel, and both then cancel the dialog.
            dismissOnClick = false;
            if (releaseNotes != null) {
                TextView tv = (TextView) findViewById(R.id.tvReleaseNotes);
                tv.setVisibility(View.VISIBLE);
                tv.setText(R.string.txt_release_notes);
                tv.setOnClickListener(this);
            }

            CustomTextView forceUpgradeYesText = (CustomTextView) findViewById(R.id.btn_text_ok);
            forceUpgradeYesText.setText(R.string.yes);

            CustomTextView forceUpgradeCancelText = (CustomTextView) findViewById(R.id.btn_text_cancel);
            forceUpgradeCancelText.setText(R.string.cancel);
        }

        // && binds tighter than ||, so this reads (type 26 with mode 2) or (type 25 with mode 2).
        if (dialogType == 26
                && buttonMode == 2
                || dialogType == 25
                && buttonMode == 2) {
            CustomTextView downloadMemoryFullYesText = (CustomTextView) findViewById(R.id.btn_text_ok);
            downloadMemoryFullYesText.setText(R.string.retry);
        }

        // The mode check applies to type 27 only; types 17, 5 and 18 always get a yes label.
        if (dialogType == 27 && buttonMode == 2 || dialogType == 17
                || dialogType == 5 || dialogType == 18) {
            CustomTextView downloadMemoryFullYesText = (CustomTextView) findViewById(R.id.btn_text_ok);
            downloadMemoryFullYesText.setText(R.string.yes);
        }

        // Type 28 drops the title bar, swaps both button backgrounds and shows the two glow
        // images.
        if (dialogType == 28) {
            CustomTextView simpleMessageButtonText = (CustomTextView) findViewById(R.id.btn_text_ok);
            simpleMessageButtonText.setText(R.string.yes);


            RelativeLayout rl_Title = (RelativeLayout) findViewById(R.id.rl_title);
            rl_Title.setVisibility(View.GONE);


            LinearLayout ll_BOk = (LinearLayout) findViewById(R.id.ll_btn_ok);
            LinearLayout ll_Bcancel = (LinearLayout) findViewById(R.id.ll_btn_cancel);

            ll_BOk.setBackgroundResource(R.drawable.btn_dialog_selector_reverse_color);
            ll_Bcancel.setBackgroundResource(R.drawable.btn_dialog_selector_reverse_color);

            findViewById(R.id.img_dialog_upper_glow).setVisibility(View.VISIBLE);
            findViewById(R.id.img_dialog_bottom_glow).setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.messageView.getLayoutParams();

            // topMargin is in raw pixels, not dp, so the gap varies with screen density.
            params.topMargin = 30;
            this.messageView.setLayoutParams(params);
        }

        // Upsell with two plan rows showing messageText and subtitleText; row clicks go straight
        // to the caller's listener, and with a null listener the rows do nothing.
        if (dialogType == 29) {
            LinearLayout ll_Bcancel = (LinearLayout) findViewById(R.id.ll_btn_cancel);
            ll_Bcancel.setBackgroundResource(R.drawable.btn_dialog_selector_reverse_color);

            findViewById(R.id.img_dialog_upper_glow).setVisibility(View.VISIBLE);
            findViewById(R.id.img_dialog_bottom_glow).setVisibility(View.VISIBLE);

            findViewById(R.id.layout_upsell_dialog).setVisibility(View.VISIBLE);

            TextView planNameUpsell1 = (TextView) findViewById(R.id.tv_plan_name_upsell_1);
            TextView planNameUpsell2 = (TextView) findViewById(R.id.tv_plan_name_upsell_2);

            planNameUpsell1.setText(messageText);
            planNameUpsell2.setText(subtitleText);

            RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.rl_upsell_1);
            RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.rl_upsell_2);

            layout1.setOnClickListener(clickListener);
            layout2.setOnClickListener(clickListener);

            TextView dialogTitle = (TextView) findViewById(R.id.tv_title);
            // The title is recoloured from a color resource; type 30 does the same.
            dialogTitle.setTextColor(context.getResources().getColor(R.color.vodafone_red));

        }

        // Account upsell with two plans, each with a name and a message; planTwoName and
        // planTwoMessage come from args[3] and args[4].
        if (dialogType == 30) {
            LinearLayout ll_Bcancel = (LinearLayout) findViewById(R.id.ll_btn_cancel);
            ll_Bcancel.setBackgroundResource(R.drawable.btn_dialog_selector_reverse_color);

            findViewById(R.id.img_dialog_upper_glow).setVisibility(View.VISIBLE);
            findViewById(R.id.img_dialog_bottom_glow).setVisibility(View.VISIBLE);

            findViewById(R.id.layout_upsell_dialog_account).setVisibility(View.VISIBLE);

            TextView dialogTitle = (TextView) findViewById(R.id.tv_title);
            dialogTitle.setTextColor(context.getResources().getColor(R.color.vodafone_red));

            TextView tv_planName1 = (TextView) findViewById(R.id.tv_plan_name_1);
            TextView tv_planMessage1 = (TextView) findViewById(R.id.tv_plan_message_1);
            tv_planName1.setText(messageText);
            tv_planMessage1.setText(subtitleText);

            TextView tv_planName2 = (TextView) findViewById(R.id.tv_plan_name_2);
            TextView tv_planMessage2 = (TextView) findViewById(R.id.tv_plan_message_2);
            tv_planName2.setText(planTwoName);
            tv_planMessage2.setText(planTwoMessage);

            RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.content_1);
            RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.content_2);

            layout1.setOnClickListener(clickListener);
            layout2.setOnClickListener(clickListener);
        }

        // ok button
        okLayout = (LinearLayout) findViewById(R.id.ll_btn_ok);

        //back button
        backLayout = (LinearLayout) findViewById(R.id.ll_btn_back);

        // add to playlist
        addToPlaylistContainer = (LinearLayout) findViewById(R.id.ll_add_to_playlist);

        // spinner
        spinner = (Spinner) findViewById(R.id.spinner1);

        // With a caller listener the three buttons bypass onClick entirely, so the event
        // dispatches, type checks and dismissOnClick handling there do not run and nothing here
        // closes the dialog on those clicks.
        if (clickListener != null) {
            okLayout.setOnClickListener(clickListener);
            cancelLayout.setOnClickListener(clickListener);
            backLayout.setOnClickListener(clickListener);
        } else {
            okLayout.setOnClickListener(this);
            cancelLayout.setOnClickListener(this);
            backLayout.setOnClickListener(this);
        }

        // This runs inside findViews, before applyTypeSettings, so the menu flags see only what
        // the constructor set before this call. Both constructors set menuIndex for type 15
        // before this call.
        if (isLongPress) {
            // setMenuFlags must run before setupContextMenu, which reveals only the items whose
            // flags are on.
            setMenuFlags();
            setupContextMenu();
        }
    }

    /**
     * Turns on menu items for the single long-press kind that is set; the else-if chain checks
     * artist before track, then album, playlist edit, video, alternate video and no-play.
     */
    private void setMenuFlags() {
        if (longPressArtist) {
            showPlayNow = true;
            showFavourites = true;
            showAddToPlaylist = true;
            showShare = true;
            showFacebook = true;
            showShareSms = true;
            showCallerTune = false;
        } else if (longPressTrack) {
            showPlayNow = true;
            showDownload = true;
            // Only the track menu consults menuIndex: 0 hides the caller tune item, any other
            // value shows it.
            if (menuIndex == 0) {
                showCallerTune = false;
            } else {
                showCallerTune = true;
            }
            showFavourites = true;
            showAddToPlaylist = true;
            showShare = true;
            showFacebook = true;
            showShareSms = true;
        } else if (longPressAlbum) {
            showPlayNow = true;
            showFavourites = true;
            showAddToPlaylist = true;
            showShare = true;
            showFacebook = true;
            showShareSms = true;
            showCallerTune = false;
        } else if (longPressPlaylistEdit) {
            showPlayNow = true;
            showEditPlaylist = true;
            showDeletePlaylist = true;
            showCallerTune = false;
        } else if (longPressVideo) {
            showPlayNow = true;
            showDownload = true;
            showFavourites = true;
            showShare = true;
            showFacebook = true;
            showCallerTune = false;
            showShareSms = true;

        } else if (longPressVideoAlt) {
            showPlayNow = true;
            showFavourites = true;
            showDownload = true;
            showShare = true;
            showFacebook = true;
            showCallerTune = false;
            showShareSms = true;

        } else if (longPressNoPlay) {
            showPlayNow = true;
            showCallerTune = false;
            showAddToPlaylist = true;
        }
    }

    /**
     * For each enabled item, reveals its row and sends both the icon button and the row to the
     * caller's listener. With no caller listener the whole block is skipped, so no item is
     * revealed and the close icon is not wired.
     */
    private void setupContextMenu() {

        contextMenuTitleBar = (RelativeLayout) findViewById(R.id.rl_context_menu_title);
        if (clickListener != null) {

            closeButton = (ImageView) findViewById(R.id.img_context_menu_close);
            // The close icon always uses onClick here, where no id branch matches and the final
            // dismissOnClick check closes the menu.
            closeButton.setOnClickListener(this);

            if (showPlayNow) {
                LinearLayout llPlayNow = (LinearLayout) findViewById(R.id.ll_context_menu_play_now);
                llPlayNow.setVisibility(View.VISIBLE);
                playNowLayout = (RelativeLayout) findViewById(R.id.rl_context_menu_play_now);
                playButton = (ImageButton) findViewById(R.id.img_context_menu_play);
                playButton.setOnClickListener(clickListener);
                playNowLayout.setOnClickListener(clickListener);
            }

            if (showAddToQueue) {
                LinearLayout llAddToQueue = (LinearLayout) findViewById(R.id.ll_context_menu_add_to_queue);
                llAddToQueue.setVisibility(View.VISIBLE);
                addToQueueLayout = (RelativeLayout) findViewById(R.id.rl_context_menu_add_to_queue);
                addToQueueButton = (ImageButton) findViewById(R.id.img_context_menu_add_to_queue);
                addToQueueButton.setOnClickListener(clickListener);
                addToQueueLayout.setOnClickListener(clickListener);
            }

            if (showFavourites) {
                LinearLayout llFavourites = (LinearLayout) findViewById(R.id.ll_context_menu_add_to_favourites);
                llFavourites.setVisibility(View.VISIBLE);
                favouritesLayout = (RelativeLayout) findViewById(R.id.rl_context_menu_add_to_favourites);
                favouritesButton = (ImageButton) findViewById(R.id.img_context_menu_add_to_favourites);
                favouritesLayout.setOnClickListener(clickListener);
                favouritesButton.setOnClickListener(clickListener);
            }

            if (showAddToPlaylist) {
                LinearLayout llAddToPlaylist = (LinearLayout) findViewById(R.id.ll_context_menu_add_to_playlist);
                llAddToPlaylist.setVisibility(View.VISIBLE);
                addToPlaylistButton = (ImageButton) findViewById(R.id.img_context_menu_add_to_playlist);
                addToPlaylistLayout = (RelativeLayout) findViewById(R.id.rl_context_menu_add_to_playlist);
                addToPlaylistButton.setOnClickListener(clickListener);
                addToPlaylistLayout.setOnClickListener(clickListener);
            }

            if (showShare) {
                LinearLayout llShare = (LinearLayout) findViewById(R.id.ll_context_menu_share);
                llShare.setVisibility(View.VISIBLE);
                shareButton = (ImageButton) findViewById(R.id.img_context_menu_share);
                shareLayout = (RelativeLayout) findViewById(R.id.rl_context_menu_share);
                shareButton.setOnClickListener(clickListener);
                shareLayout.setOnClickListener(clickListener);
            }

            if (showShareSms) {
                LinearLayout llShareSms = (LinearLayout) findViewById(R.id.ll_context_menu_shareSMS);
                llShareSms.setVisibility(View.VISIBLE);
                shareSmsButton = (ImageButton) findViewById(R.id.img_context_menu_shareSMS);
                shareSmsLayout = (RelativeLayout) findViewById(R.id.rl_context_menu_shareSMS);
                shareSmsButton.setOnClickListener(clickListener);
                shareSmsLayout.setOnClickListener(clickListener);
            }

            if (showFacebook) {
                LinearLayout llFacebook = (LinearLayout) findViewById(R.id.ll_context_menu_facebook);
                llFacebook.setVisibility(View.VISIBLE);
                facebookButton = (ImageButton) findViewById(R.id.img_context_menu_facebook);
                facebookLayout = (RelativeLayout) findViewById(R.id.rl_context_menu_facebook);
                facebookButton.setOnClickListener(clickListener);
                facebookLayout.setOnClickListener(clickListener);
            }

            if (showTwitter) {
                LinearLayout llTwitter = (LinearLayout) findViewById(R.id.ll_context_menu_twitter);
                llTwitter.setVisibility(View.VISIBLE);
                twitterButton = (ImageButton) findViewById(R.id.img_context_menu_twitter);
                twitterLayout = (RelativeLayout) findViewById(R.id.rl_context_menu_twitter);
                twitterButton.setOnClickListener(clickListener);
                twitterLayout.setOnClickListener(clickListener);
            }

            // Video menus use a separate download row from tracks; the other kinds never set
            // showDownload.
            if (showDownload) {


                if (longPressVideo || longPressVideoAlt) {
                    LinearLayout llDownload = (LinearLayout) findViewById(R.id.ll_context_menu_download_for_videoLP);
                    llDownload.setVisibility(View.VISIBLE);
                    downloadVideoButton = (ImageButton) findViewById(R.id.img_context_menu_download_for_videoLP);
                    downloadVideoLayout = (RelativeLayout) findViewById(R.id.rl_context_menu_download_for_videoLP);
                    downloadVideoButton.setOnClickListener(clickListener);
                    downloadVideoLayout.setOnClickListener(clickListener);
                } else if (longPressTrack) {
                    LinearLayout llDownload = (LinearLayout) findViewById(R.id.ll_context_menu_download);
                    llDownload.setVisibility(View.VISIBLE);
                    downloadButton = (ImageButton) findViewById(R.id.img_context_menu_download);
                    downloadLayout = (RelativeLayout) findViewById(R.id.rl_context_menu_download);
                    downloadButton.setOnClickListener(clickListener);
                    downloadLayout.setOnClickListener(clickListener);
                }
            }

            if (showCallerTune) {
                LinearLayout llCallerTune = (LinearLayout) findViewById(R.id.ll_context_menu_setAsCallerTune);
                llCallerTune.setVisibility(View.VISIBLE);
                callerTuneButton = (ImageButton) findViewById(R.id.img_context_menu_setAsCallerTune);
                callerTuneLayout = (RelativeLayout) findViewById(R.id.rl_context_menu_setAsCallerTune);
                callerTuneButton.setOnClickListener(clickListener);
                callerTuneLayout.setOnClickListener(clickListener);
            }

            if (showEditPlaylist) {
                LinearLayout llEditPlaylist = (LinearLayout) findViewById(R.id.ll_context_menu_editMyPlaylist);
                llEditPlaylist.setVisibility(View.VISIBLE);
                editPlaylistButton = (ImageButton) findViewById(R.id.img_context_menu_editMyPlaylist);
                editPlaylistLayout = (RelativeLayout) findViewById(R.id.rl_context_menu_editMyPlaylist);
                editPlaylistButton.setOnClickListener(clickListener);
                editPlaylistLayout.setOnClickListener(clickListener);
            }

            if (showDeletePlaylist) {
                LinearLayout llDeletePlaylist = (LinearLayout) findViewById(R.id.ll_context_menu_deleteMyPlaylist);
                llDeletePlaylist.setVisibility(View.VISIBLE);
                deletePlaylistButton = (ImageButton) findViewById(R.id.img_context_menu_deleteMyPlaylist);
                deletePlaylistLayout = (RelativeLayout) findViewById(R.id.rl_context_menu_deleteMyPlaylist);
                deletePlaylistButton.setOnClickListener(clickListener);
                deletePlaylistLayout.setOnClickListener(clickListener);
            }

            // Artist, album and no-play menus start with play, favourites and add-to-playlist
            // disabled; a caller can enable them later with setButtonsEnabled(true).
            if (!longPressPlaylistEdit && !longPressTrack) {
                if (longPressVideo || longPressVideoAlt) {
                    // playNowLayout is non-null here because both video kinds set showPlayNow and
                    // the listener check above passed.
                    TextView tv = (TextView) playNowLayout.findViewById(R.id.tv_context_menu_play_now);
                    tv.setText(context.getResources().getString(R.string.lbl_play_video_menu));
                } else {
                    setButtonsEnabled(false);
                }
            }
        }

    }

    private void registerNetworkListener() {
        // notifier 4 delivers the network events
        EventHub.getInstance()
                .getNotifier(4)
                .addListener(this, 1000);
        // Events then arrive through onEvent; the listener stays until onCancel or the dismiss
        // listener removes it.
        DebugLog.log("Dialog",
                "CustomDialogBox.registerListener() EVENT_NOTIFIER_NETWORK registered");
    }

    /** A supplied dismiss listener is called after the network listener has been removed. */
    private void setDismissListener(final DialogInterface.OnDismissListener dismissListener) {
        // Either branch ends in unregisterNetworkListener, so the notifier 4 listener is removed
        // however the dialog is dismissed.
        if (dismissListener != null) {
            this.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface di) {
                    unregisterNetworkListener();
                    dismissListener.onDismiss(di);
                }
            });
        } else {
            this.setOnDismissListener(this);
        }
    }

    /**
     * Runs from onCancel and from the dismiss listener for every dialog type, not only type 26.
     */
    private void unregisterNetworkListener() {
        EventHub.getInstance().getNotifier(4)
                .removeListener(this);
        DebugLog.log("Dialog",
                "CustomDialogBox.unRegisterListener() EVENT_NOTIFIER_NETWORK unregistered");
    }

    /**
     * Read by onKeyDown to decide whether back closes the dialog.
     */
    public int getDialogType() {
        return dialogType;
    }

    /**
     * Receives events from notifiers 4 and 33; event 264 closes the dialog, and event 316 carries
     * the release-notes result.
     */
    @Override
    public int onEvent(int eventType, Object obj) {

        switch (eventType) {
            case 264:
                DebugLog.log("Dialog",
                        "CustomDialogBox.eventNotify() EVENT_CLOSE_NETWORK_ERROR_DIALOG");
                CustomDialogBox.this.dismiss();
                break;
            // Removing the notifier 33 listener first means a later 316 event from that notifier
            // no longer reaches this dialog.
            case 316:
                // the release notes arrived: stop listening on notifier 33
                EventHub.getInstance().getNotifier(33).removeListener(this);
                handleEvent(obj);
                break;
            default:
                break;
        }
        // Returns 2 for every event type, handled or not.
        return 2;
    }

    /**
     * Only the constructors call this in the code shown, before findViews, which depends on the
     * type being set.
     */
    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    /**
     * Only touches items whose flags are on, since the other view fields stay null. Favourites
     * changes clickability rather than the enabled state. Requires the dialog to have been built
     * with a caller listener; otherwise flags can be on while their view fields were never looked
     * up.
     */
    public void setButtonsEnabled(boolean val) {
        if (showPlayNow) {
            playButton.setEnabled(val);
            playNowLayout.setEnabled(val);
        }

        if (showAddToQueue) {
            addToQueueButton.setEnabled(val);
            addToQueueLayout.setEnabled(val);
        }

        if (showFavourites) {
            favouritesButton.setClickable(val);
            favouritesLayout.setClickable(val);
        }

        if (showAddToPlaylist) {
            addToPlaylistButton.setEnabled(val);
            addToPlaylistLayout.setEnabled(val);
        }

    }

    /**
     * cancel() calls onCancel, which removes the network listener, and then dismisses, which fires
     * the dismiss listener.
     */
    public void cancelDialog() {
        this.cancel();
    }

    /*
     * getters
     */
    public String getPlaylistName() {
        // Looks the field up again and returns its current text, an empty string when nothing was
        // typed.
        playlistNameInput = (EditText) this
                .findViewById(R.id.et_playlist_name);
        return playlistNameInput.getText().toString();
    }

    /**
     * Returns AdapterView.INVALID_POSITION, -1, when nothing is selected; only type 3 fills the
     * spinner.
     */
    public int getSelectedPosition() {
        return spinner.getSelectedItemPosition();
    }

    public EditText getPlaylistNameInput() {
        return playlistNameInput;
    }

    public Spinner getSpinner() {
        return spinner;
    }

    /*
     * interface callbacks
     */
    @Override
    public void onCancel(DialogInterface arg0) {
        // A cancel also dismisses, so the dismiss listener runs after this as well.
        unregisterNetworkListener();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked radio id to its quality constant and saves it, then closes; an unknown
        // id saves nothing but still dismisses.
        MusicQualityController musicQuality = new MusicQualityController(context);
        switch (checkedId) {
            case R.id.radio_auto:
                musicQuality.setQuality(11);
                break;
            case R.id.radio_high:
                musicQuality.setQuality(12);
                break;
            case R.id.radio_medium:
                musicQuality.setQuality(13);
                break;
            case R.id.radio_low:
                musicQuality.setQuality(14);
                break;
            default:
                break;
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {

        // Handles the button clicks only when no caller listener was given, but always handles the
        // release-notes link and the close icon. Branch actions run first; the final
        // dismissOnClick check then closes the dialog unless a branch returned early or the flag
        // was cleared.
        if (v.getId() == R.id.ll_btn_ok) {

            if (dialogType == 2) {
                playlistNameInput = (EditText) this
                        .findViewById(R.id.et_playlist_name);

                // An empty name clears dismissOnClick so the dialog stays open; a non-empty name
                // sets it again, so after a rejected empty click the next click with a name still
                // closes.
                if (playlistNameInput.getText().toString().length() > 0) {
                    dismissOnClick = true;
                    ToastHelper.showToast(
                            playlistNameInput.getText().toString() + " saved",
                            (Activity) context);
                } else {

                    // don't dismiss the dialog, since we need to give name to the
                    // playlist
                    dismissOnClick = false;
                    ToastHelper.showToast("Give name to playlist", (Activity) context);
                }
            }

            else if (dialogType == 5) {
                // nothing to do here, the dialog is only dismissed
            } else if (dialogType == 3) {

                playlistNameInput = (EditText) this
                        .findViewById(R.id.et_playlist_name);

                if (playlistNameInput.getText().toString().length() > 0) {
                    dismissOnClick = true;
                    ToastHelper.showToast(
                            playlistNameInput.getText().toString() + " saved",
                            (Activity) context);
                } else {

                    // don't dismiss the dialog, since we need to give name to the
                    // playlist
                    dismissOnClick = false;
                    ToastHelper.showToast("Give name to playlist", (Activity) context);
                }

            } else if (dialogType == 11) {
                // The dialog closes first, then the account screen opens at position 0 from the
                // dialog's context.
                cancel();

                Intent launchMyAccount = new Intent(context,
                        VMEMyAccountBaseActivity.class);
                launchMyAccount.putExtra("pos", 0);
                context.startActivity(launchMyAccount);
            } else if (dialogType == 7) {
                cancel();
            } else if (dialogType == 10) {
                cancel();
            } else if (dialogType == 9) {
                cancel();
            } else if (dialogType == 12) {
                cancel();
            } else if (dialogType == 13
                    || dialogType == 4
                    || dialogType == 25
                    || dialogType == 26
                    || dialogType == 27) {
                // Event 151 on notifier 18 is the positive choice; cancel() then removes the
                // network listener and closes, and the dismiss at the end finds the dialog already
                // closed.
                EventHub.getInstance()
                        .getNotifier(18)
                        .dispatchEvent(151, null);
                cancel();
            } else if (dialogType == 31) {
                EventHub.getInstance()
                        .getNotifier(18)
                        .dispatchEvent(151, null);
                cancel();
            } else if (dialogType == 32) {
                // Needed because findViews cleared dismissOnClick for type 32 with buttonMode 1.
                dismiss();
            }

        } else if (v.getId() == R.id.ll_btn_cancel) {
            // Type 34 closes here without saving, since only onCheckedChanged stores a quality.
            if (dialogType == 34) {
                dismiss();
            }

            // Event 152 on notifier 18 is the negative counterpart of 151; type 31 sends it from
            // this button while its OK branch sends 151.
            if (dialogType == 13 ||
                    dialogType == 31 ||
                    dialogType == 4 ||
                    dialogType == 25 ||
                    dialogType == 26 ||
                    dialogType == 27) {
                EventHub.getInstance()
                        .getNotifier(18)
                        .dispatchEvent(152, null);
            } else if (dialogType == 33) {
                // Type 33's cancel button acts as a settings button: event 152, then the system
                // settings screen.
                EventHub.getInstance()
                        .getNotifier(18)
                        .dispatchEvent(152, null);
                context.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
            // Every cancel-button click cancels whatever the type, so the playlist-name check
            // never blocks it.
            cancel();
        } else if (v.getId() == R.id.tvReleaseNotes && releaseNotes != null) {
            // Registers for notifier 33 so onEvent gets the 316 result, then starts the fetch; the
            // early return skips the dismissOnClick check so the dialog stays up while the notes
            // load.
            EventHub.getInstance().getNotifier(33).addListener(this,
                    500);
            ReleaseNotesFetcher fetcher = new ReleaseNotesFetcher();
            fetcher.send();
            return;
        } else if (v.getId() == R.id.tv_msg) {
            // Same effect as the type 33 settings button: event 152 and the system settings
            // screen, followed by the usual dismissOnClick check.
            EventHub.getInstance()
                    .getNotifier(18)
                    .dispatchEvent(152, null);
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }

        if (dismissOnClick) {
            this.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface di) {
        // Runs only when no caller dismiss listener was supplied; the wrapper in
        // setDismissListener does the same job otherwise.
        unregisterNetworkListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back dismisses every type except 13, 25 and 26; because the dialog is not cancelable,
        // the call to super leaves those three open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // the back key doesn't close these dialog types
            if (13 != getDialogType()
                    && 25 != getDialogType()
                    && 26 != getDialogType()) {

                LogHub.logDebug(getClass().getName(), "back button pressed");
                dismiss();
            }
        }

        // The key still goes to Dialog's own handling, which does not cancel a non-cancelable
        // dialog.
        return super.onKeyDown(keyCode, event);
    }

    /*
     * overidden methods
     */
    @Override
    public void show() {

        // Shows only for an Activity context that is not finishing; otherwise the call does
        // nothing, so a dialog is never attached to a closing activity's window.
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity != null && !activity.isFinishing()) {
                super.show();
            }
        }
    }
}
