/*
 * Base activity for the now-playing screen: it inflates the now_playing_base layout, builds a
 * two-section navigation drawer and acts on drawer taps. Section 0 lists four fixed account
 * entries, and section 1 lists the category names from Core's app data. onItemAction turns a tap
 * into an activity start and finishes this activity. The layout is set before super.onCreate, so
 * subclass onCreate code after its super call can look up views.
 */
package com.ixtania.vme.gui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ixtania.vme.R;
import com.ixtania.vme.Core;
import com.ixtania.vme.model.Category;
import com.ixtania.vme.gui.utils.ListItem;

import java.util.ArrayList;
import java.util.Vector;

public class VMENowPlayingBaseClass extends SCTFragmentActivity implements ItemActionListener {

    protected LinearLayout contentLayout;
    /**
     * Holds the category list used to build section 1. onItemAction indexes it by drawer position,
     * so it must stay parallel to menuData[1].
     */
    private Vector songs;
    /**
     * Index 0 holds the account labels and index 1 the category names, matching the order of the
     * two lhs headers.
     */
    private Object[] menuData;
    protected ImageButton searchButton;

    private void openAccountTab(int position) {
        Intent in = new Intent(VMENowPlayingBaseClass.this, VMEMyAccountBaseActivity.class);
        in.putExtra("pos", position);
        startActivity(in);
        finish();
    }

    private void startActivityAndFinish(Class activityClass) {
        startActivity(new Intent(this, activityClass));
        finish();
    }

    private void setupDrawerMenu() {
        try {
            // The drawer rows are built in the same order that onItemAction decodes them.
            menuData = new Object[2];

            songs = Core.getInstance().getAppData().getCategories();

            ArrayList<ListItem> lhs = new ArrayList<ListItem>();
            lhs.add(new ListItem(getString(R.string.str_MyAccount), -1, -1, -1));
            lhs.add(new ListItem(getString(R.string.str_category), -1, -1, -1));

            String[] myAccountLabels = {getString(R.string.title_my_Subscription),
                    getString(R.string.title_my_Songs), getString(R.string.title_my_Playlists),
                    getString(R.string.title_my_Albums)};

            ArrayList<ListItem> rhs = new ArrayList<ListItem>();
            for (int i = 0; i < myAccountLabels.length; i++) {
                rhs.add(new ListItem(myAccountLabels[i], -1, -1, -1));
            }

            menuData[0] = rhs;

            rhs = new ArrayList<ListItem>();
            for (int i = 0; i < songs.size(); i++) {
                Category subCategory = (Category) songs.get(i);
                rhs.add(new ListItem(subCategory.getName(), -1, -1, -1));
            }
            menuData[1] = rhs;

            // Screen diagonal in inches, from the pixel size divided by the dpi on each axis.
            // 1080×1920 at 480 dpi gives 2.25 and 4 inches, so the diagonal is √21.0625 ≈ 4.59.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            float wi = width / dm.xdpi;
            float hi = height / dm.ydpi;
            double screenInches = Math.sqrt(hi * hi + wi * wi); // inches

            DrawerManager.getInstance().setupDrawer(this, lhs, menuData, screenInches);
        } catch (Exception ex) {
            // A failure is printed and swallowed, which leaves the drawer unset and songs possibly
            // null.
            ex.printStackTrace();
        }
    }

    @Override
    public void onItemAction(int section, int position) {
        switch (section) {
            case 0:
                // The position follows the label order: subscription 0, songs 1, playlists 2,
                // albums 3; the account tabs are subscription 0, streams 1, songs 2, playlists 3,
                // albums 4.
                openAccountTab(position == 0 ? 0 : position + 1);
                break;

            case 1:
                // The tap position indexes songs directly; the chosen category is stored on Core
                // and also passed as the "CATEGORY" extra.
                Core.getInstance().setCurrentCategory((Category) songs.get(position));
                startActivity(new Intent(this, VMEHomeBaseActivity.class).putExtra("CATEGORY", position));
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inflated before super.onCreate, so searchButton and any lookups by subclasses can find
        // their views.
        setContentView(R.layout.now_playing_base);
        searchButton = (ImageButton) findViewById(R.id.btn_drawerSearch);

        super.onCreate(savedInstanceState);
        // The drawer adds its menu fragment, which needs the created activity.
        setupDrawerMenu();
    }

    public void openHome() {
        // Opens the home activity and finishes this one.
        startActivityAndFinish(VMEHomeBaseActivity.class);
    }
}
