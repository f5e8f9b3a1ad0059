/*
 * Shows subscription plans in a list backed by a SubscriptionPlanAdapter that is created fresh in
 * onViewCreated. A second after the view is created, message 1000 shows the loading panel and asks
 * the adapter to send a subscription request. refreshPlans later hides the panel and binds the
 * list on the UI thread, and the list is bound only once the adapter reports plans. The fragment
 * also listens for ViewPager page changes and records the selected page in currentPage.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.SubscriptionPlanAdapter;
import com.ixtania.vme.log.LogHub;

public class VMEMySubscriptionFragment extends Fragment implements ViewPager.OnPageChangeListener{
	private static final String TAG = VMEMySubscriptionFragment.class.getSimpleName();
	public ListView planList;
	private Activity activity;
	
	SubscriptionPlanAdapter adapter;
	/**
	 * Set by the one-argument constructor, 0 when the no-argument constructor is used, and
	 * returned by getPlanId.
	 */
	private long planId = 0;
	
	public VMEMySubscriptionFragment(long planId){
		this.planId=planId;
	}

	LinearLayout loadingLayout;
	
	public VMEMySubscriptionFragment(){
		
	}
	public long getPlanId(){
		return planId;
	}
	/**
	 * Hides the loading panel and then rebinds from the adapter's own plans, all on the UI thread;
	 * does nothing while detached.
	 */
	public void refreshPlans(String[] plans){
		if(activity!=null){
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					hideProgress();
					setupPlanList();
				}
			});
		}
	}
	
	/**
	 * Runs only with a view and an attached activity. The list is made visible and bound only when
	 * adapter.getPlans() is non-null; until then it keeps the visibility from its layout. Needs
	 * adapter to be set, which onViewCreated does before its first call.
	 */
	public void setupPlanList(){
		View view = getView();
		if(view != null && activity != null){
			planList=(ListView)view.findViewById(R.id.lv_supscription_plan);	
			if(adapter.getPlans()!=null){
				planList.setVisibility(View.VISIBLE);
				if(planList!=null){
					planList.setAdapter(adapter);	
				}
			}
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	int currentPage=0;

	/**
	 * The loading panel is looked up each time and cached in loadingLayout, which hideProgress and
	 * hideLoadingOnUi reuse. A missing id ends in the catch branch, which logs through LogHub and
	 * prints the stack trace only when AppConfig.debug is set.
	 */
	public void showProgress(){
		try {
			View view = getView();
			if(view != null){
				loadingLayout = ((LinearLayout)view.findViewById(R.id.ll_loading));
				loadingLayout.setVisibility(View.VISIBLE);
			}
		}catch (Exception ex) {
			LogHub.logInfo("Subscription","VMEMySubscriptionFragment.showProgressbar() Exception : " + ex);
			if(AppConfig.debug){
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Uses the panel cached by showProgress. If called before showProgress, loadingLayout is null
	 * and the call only logs.
	 */
	public void hideProgress(){
		try {
			loadingLayout.setVisibility(View.GONE);
		} catch (Exception ex) {
			LogHub.logInfo("Subscription","VMEMySubscriptionFragment.removeProgressbar() Exception : " + ex);
			if(AppConfig.debug){
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Callable from any thread: the hide is posted to the UI thread and is skipped if the fragment
	 * is detached or the panel was never cached.
	 */
	public void hideLoadingOnUi(){
		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(loadingLayout!=null)
						loadingLayout.setVisibility(View.GONE);
				}
			});
		}
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		LogHub.logDebug(TAG, "onAttach called on parentActivity = " + this.activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView;

		rootView = (View) inflater.inflate(
				R.layout.my_subscription_new_plan, container, false);
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Cancels the delayed request before the adapter is destroyed.
		handler.removeMessages(1000);
		if(adapter != null) {
			adapter.destroy();
		}
		planList = null;
		
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		activity = null;
		LogHub.logDebug(TAG, "onDetach called on parentActivity.");
		super.onDetach();
	}

	@Override
	public void onPause() {
		// reads the adapter's registration state; the value is not used
		boolean flag = adapter.registered;
		super.onPause();
	}
	

	@Override
	public void onResume() {
		// reads the adapter's registration state; the value is not used
		boolean flag = adapter.registered;
		super.onResume();
		
	}
	

	/**
	 * Message 1000, sent from onViewCreated, first shows progress and then starts the subscription
	 * request.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1000:
					showProgress();
					adapter.sendSubscriptionRequest();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Every message rebinds the plan list, whatever its code; returning true marks it as handled.
	 */
	Handler planHandler= new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			setupPlanList();
			return true;
		}
	});

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Each view creation gets a new adapter, and it must exist before setupPlanList reads its
		// plans.
		adapter = new SubscriptionPlanAdapter(this);
		setupPlanList();		
		handler.sendEmptyMessageDelayed(1000, 1000);
	}
}
