/*
 * Hosts the slide-out menu. onCreate prepares a MenuController, adds a MenuFragment into the
 * placeholder view and then finishes the controller's setup. Back and Menu keys close the menu
 * instead of their default action, and onDestroy recycles and clears the controller's bitmap.
 */
package com.lanmeria.tools.drawer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

public class MenuActivity extends FragmentActivity {
    private MenuController menuController;

    @Override
    public void onConfigurationChanged(Configuration newConfg) {
        super.onConfigurationChanged(newConfg);
        // A configuration change closes the menu, sets the shared DrawerHelper flags and finishes
        // the activity rather than rebuilding it.
        menuController.close();
        DrawerHelper.animating = true;
        DrawerHelper.open = true;
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuController = new MenuController(this);
        menuController.prepare();

        getSupportFragmentManager().beginTransaction().add(ViewIds.slideout_placeholder, new MenuFragment(), "menu").commit();
        menuController.finishSetup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (menuController != null && menuController.getBitmap() != null) {
            menuController.getBitmap().recycle();
            menuController.setBitmap(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            menuController.close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
