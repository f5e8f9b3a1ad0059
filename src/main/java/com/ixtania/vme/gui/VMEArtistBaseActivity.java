/*
 * Hosts the artist screens as tabs. It reads ARTIST_POSITION (default 0) and ARTIST_TYPE (default
 * -1) from the launching intent, fills a ViewPager through ArtistPagerAdapter, binds a
 * TabPageIndicator to it, and opens on the first tab. A back press first tries
 * onBackPressedCollapse, then leaves search mode, and only then falls through to the default back
 * handling.
 */
package com.ixtania.vme.gui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtania.vme.R;
import com.viewpagerindicator.TabPageIndicator;

public class VMEArtistBaseActivity extends VMEBaseClass{
    ViewPager pager;
    ArtistPagerAdapter pagerAdapter;
    int artistPosition;
    
    /**
     * Stays -1 when the intent carries no ARTIST_TYPE extra.
     */
    int artistType=-1;
    

    @Override
    public void onBackPressed() {
        
        if(!onBackPressedCollapse()){
            
            // Leaving search mode swaps the search bar for the normal bar and consumes the press,
            // so the activity stays open.
            if(mSearchMode){
                
                mSearchMode = false;
                View searchBar = findViewById(R.id.drawerMenuBarSearch);
                searchBar.setVisibility(View.GONE);
                View normalBar = findViewById(R.id.drawerMenuBarNormal);
                normalBar.setVisibility(View.VISIBLE);

            
            }
            else {
                super.onBackPressed();
            }        
        }
    }

    /**
     * Only hides tv_category_name, if that view is present.
     */
    private void updatePanelHeight(){
        int textViewId = R.id.tv_category_name; 
        TextView categoryNameTextView = (TextView)findViewById(textViewId);
        if(categoryNameTextView != null){
            categoryNameTextView.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        artistPosition = intent.getIntExtra("ARTIST_POSITION", 0);
        
        try {
            artistType=intent.getIntExtra("ARTIST_TYPE", -1);  
        } catch (Exception e) {
        }
        
        pagerAdapter = new ArtistPagerAdapter(this,getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        pager = (ViewPager) findViewById(R.id.pager);
        
        // The adapter must be set before setViewPager below, because TabPageIndicator rejects a
        // pager that has no adapter.
        pager.setAdapter(pagerAdapter);
        
        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        indicator.setVisibility(View.VISIBLE);
        indicator.setViewPager(pager);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);


        pager.setCurrentItem(0);

        // Keeps two pages on each side of the current one alive, so neighbouring tabs are not
        // rebuilt when the user swipes to them.
        pager.setOffscreenPageLimit(2);

        updatePanelHeight();
        
    }
    
    /**
     * Shows its section number as centered text. It needs arguments to be set (a missing
     * ARG_SECTION_NUMBER key reads as 0) and returns no view when it has no activity.
     */
    public static class DummySectionFragment extends Fragment {
        public DummySectionFragment() {
        }

        public static final String ARG_SECTION_NUMBER = "section_number";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView rootView = null;
            FragmentActivity activity = this.getActivity();
            
            if(activity != null){
                rootView = new TextView(activity);
                rootView.setGravity(Gravity.CENTER);
                Bundle args = getArguments();
                rootView.setText(Integer.toString(args.getInt(ARG_SECTION_NUMBER)));
            }
            
            return rootView;
        }
    }
    
}
