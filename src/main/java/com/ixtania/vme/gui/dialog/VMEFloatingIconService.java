/*
 * Runs a floating ImageView window added through WindowManager that the user can drag and tap to
 * open the playlist screen. onCreate adds the hidden icon, measures the default drawable to fix
 * the circular icon size and loads the visibility preference; these must happen before any
 * visibility or icon method is used. Touch events go through handleTouch, which moves the window
 * with the finger and treats a release without a drag as a tap. Whether the icon appears combines
 * the saved preference, the enabledByApp flag and, except in refreshVisibility,
 * GlobalApplicationData.paused. loadIcon can replace the image with a downloaded bitmap clipped to
 * a circle.
 */
package com.ixtania.vme.gui.dialog;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.VMEPlaylistCompilation;
import com.ixtania.vme.gui.utils.ToastHelper;
import com.ixtania.vme.log.LogHub;

/**
 * Service that keeps showing the floating icon on screen.
 */
@SuppressLint("NewApi")
public class VMEFloatingIconService extends Service implements
        View.OnClickListener, View.OnSystemUiVisibilityChangeListener, View.OnTouchListener, ImageLoadingListener {

    /**
     * Width in pixels of the default icon drawable, read in onCreate; makeCircular scales every
     * loaded bitmap to a square of this size, so it needs onCreate to have run.
     */
    private static int iconSize;

    /**
     * Returned from onBind for every bind, and built with this service.
     */
    private IBinder binder = new FloatingIconBinder(this);

    private String iconHead = "ICON_HEAD";

    private WindowManager windowManager;

    /**
     * The single overlay view; it is added in onCreate and removed in onDestroy, and the public
     * methods check it for null before use.
     */
    private ImageView iconView;

    // Keep track of the touch start points to "move" inital x, y
    private float touchStartRawX;

    private float touchStartRawY;

    // Keep track of the icon's old x, y position before touch started
    private int initialX;

    private int initialY;

    // Is dragging?
    private boolean isDragging = false;

    // While set, system UI visibility changes are ignored
    private boolean suppressed = false;

    /**
     * Preference file and key that hold the user's saved visibility; a missing key counts as
     * visible.
     */
    private String prefsName = "floating_icon_pref";

    private String prefKey = "floating_icon";

    private SharedPreferences prefs;

    private int iconResId = R.drawable.floating_icon;

    /**
     * App-level switch combined with the saved preference in isIconVisible; it is never written to
     * preferences.
     */
    private boolean enabledByApp = true;

    /**
     * Handles dragging and touch clicks.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        // The x and y here are the window offsets from the top-left corner set by the gravity in
        // onCreate.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) v.getLayoutParams();
        // Deltas are measured from the start point of the current gesture; on ACTION_DOWN they
        // still refer to the previous gesture but are not used there.
        int totalDeltaX = (int)(event.getRawX() - touchStartRawX);
        int totalDeltaY = (int)(event.getRawY() - touchStartRawY);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The window position and raw finger position at touch down are the base for every
                // later move.
                initialX = params.x;
                initialY = params.y;
                touchStartRawX = event.getRawX();
                touchStartRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // A release after a drag only ends the drag; a release with no qualifying move
                // counts as a tap.
                if (isDragging) {
                    isDragging = false;
                } else // If not dragging then click should occur
                    openPlaylist();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move counts as a drag when either axis has moved 3 px or more. For
                // example, a delta of (10, 1) is a drag, so releasing it does not open the
                // playlist.
                isDragging = true;
                // minor adjustments 
                if((totalDeltaX < 3 && totalDeltaX > -3) && (totalDeltaY <3 && totalDeltaY > -3))
                	isDragging = false;
                	
                // For example a window at (0, 100) touched at raw (20, 120) and moved to raw (60,
                // 90) is placed at (40, 70).
                params.x = initialX
                        + (int) (event.getRawX() - touchStartRawX);
                params.y = initialY
                        + (int) (event.getRawY() - touchStartRawY);

                windowManager.updateViewLayout(iconView, params);
                break;
            default:
                break;
        }
        // Returning true consumes every event, which keeps the move and up events of the gesture
        // coming after the down.
        return true;
    }

    /**
     * Helper method to generate a circular bitmap, this is needed because
     * setting a background either to the view or to the ImageView may incur
     * more memory and it is not really necessary.
     */
    private static Bitmap makeCircular(Bitmap bitmap) {
        // Scale to the size of the default icon
        int width = iconSize;
        int height = iconSize;
        // Scales only when the size differs, without filtering.
        if (bitmap.getWidth() != width || bitmap.getHeight() != height)
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

        // Create a new empty bitmap with same size as input
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Prepare canvas
        canvas.drawARGB(0, 0, 0, 0);
        // The circle acts as a mask: with SRC_IN set afterwards, image pixels are kept only where
        // it was drawn and the rest stays transparent.
        paint.setColor(Color.parseColor("#BAB399"));
        // For an iconSize of 100 the mask is centred at (50.7, 50.7) with radius 50.1.
        canvas.drawCircle(bitmap.getWidth() / 2 + 0.7f,
                bitmap.getHeight() / 2 + 0.7f, bitmap.getWidth() / 2 + 0.1f,
                paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Paint the image
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // Add a white border

        BitmapShader shader;
        shader = new BitmapShader(output, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        paint.setAntiAlias(true);
        paint.setShader(shader);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(5);

        width = bitmap.getWidth();
        height = bitmap.getHeight();

        float radius = width > height ? height / 2.0f : width / 2.0f;
        // A 5 px stroke on radius - 2 covers radius - 4.5 to radius + 0.5, so for 100 px it spans
        // 45.5 to 50.5 around (50, 50).
        canvas.drawCircle(width / 2, height / 2, radius - 2, paint);

        return output;
    }

    /**
     * Saves the icon's visibility state.
     */
    private void persistVisibility(boolean visiblity) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(prefKey, visiblity);
        // commit() writes synchronously; its success result is not checked.
        edit.commit();
    }

    /*
     * Opens the playlist screen when wifi access is available, otherwise
     * shows a toast.
     */
    private void openPlaylist() {
        // With no current Core instance a tap does nothing.
        Core core = Core.getCurrentInstance();
        if (core != null) {
            if (core.checkWifiAccess()) {
                Intent i = new Intent(this.getBaseContext(),
                        VMEPlaylistCompilation.class);

                // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK;
                // CLEAR_TOP with SINGLE_TOP brings back a running playlist screen instead of
                // stacking a new one.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.getApplication().startActivity(i);
            } else {
                ToastHelper.showToastResource(R.string.str_subscribe_wifi);
            }
        }
    }

    private void loadPrefs() {
        // Called from onCreate; isIconVisible and persistVisibility dereference prefs, so they
        // cannot run before it.
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
    }

    private void updateVisibility() {

        // Unlike the other visibility methods, this ignores GlobalApplicationData.paused.
        if (isIconVisible())
            iconView.setVisibility(View.VISIBLE);
        else
            iconView.setVisibility(View.GONE);
    }

    public void resetIcon() {
        // Restores the default drawable, for example after a loaded image was shown.
        if (iconView != null)
            iconView.setImageResource(iconResId);
    }

    public void setIcon(Bitmap bitmap) {
        if (iconView != null)
            iconView.setImageBitmap(bitmap);
    }

    public void loadIcon(String url) {

        Drawable drawableLoadingImage = getResources().getDrawable(R.drawable.thumbnail_blank_50x50);
        // The result returns through the onLoading...() callbacks with this service as listener; only a
        // non-null bitmap replaces the icon.
        ImageLoader.getInstance().loadImage(url, Core.getInstance().buildDisplayOptions(drawableLoadingImage),
				this);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view,
            Bitmap loadedImage) {
        if (loadedImage != null) {
            setIcon(makeCircular(loadedImage));
        }

    }

    /**
     * A failed load leaves the current icon in place.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view,
            FailReason failReason) {
    }

    /**
     * Shows or hides the icon without changing the saved state.
     */
    public void setVisibilityEnabled(boolean visible) {

        // Does nothing while the app is not paused; a request to show still stays hidden when the
        // saved preference or enabledByApp says no.
        if (iconView != null && GlobalApplicationData.paused) {
            if (visible && isIconVisible()) {
				LogHub.logDebug("VM", "setFloatingIconVisibility.enable floating icon");
                
                iconView.setVisibility(View.VISIBLE);
            } else {
				LogHub.logDebug("VM", "setFloatingIconVisibility.disable floating icon");
                
                iconView.setVisibility(View.GONE);
            }
        }
    }

    public void toggleVisibility() {

        if (iconView != null && GlobalApplicationData.paused) {
            // The branch follows isIconVisible, which includes enabledByApp, and the new state is
            // saved; with enabledByApp false a toggle shows the icon and saves true.
            if (!isIconVisible()) {
				LogHub.logDebug("VM", "VMEFloatingIconService.enable floating icon");
                
                iconView.setVisibility(View.VISIBLE);
                persistVisibility(true);
            } else {
				LogHub.logDebug("VM", "VMEFloatingIconService.disable floating icon");
                
                iconView.setVisibility(View.GONE);
                persistVisibility(false);
            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    public void setEnabledByApp(boolean value) {
        // Only stores the flag; the view changes on the next refreshVisibility or other visibility
        // call.
        enabledByApp = value;
    }

    public boolean isIconVisible() {
        return prefs.getBoolean(prefKey, true) && enabledByApp;
    }

    public void refreshVisibility() {
        updateVisibility();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onClick(View v) {
        openPlaylist();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        iconView = new ImageView(this);
        iconView.setImageResource(iconResId);
        iconView.setClickable(true);
        iconView.setOnSystemUiVisibilityChangeListener(this);

        // FLAG_NOT_FOCUSABLE keeps key input going to the windows behind the icon, and TRANSLUCENT
        // lets the transparent corners of a circular bitmap show through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                2002,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Top-left gravity makes x and y plain offsets from the screen's top-left, which
        // handleTouch relies on; the icon starts 100 px down the left edge.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        params.y = 100;

        iconView.setOnTouchListener(this);

        windowManager.addView(iconView, params);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decoding bounds only reads the size without allocating pixel memory.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), iconResId, opts);
        iconSize = opts.outWidth;

        loadPrefs();

        // The icon starts hidden and appears only through a later visibility call.
        iconView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (iconView != null) {
            // The view must be removed here, or its window would stay attached after the service
            // is gone.
            windowManager.removeView(iconView);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After being killed, the service is not recreated until it is started again.
        return Service.START_NOT_STICKY; // must be explicitly started
    }

    @Override
    public void onSystemUiVisibilityChange(int arg0) {
        // Ignored while suppressed is set or while the app is not paused.
        if (iconView != null && !suppressed && GlobalApplicationData.paused) {
            // SYSTEM_UI_FLAG_VISIBLE is 0, so the icon shows only when every system UI flag is
            // cleared, for example after leaving fullscreen; any set flag hides it.
            if (arg0 == View.SYSTEM_UI_FLAG_VISIBLE && isIconVisible()) {
				LogHub.logDebug("VM", "onSystemUiVisibilityChange.enable floating icon");
                
                iconView.setVisibility(View.VISIBLE);
            } else {
				LogHub.logDebug("VM", "onSystemUiVisibilityChange.disable floating icon");
                
                iconView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return handleTouch(v, event);
    }

}
