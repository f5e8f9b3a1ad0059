/*
 * Caches the five child views of one subscription row layout, looked up once when the row is
 * inflated. SubscriptionListAdapter can then refill a recycled row without searching its view tree
 * again.
 */
package com.ixtania.vme.gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.vme.R;

public class SubscriptionRowHolder
{
	final TextView planName;
	final TextView planMessage;
	final TextView tapToSubscribe;
	final ImageView tickImage;
	final RelativeLayout contentLayout;
	final SubscriptionListAdapter owner;
	
	SubscriptionRowHolder(SubscriptionListAdapter owner, View view)
	{
		this.owner = owner;
	    this.planName = (TextView) view.findViewById(R.id.tv_plan_name);
	    this.planMessage = (TextView) view.findViewById(R.id.tv_plan_message);
	    this.tapToSubscribe = (TextView) view.findViewById(R.id.tv_tap_to_subscribe);
	    this.tickImage = (ImageView) view.findViewById(R.id.iv_tick);
	   this.contentLayout = (RelativeLayout) view.findViewById(R.id.content);
	}
}
