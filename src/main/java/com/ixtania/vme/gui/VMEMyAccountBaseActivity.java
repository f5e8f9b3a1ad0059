/*
 * Account screen that shows eight pages in a ViewPager, with a TabPageIndicator. The page to open
 * comes from the "pos" extra, both in onCreate and again in onNewIntent when the activity is
 * reused. A "downloadContentId" extra is also read at creation. In search mode, back first closes
 * the search bar before the activity is left.
 */
package com.ixtania.vme.gui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtania.vme.DeviceInfo;
import com.ixtania.vme.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Vector;

/**
 * Eight account pages in a ViewPager with a tab indicator.
 */
public class VMEMyAccountBaseActivity extends VMEBaseClass
{
  ViewPager pager;
  Vector<Fragment> fragments;
  /**
   * Stays 0 when the extra is absent, since getLong defaults to 0.
   */
  long downloadContentId;
  private final int pageCount;

  public VMEMyAccountBaseActivity()
  {
    this.pageCount = 8;
    this.downloadContentId = 0L;
  }

  @Override
  public void onBackPressed()
  {
    if (!onBackPressedCollapse())
    {
      // In search mode, back only swaps the search bar for the normal bar and leaves the screen
      // open.
      if (this.mSearchMode)
      {
        this.mSearchMode = false;
        findViewById(R.id.drawerMenuBarSearch).setVisibility(View.GONE);
        findViewById(R.id.drawerMenuBarNormal).setVisibility(View.VISIBLE);
        return;
      }
      super.onBackPressed();
      // Removes the exit animation.
      overridePendingTransition(0, 0);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Filled with eight nulls so slots can be set by index, matching pageCount.
    this.fragments = new Vector<Fragment>(8);
    for (int i = 0; i < 8; i++)
      this.fragments.add(i, null);
    this.pager = ((ViewPager)findViewById(R.id.pager));
    MyAccountPagerAdapter pagerAdapter = new MyAccountPagerAdapter(this, getSupportFragmentManager());
    this.pager.setAdapter(pagerAdapter);
    TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
    indicator.setVisibility(View.VISIBLE);
    indicator.setViewPager(this.pager);
    // Keeps all eight pages alive on SDK 14+ devices that are not low-memory; otherwise only one
    // neighbour each side.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (!DeviceInfo.isLowMemoryDevice()))
      this.pager.setOffscreenPageLimit(7);
    else
      this.pager.setOffscreenPageLimit(1);
    Bundle extras = getIntent().getExtras();
    // Needs the starting intent to carry extras; "pos" defaults to page 0 when absent.
    int position = extras.getInt("pos");
    this.pager.setCurrentItem(position);
    this.downloadContentId = extras.getLong("downloadContentId");
    TextView categoryName = (TextView)findViewById(R.id.tv_category_name);
    if (categoryName != null)
      categoryName.setVisibility(View.GONE);
  }

  @Override
  protected void onDestroy()
  {
    this.fragments.clear();
    this.fragments = null;
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // Reused activity: only switches the page, so existing fragments stay in place.
    int position = intent.getExtras().getInt("pos");
    this.pager.setCurrentItem(position);
  }

  /**
   * Shows the "section_number" argument as centred text. It needs arguments to be set, and it
   * returns no view when there is no activity.
   */
  public static class DummySectionFragment extends Fragment
  {
    public DummySectionFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
      FragmentActivity activity = getActivity();
      TextView textView = null;
      if (activity != null)
      {
        textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        Bundle arguments = getArguments();
        textView.setText(Integer.toString(arguments.getInt("section_number")));
      }
      return textView;
    }
  }
}
