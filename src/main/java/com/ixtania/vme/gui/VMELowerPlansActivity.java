/*
 * Lists the plans that LowerPlansController supplies, each as a type-8 row of a MultiTypeAdapter.
 * onCreate adds the plans layout to the base activity's root view below the spinner bar, hides the
 * pager title strip, reads the plan id and fills the list. Leaving by back starts
 * VMEUnsubscribeConfirmationActivity with that plan id, then finishes this activity.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerTitleStrip;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixtania.vme.R;
import com.ixtania.vme.model.PlanItem;
import com.ixtania.vme.gui.controller.LowerPlansController;
import com.ixtania.vme.gui.controller.MultiTypeAdapter;

import java.util.ArrayList;

public class VMELowerPlansActivity extends VMEBaseClass
{
  private LowerPlansController plansController;
  /**
   * −1 when the starting intent carries no "PLAN_ID_TO_UNSUBSCRIBE".
   */
  private long planId;
/**
 * Created during construction, so it runs on the main thread. Any message, whatever its what
 * value, rebuilds the list; initSlidingPanel uses it to defer the rebuild.
 */
Handler handler=new Handler (new Handler.Callback() {
	
	@Override
	public boolean handleMessage(Message msg) {
		updatePanelHeight();
		return true;
	}
});
	private ListView listView;
	/**
	 * Each plan becomes a type-8 row holding name, description, button label, not-subscribed flag
	 * and the controller. A new adapter replaces the old one each time; null items leave the
	 * list untouched.
	 */
	public void updatePanelHeight()
	{
		listView=(ListView)findViewById(R.id.lv_lower_plans_list);
		ArrayList<PlanItem> items=plansController.getItems();
				if(items!=null)
				{
					ArrayList<RowItem> rowItemList=new ArrayList<RowItem>();
					 for (int i = 0; i < items.size(); i++) 
					 {
				            RowItem item = new RowItem(8, new Object[]{items.get(i).getPlanName(), items.get(i).getMessage(), getString(R.string.btn_tap_to_subscribe), false, plansController});
				            rowItemList.add(item);
					 }
					 
					 if(listView!=null)
					 {
						 listView.setDividerHeight(0);
							MultiTypeAdapter adapter=new MultiTypeAdapter (rowItemList, this);
								listView.setAdapter(adapter);
					 }
					 
				}
	}
	public void initSlidingPanel()
	{

		handler.sendEmptyMessage(0);
		
		
	}
	
	/**
	 * Passes the stored plan id on to the confirmation screen and closes this screen.
	 */
	public void clearDrawerSearchText()
	{
		Intent is=new Intent(this, VMEUnsubscribeConfirmationActivity.class);
		is.putExtra("PLAN_ID_TO_UNSUBSCRIBE", planId);
		startActivity(is);
		finish();
	}
	@Override
	public void onBackPressed()
	{
		// Only when the base class's collapse check returns false does back open the confirmation
		// screen and then finish.
		if (!onBackPressedCollapse())
		{
				clearDrawerSearchText();
				super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View mContentView = null;
		LayoutInflater minflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentView = minflater.inflate(R.layout.lower_plans, null);
		
		// Relies on the layout prepared by super.onCreate containing rootView, rl_spinnerParent
		// and pager_title_strip; any missing view would throw here.
		RelativeLayout rootView = (RelativeLayout)findViewById(R.id.rootView);
		rootView.addView(mContentView);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, R.id.rl_spinnerParent);
		
		mContentView.setLayoutParams(params);
		PagerTitleStrip strip = (PagerTitleStrip)findViewById(R.id.pager_title_strip);
		strip.setVisibility(View.GONE);
		planId=getIntent().getLongExtra("PLAN_ID_TO_UNSUBSCRIBE", -1L);
		plansController=new LowerPlansController(this);
		updatePanelHeight();
		
	}
	@Override
	protected void onDestroy() {
		// Releases the controller created in onCreate.
		plansController.release();
		super.onDestroy();
	}
}
