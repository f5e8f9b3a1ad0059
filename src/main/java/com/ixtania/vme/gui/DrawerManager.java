/*
 * Builds the navigation drawer from header items and their sub-item lists, hands the result to
 * MenuConfig and DrawerHelper, and passes each drawer click to the ItemActionListener as a menu
 * index and a child index. The single instance from getInstance keeps both the listener and the
 * built items. setupDrawer or setListener must run before any click arrives, because
 * onItemSelected calls the stored listener.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.view.View;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.utils.ListItem;
import com.lanmeria.tools.drawer.CategoryItem;
import com.lanmeria.tools.drawer.ChildClickListener;
import com.lanmeria.tools.drawer.DrawerHelper;
import com.lanmeria.tools.drawer.MenuConfig;
import com.lanmeria.tools.drawer.MenuHeader;

import java.util.ArrayList;
import java.util.Vector;

public class DrawerManager implements ChildClickListener {
    private static DrawerManager instance;
    private Vector drawerItems= new Vector();
    private ItemActionListener listener;

    /**
     * Constructor can not be called from outside
     */
    private DrawerManager(){
    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static DrawerManager getInstance() {
        if(instance==null){
            instance = new DrawerManager();
        }
        return instance;
    }

    @Override
    public void onItemSelected(View v, int menuIndex, int childIndex, long id){
        listener.onItemAction(menuIndex,childIndex);
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * subHeaders is read in step with headers, so it needs at least headers.size() entries. A null
     * entry gives a header with no children, and null sub-items are skipped. The listener is also
     * cast to Activity for MenuConfig, so it must be one.
     */
    public void setupDrawer(ItemActionListener listener,ArrayList<ListItem> headers, Object[] subHeaders, double scaleFactor){
    	this.listener = listener;
        drawerItems= new Vector();
        Vector tmpArr;
        for(int i=0;i<headers.size();i++){
        	ListItem item=headers.get(i);
            tmpArr =null;
            if(subHeaders[i]!=null){
                tmpArr=new Vector();
            	ArrayList tmpItems = (ArrayList)subHeaders[i];
                for(int j=0;j<tmpItems.size(); j++){
                    ListItem subItem=(ListItem)tmpItems.get(j);
                    if(subItem!=null){
                        tmpArr.add(new CategoryItem(subItem.getSourceId(),subItem.getTitle(),subItem.getTypeId(),subItem.getSubtypeId() , subItem.getResourceId()));
                    }
                }
            }
            MenuHeader mi= new MenuHeader(item.getTitle(),item.getSourceId(),item.getTypeId(),item.getTypeId(),tmpArr);
            drawerItems.add(mi);
        }
        MenuConfig config= MenuConfig.getInstance();
        // A scaleFactor of 4.0 or less picks the plain setup with no logo and an empty user name.
        // Anything above it picks the styled setup, which shows the drawer logo and the trimmed
        // number as the user name.
        if(scaleFactor<=4.0) {
            config.configure(2, android.R.drawable.divider_horizontal_bright, R.color.black_solid, drawerItems, this, (Activity) listener, R.id.btn_drawerMenu, -1, "", -1, -1, R.id.drawer_layout, R.id.slideout_placeholder);
        }else{
            // The settings value is turned into text. An 11-character string loses its first
            // character and a 12-character one its first two, so both end with 10 characters.
            // Other lengths pass through unchanged.
            String userName = String.valueOf(GlobalApplicationData.getSettings().getMsisdn());
            // strip the prefix from 11- and 12-digit numbers
            if(userName.length() == 11){
                userName = userName.substring(1,userName.length());
            }else if(userName.length() == 12){
                userName = userName.substring(2,userName.length());
            }
            config.configure(3, R.drawable.drawer_divider, R.color.transparent_complete, drawerItems, this, (Activity) listener, R.id.btn_drawerMenu, R.drawable.drawer_logo, userName, R.drawable.btn_drawer_tabs_bg_selector, R.drawable.btn_drawer_last_tab_bg_selector, R.id.drawer_layout, R.id.slideout_placeholder);
        }
        // Runs after configure so that DrawerHelper reads the filled-in config.
        DrawerHelper.setup(config);
    }
}
