/*
 * Runs a search for the text in the launching intent and shows the results in a ViewPager whose
 * tabs are fed by SearchPagerAdapter. onCreate builds the pager and a hidden tab strip, sets up
 * the search bar, submits the query to a SearchController2 and registers it with SearchEventHub;
 * onDestroy closes it. setResultCounts stores incoming counts and, on the UI thread, writes the
 * result summary, shows the tabs and selects the first category that has results. The
 * resultsPending flag stops onResume from showing the tab strip before results for a new search
 * have arrived.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.R;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.gui.controller.SearchController2;
import com.ixtania.vme.gui.controller.SearchEventHub;
import com.ixtania.vme.log.LogHub;
import com.viewpagerindicator.TabPageIndicator;

public class VMESearchBaseActivity extends VMEBaseClass
{
    private ImageButton searchButton;

    private TabPageIndicator tabIndicator;

    /**
     * Submits the search, handles clicks on the search bar's back button and receives
     * SearchEventHub events. setResultCounts asks it hasMore.
     */
    SearchController2 searchController;
    SearchPagerAdapter pagerAdapter;
    ViewPager viewPager;

    /**
     * Trimmed text from the launching intent. openWebView also sets it and updatePanelHeight
     * returns it.
     */
    String searchText;
    /**
     * Last counts given to setResultCounts. openHelpScreen reads them when it runs, which may be
     * 2000 ms later.
     */
    private long songCount;
    private long albumCount;
    private long videoCount;
    private long artistCount;

    private final String screenName = "Search";
    /**
     * Set when a search starts and cleared by the next onResume. While it is set, onResume leaves
     * the tab strip hidden.
     */
    private boolean resultsPending = false;

    /**
     * Handles no messages. It only runs the delayed openHelpScreen call, on the main thread where
     * the activity creates it.
     */
    final Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {

        }
    };

    /**
     * Switches the drawer bar to its search form, fills the field with searchText, puts the cursor
     * at the end and hides the keyboard. onCreate and every onResume call it, so the field always
     * mirrors searchText.
     */
    private void showBitRateDialog()
    {
        findViewById(R.id.drawerMenuBarNormal).setVisibility(View.GONE);
        findViewById(R.id.drawerMenuBarSearch).setVisibility(View.VISIBLE);	

        //Search bar
        mSearchBar = (AutoCompleteTextView) findViewById(R.id.et_drawerSearchBar);
        mSearchBar.setText(searchText);	
        mSearchBar.setSelection(mSearchBar.getText().length());
        // Hide the keyboard
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchBar.getWindowToken(), 0);
    }

    /**
     * Shows the result counts and the tabs and selects the tab of the first category with results.
     */
    final void openHelpScreen()
    {
        updateResultCount(albumCount, songCount, videoCount, artistCount);

        showTabIndicator();

        selectTab(albumCount, songCount, videoCount, artistCount);
    }

    private void showTabIndicator()
    {
        if(tabIndicator != null)
        {
            tabIndicator.setVisibility(View.VISIBLE);
            tabIndicator.notifyDataSetChanged();
        }
    }

    /**
     * Priority is songs, then albums, then videos, with artists as the fallback. For example, s=0,
     * a=3, v=5 picks "AL", while all zeros pick "A".
     */
    private void selectTab(final long a, final long s, final long v, final long ar)
    {
        final String[] categories = ServerConfig.categoryNames;
        final String name;

        if(s > 0)
        {
            name = "S";
        }
        else if(a > 0)
        {
            name = "AL";
        }
        else if(v > 0)
        {
            name = "V";
        }
        else
        {
            name = "A";
        }

        // Selects the page at the index of that name in ServerConfig.categoryNames. With no match,
        // the current page stays.
        for(int i = 0; i < categories.length; i++)
        {
            if(categories[i].equals(name))
            {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * For example, s=2, a=1, v=0, ar=4 gives the found label followed by "2 songs, 1 albums, 0
     * videos, 4 artists", using the localized words.
     */
    private void updateResultCount(final long a, final long s, final long v, final long ar)
    {
        final TextView tvSearchResultCount = (TextView)findViewById(R.id.tv_search_result_count);

        if(a == 0 && s == 0 && v == 0 && ar == 0)
        {
            tvSearchResultCount.setText(getString(R.string.lbl_no_search_results));
        }
        else
        {
            final StringBuilder sb = new StringBuilder(getString(R.string.str_search_found))
            .append(" " + s + " " + getString(R.string.str_search_songs))
            .append(", " + a + " " + getString(R.string.str_search_albums))
            .append(", " + v + " " + getString(R.string.str_search_videos))
            .append(", " + ar + " " + getString(R.string.str_search_artists));

            if(tvSearchResultCount != null)
            {
                tvSearchResultCount.setText(sb.toString());
            }
        }
    }

    /**
     * The counts are stored on the calling thread before anything is posted, so the UI-thread code
     * and a later openHelpScreen read them.
     */
    public void setResultCounts(final long a, final long s, final long v, final long ar)
    {
        this.albumCount = a;
        this.songCount = s;
        this.videoCount = v;
        this.artistCount = ar;

        runOnUiThread(new Runnable()
        {
            public void run()
            {
                // An emptied search bar takes priority over any counts and shows the no-results
                // label instead.
                if(((EditText)findViewById(R.id.et_drawerSearchBar)).getText().toString().equals(""))
                {
                    clearDrawerSearchText();
                }
                else if(searchController.hasMore())
                {
                    // When the controller reports more results, the artist screen opens at
                    // position 0, and the summary and tabs are filled in 2000 ms later through
                    // handler.
                    openHomeBaseActivity();

                    handler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            openHelpScreen();
                        }
                    }, 2000);
                }
                else
                {
                    openHelpScreen();
                }
            }

        });
    }

    /**
     * Stores the search text.
     */
    public void openWebView(final String url)
    {
        this.searchText = url;
    }

    /**
     * Returns the current search text.
     */
    public String updatePanelHeight()
    {
        return searchText;
    }

    /**
     * Shows the searching label in the result count view.
     */
    public void initSlidingPanel()
    {
        final TextView tvSearchResultCount = (TextView)findViewById(R.id.tv_search_result_count);
        tvSearchResultCount.setText(R.string.lbl_searching);
    }

    /**
     * Posts to the UI thread, hides the keyboard using the application context and shows the
     * no-results label.
     */
    public void clearDrawerSearchText()
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                final EditText etDrawerSearchBar = ((EditText)findViewById(R.id.et_drawerSearchBar));

                final InputMethodManager imm =
                        (InputMethodManager) GlobalApplicationData.getAppContext().getSystemService(VMESearchBaseActivity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etDrawerSearchBar.getWindowToken(), 0);
                ((TextView)findViewById(R.id.tv_search_result_count)).setText(getString(R.string.lbl_no_search_results));
            }
        });
    }

    /**
     * Moves the cursor to the end and removes the autocomplete adapter, so the field offers no
     * suggestions. Relies on mSearchBar, which showBitRateDialog sets.
     */
    public void setMiniPlayerClickListeners()
    {
        int searchLength = mSearchBar.getText().toString().length();
        mSearchBar.setSelection(searchLength);

        mSearchBar.setAdapter(null);
    }

    @Override
    public void onBackPressed()
    {
        // Only when onBackPressedCollapse returns false does the activity go back and finish.
        if(!onBackPressedCollapse())
        {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LogHub.logInfo(screenName, "VMESearchBaseActivity.onCreate()");

        pagerAdapter = new SearchPagerAdapter(this, getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        final TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        this.tabIndicator = indicator;
        // Stays hidden until openHelpScreen, or a later onResume, shows it.
        indicator.setVisibility(View.GONE);

        indicator.setViewPager(viewPager);

        // Keeps three pages on each side of the current one alive, so switching among them does
        // not recreate their fragments.
        viewPager.setOffscreenPageLimit(3);

        final LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final RelativeLayout rl_inner_nodes = (RelativeLayout) findViewById(R.id.rl_inner_nodes);
        if(rl_inner_nodes != null)
        {
            rl_inner_nodes.setVisibility(View.GONE);
        }

        layoutInflater.inflate(R.layout.search_results_top_bar, (ViewGroup)findViewById(R.id.rl_spinnerParent));

        // The launching intent must carry the "Search text" extra, because trim on a null extra
        // throws NullPointerException.
        searchText = getIntent().getStringExtra("Search text").trim();

        searchController = new SearchController2(this);
        showBitRateDialog();

        viewPager.setCurrentItem(0);
        // Set before the search is submitted, so the onResume that follows onCreate leaves the tab
        // strip hidden.
        resultsPending = true;
        searchController.submitSearch(searchText);

        searchButton = (ImageButton)findViewById(R.id.btn_searchbarBack);
        searchButton.setOnClickListener(searchController);

        SearchEventHub.getInstance().addListener(searchController);
    }

    @Override
    protected void onDestroy()
    {
        LogHub.logInfo(screenName, "VMESearchBaseActivity.onDestroy()");
        // The controller is closed before the base class tears the activity down.
        searchController.close();

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(final Intent intent)
    {
        super.onNewIntent(intent);

        if(tabIndicator != null)
        {
            // Hides the old results' tabs and marks a result as pending, so the next onResume does
            // not show them again. searchText is not taken from the new intent here.
            tabIndicator.setVisibility(View.GONE);
        }
        resultsPending = true;
    }

    @Override
    protected void onResume()
    {
        LogHub.logInfo(screenName, "VMESearchBaseActivity.onResume()");
        showBitRateDialog();

        // The flag is consumed once. Later resumes show the tab strip.
        if(resultsPending)
        {
            resultsPending = false;
        }
        else
        {
            showTabIndicator();
        }

        super.onResume();
    }

    /**
     * Opens VMEArtistBaseActivity at position 0 with type 111, the same extras the artist
     * fragment's openArtist sends.
     */
    public void openHomeBaseActivity()
    {
        Intent newSearch = new Intent(this, VMEArtistBaseActivity.class);
        newSearch.putExtra("ARTIST_POSITION", 0);
        newSearch.putExtra("ARTIST_TYPE", 111);
        startActivity(newSearch);
    }
}
