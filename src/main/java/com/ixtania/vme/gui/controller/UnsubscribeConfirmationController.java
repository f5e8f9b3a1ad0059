/*
 * Drives the unsubscribe confirmation screen. The constructor subscribes to notifier 13 and sends
 * a plan-list request. onEvent() keeps only the plans of type "S" from the reply and closes the
 * screen with a toast on the unsubscribe result events. The confirm button sends an unsubscribe
 * request for the product id set through setProductId(), so that id must be set before the user
 * confirms.
 */
package com.ixtania.vme.gui.controller;

import android.view.View;
import android.view.View.OnClickListener;

import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.gui.VMEUnsubscribeConfirmationActivity;
import com.ixtania.vme.gui.utils.ToastHelper;
import com.ixtania.vme.model.PlanItem;
import com.ixtania.vme.request.GetPlanListChange;
import com.ixtania.vme.request.UnsubscribeRequest;

import java.util.ArrayList;
import java.util.Vector;

public class UnsubscribeConfirmationController implements OnClickListener, EventListener{
	ArrayList<PlanItem> songs = null;
	PlanItem selectedSong = null;
	VMEUnsubscribeConfirmationActivity activity;
	private long productId;
	
	public UnsubscribeConfirmationController(VMEUnsubscribeConfirmationActivity activity)
	{
		this.activity = activity;
		EventHub.getInstance().getNotifier(13).addListener(this, 1000);

		GetPlanListChange plnChange = new GetPlanListChange("down");
		plnChange.send();
	}
	
	/**
	 * Returns 2 for the three handled event types and 0 for any other.
	 */
	@Override
	public int onEvent(int eventType, Object data) {
		int result = 0;
		String userMessage = "";
		switch (eventType)
		{
			case 103:
				if(data != null)
				{
					// The user message is at index 1 of the event's vector data. The toast is
					// posted to the UI thread, but finish() is called here right away.
					final String message = (String)((Vector<Object>)data).get(1);
					if(activity != null)
					{
						activity.runOnUiThread(new Runnable(){
							public void run(){
								ToastHelper.showToast(message, activity);
							}
						});
					}	
					activity.finish();
					result = 2;
				}
				break;
			case 104:
				// Unlike 103, this case shows the toast on the calling thread.
				userMessage = (String)((Vector<Object>)data).get(1);		
				ToastHelper.showToast(userMessage, activity);
				activity.finish();
				result = 2;
				break;
			case 105:
				if(data != null)
				{
					// songs is rebuilt on each reply. For example, plans of types "S", "M" and "S"
					// leave two entries.
					songs = new ArrayList<PlanItem>();
					ArrayList<PlanItem> list = new ArrayList<PlanItem>((Vector<PlanItem>)data);
					for(int count=0;count<list.size();count++)
					{
						if(list.get(count).getPlanType().equals("S"))
							songs.add(list.get(count));
					}
					activity.clearDrawerSearchText();
				}
				result = 2;
				break;
		}
		return result;
	}
	/**
	 * Removes the notifier 13 subscription and drops the activity reference.
	 */
	public void detach()
	{
		EventHub.getInstance().getNotifier(13).removeListener(this);
		activity = null;
	}
	public void setProductId(long id)
	{
		productId = id;
	}
	public ArrayList<PlanItem> getSongs()
	{
		return songs;
	}
	public long getProductId()
	{
		return productId;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			// With more than one plan, the activity sets up its sliding panel.
			case R.id.content:
				if(songs != null && !songs.isEmpty())
				{
					if(songs.size()>1)
						activity.initSlidingPanel();
					else {
						PlanItem item = songs.get(0);
					}
				}
				break;
			case R.id.btn_i_changed_my_mind:
				activity.finish();
				break;
			case R.id.confirm_unsubscribe:
				// Uses the productId current at click time, which is 0 if setProductId() was never
				// called.
				UnsubscribeRequest unsubscribe = new UnsubscribeRequest(productId);
				unsubscribe.send();
				break;
			default:	
				// Other clicks are expected to carry an Object[] tag holding the list position at
				// index 0 and an action code at index 1.
				Object[] data = (Object[])v.getTag();
				View tabBar = (View)v.getParent();
				tabBar.getTag();
				
				int myPosition = (Integer)data[0];
				int tag = (Integer)data[1];
				selectedSong = songs.get(myPosition);
			
				switch(tag)
				{
					case 11:
						if(songs != null)
						{
						}
						break;
				}
						break;
		}		
	}

}
