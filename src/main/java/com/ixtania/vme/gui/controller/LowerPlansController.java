/*
 * Loads a downward plan-change list for its activity: construction subscribes to notifier 13 and
 * sends the request, onEvent stores the returned plans and has the activity build its sliding
 * panel, and release unsubscribes and drops the activity.
 */
package com.ixtania.vme.gui.controller;

import android.view.View;

import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.PlanItem;
import com.ixtania.vme.request.GetPlanListChange;
import com.ixtania.vme.gui.VMELowerPlansActivity;

import java.util.ArrayList;
import java.util.Vector;

public class LowerPlansController
  implements View.OnClickListener, EventListener
{
  ArrayList<PlanItem> items = null;
  private VMELowerPlansActivity activity;
  PlanItem selectedItem = null;
  
  public LowerPlansController(VMELowerPlansActivity paramVMELowerPlansActivity)
  {
	  this.activity = paramVMELowerPlansActivity;
    // Subscribed before the request is sent so the reply event can reach this listener.
    EventHub.getInstance().getNotifier(13).addListener(this, 1000);
    new GetPlanListChange("down").send();
  }
  
  public ArrayList<PlanItem> getItems()
  {
    return this.items;
  }
  
  @Override
  public int onEvent(int paramInt, Object paramObject)
  {
    // Returns 2 for the handled codes 104 and 105 and 0 for any other code.
    int i = 2;
    switch (paramInt)
    {
    case 104:
      activity.finish();
      break;
    case 105:
    	if (paramObject != null)
        {
          // Copies the Vector into a new list; a null payload keeps the previous items and skips
          // the panel rebuild.
          this.items = new ArrayList((Vector)paramObject);
          this.activity.initSlidingPanel();
        }
      break;
    default: 
      i = 0;
      break;
    }
    
    return i;
  }
  
  @Override
  public void onClick(View paramView)
  {
	// The tag must be an Object[] of two Integers, an item index then an action code, and items
	// must already be loaded, or the casts and get throw.
	Object[] arrayOfObject = (Object[])paramView.getTag();
    ((View)paramView.getParent()).getTag();
    int i = ((Integer)arrayOfObject[0]).intValue();
    int j = ((Integer)arrayOfObject[1]).intValue();
    this.selectedItem = ((PlanItem)this.items.get(i));
    switch (j)
    {
    case 11:
      if ((this.activity != null) && (this.selectedItem != null))
      {
      }
      break;
    default: 
      break;
    }
  }
  
  public void release()
  {
    EventHub.getInstance().getNotifier(13).removeListener(this);
    this.activity = null;
  }
}
