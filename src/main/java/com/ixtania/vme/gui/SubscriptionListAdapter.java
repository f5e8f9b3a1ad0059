/*
 * Draws one subscription row into a recycled or newly inflated view. The row is the type 8 RowItem
 * given at construction, and the adapter reuses the holder kept in the view's tag. Title,
 * subtitle, label and the subscribed flag fill the texts and the tick image. The row's cancel
 * listener is attached to both the content area and the tick.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtania.vme.R;

public class SubscriptionListAdapter implements RowProvider
{
	private final RowItem rowItem;
	private SubscriptionRowHolder holder;
	private Context context;

	public SubscriptionListAdapter(RowItem text, Context context)
	{
		this.rowItem = text;
		this.context = context;
	}

	@Override
	public int getViewTypeCount()
	{
	    return 8;
	}

	@Override
	public View getView(int position, View convertView)
	{
		View retval = null;
	    // The holder field is overwritten on every call, so it always refers to the view bound
	    // last.
	    if (convertView == null)
	    {
	    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	retval = (ViewGroup) inflater.inflate(R.layout.my_subscription_list_row, null);
	        holder = new SubscriptionRowHolder(this, retval);
	        retval.setTag(holder);
	    }
	    else
	    {
	    	retval = convertView;
	    	holder = (SubscriptionRowHolder) retval.getTag();
	    }
	    
	    // fill in any details dynamically here
	    holder.planName.setText(rowItem.getTitle());
	    holder.planMessage.setText(rowItem.getSubtitle());
	    holder.tapToSubscribe.setText(rowItem.getLabel());
	    if(rowItem.isSubscribed())
	    	holder.tickImage.setImageResource(R.drawable.subscribe_pressed);
	    else
	    	holder.tickImage.setImageResource(R.drawable.subscribe_normal);
	    
	    holder.contentLayout.setOnClickListener(rowItem.getCancelClick());
	    holder.tickImage.setOnClickListener(rowItem.getCancelClick());
	    // Both clickable views get the same tag, {position, 11}, so the shared listener can tell
	    // from the tapped view alone which row it came from.
	    Object[] obj = new Object[2];
		obj[0]=position;
		obj[1]=11;
		holder.contentLayout.setTag(obj);
		holder.tickImage.setTag(obj);
	    return retval;
	}
}
