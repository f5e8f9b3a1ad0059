/*
 * Shows a search's artist results in a list whose adapter and item click listener are one
 * SearchArtistsAdapter, built in onCreate from the query. onCreateView inflates the layout, then
 * onViewCreated shows the loading panel, binds the list and registers the adapter with
 * SearchEventHub; onDestroy closes the adapter. The show and hide methods post their view changes
 * to the activity's UI thread, so they can be called from other threads. The three result methods
 * return at once before onAttach and skip their work while rootView is null.
 */
package com.ixtania.vme.gui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.SearchArtistsAdapter;
import com.ixtania.vme.gui.controller.SearchEventHub;
import com.ixtania.vme.log.LogHub;

/**
 * The query comes in through the constructor and is kept in the arguments too, so an instance the
 * system recreates through the no-argument constructor gets it back in onCreate. The lint check that
 * objects to the argument constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public class VMESearchArtistFragment extends Fragment
{
    /**
     * Set in onAttach. showResults, showNoResults and showVideoError return without doing anything
     * while it is null.
     */
    private Activity attachedActivity;

    /**
     * onCreate reads it back from the "query" argument, which replaces any value the constructor
     * set.
     */
    private String query;

    /**
     * Null until onCreateView; every panel lookup goes through it by id.
     */
    View rootView;

    ListView artistListView;

    /**
     * Created in onCreate, so it already exists when onViewCreated binds it to the list.
     */
    private SearchArtistsAdapter controller;

    public VMESearchArtistFragment()
    {
    }

    /**
     * Uses the key "query", the same key onCreate reads, so the query survives when the system
     * recreates the fragment.
     */
    public VMESearchArtistFragment(final String q)
    {
        this.query = q;
        Bundle args = new Bundle();
        args.putString("query", q);
        setArguments(args);
    }

    /**
     * Needs rootView, so it runs from onViewCreated. If the layout has no list or no controller
     * exists, nothing is bound.
     */
    private void initListView()
    {
        artistListView = (ListView) rootView.findViewById(R.id.lv_artist_list);

        if(artistListView != null && controller != null)
        {
            // add new no results view
            View errorMessageView = null;
            Activity activity = getActivity();

            if(activity != null)
            {
                // The error view is inflated without a parent and added to the list's own parent,
                // filling it. setEmptyView then lets the ListView swap to it whenever the adapter
                // reports zero rows.
                LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                errorMessageView = inflater.inflate(R.layout.search_error_msg, null);
                ((ViewGroup)artistListView.getParent()).addView(errorMessageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }

            if(errorMessageView != null)
            {
                artistListView.setEmptyView(errorMessageView);
            }

            artistListView.setOnItemClickListener(controller);
            artistListView.setAdapter(controller);

            // Restores the position the controller remembers. For example, an offset of 12 makes
            // row 12 the first visible row again after the view is recreated.
            artistListView.setSelection(controller.getScrollOffset());
        }
    }

    public void showResults()
    {
        if(attachedActivity == null)
        {
            return;
        }

        attachedActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if(rootView != null)
                {
                    RelativeLayout mainLinearLayoutErrorMsg = (RelativeLayout) rootView.findViewById(R.id.rl_layout_search_error_msg);

                    // hideLoading posts its own runnable, so the panel disappears only after this
                    // one has finished.
                    hideLoading();

                    // Hides the no-results panel that showNoResults may have shown and makes the
                    // list visible again.
                    mainLinearLayoutErrorMsg.setVisibility(View.GONE);
                    artistListView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Starts the artist screen with the clicked position and type 111. These are the same extras
     * VMESearchBaseActivity.openHomeBaseActivity sends, except that it always uses position 0.
     */
    public void openArtist(int position)
    {
        Intent newSearch = new Intent(getActivity(), VMEArtistBaseActivity.class);
        newSearch.putExtra("ARTIST_POSITION", position);
        newSearch.putExtra("ARTIST_TYPE", 111);
        startActivity(newSearch);
    }

    public void showNoResults()
    {
        if(attachedActivity == null)
        {
            return;
        }

        attachedActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                LogHub.logInfo("SEARCH", "showResultsNotAvailableView started");

                if(rootView != null)
                {
                    hideLoading();

                    RelativeLayout mainLinearLayoutErrorMsg = (RelativeLayout) rootView.findViewById(R.id.rl_layout_search_error_msg);

                    if(mainLinearLayoutErrorMsg != null)
                    {
                        // Only the error panel is shown here; the list's visibility is left as it
                        // is.
                        mainLinearLayoutErrorMsg.setVisibility(View.VISIBLE);
                    }

                    RelativeLayout.LayoutParams linParams =new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    linParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                }
            }
        });
    }

    /**
     * Must run only after onCreateView, because the runnable looks the panel up in rootView
     * without a null check.
     */
    public void showLoading()
    {
        Activity activity = getActivity();

        if(activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    LinearLayout mLinearLayoutLoading = (LinearLayout) rootView.findViewById(R.id.ll_loading);

                    if(mLinearLayoutLoading != null)
                    {
                        // Raises the panel above its siblings so that a visible list does not
                        // cover it.
                        mLinearLayoutLoading.bringToFront();
                        mLinearLayoutLoading.setVisibility(View.VISIBLE);
                        mLinearLayoutLoading.invalidate();
                    }
                }
            });
        }
    }

    public void hideLoading()
    {
        Activity activity = getActivity();

        if(activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    LinearLayout mLinearLayoutLoading = (LinearLayout) rootView.findViewById(R.id.ll_loading);

                    if(mLinearLayoutLoading != null)
                    {
                        mLinearLayoutLoading.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Raises the list above its siblings and redraws it. Any exception, such as a null list before
     * initListView has run, is swallowed.
     */
    public void refreshList()
    {
        try
        {
            artistListView.bringToFront();
            artistListView.invalidate();
        }
        catch(Exception e)
        {

        }
    }

    public void showVideoError()
    {
        if(attachedActivity == null)
        {
            return;
        }

        attachedActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if(rootView != null)
                {
                    // Hides the list and the video error panel, then shows the loading panel
                    // through another posted runnable.
                    artistListView.setVisibility(View.GONE);

                    RelativeLayout mainLinearLayoutErrorMsg = (RelativeLayout) rootView.findViewById(R.id.rl_layout_video_error_msg);

                    if(mainLinearLayoutErrorMsg != null)
                    {
                        mainLinearLayoutErrorMsg.setVisibility(View.GONE);
                    }

                    RelativeLayout.LayoutParams linParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    linParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                    showLoading();
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.attachedActivity = activity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With no arguments, the adapter gets the query from the constructor, or null after the
        // no-argument constructor.
        if(getArguments() != null)
        {
            this.query = getArguments().getString("query");
        }
        this.controller = new SearchArtistsAdapter(this, this.query);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.rootView = inflater.inflate(R.layout.search_artist_fragment, container, false);
        return this.rootView;
    }

    @Override
    public void onDestroy()
    {
        controller.close();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The loading panel is shown first and the list bound next. The controller is registered
        // for search events last, once the list already uses it.
        showLoading();
        initListView();
        SearchEventHub.getInstance().addListener(this.controller);
    }
}
