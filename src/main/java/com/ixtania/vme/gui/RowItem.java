/*
 * Holds the display data and click listeners for one list row, filled once from a type code and a
 * positional Object array. The constructor stores the type, then populate reads the array slots
 * that type defines and hands them to private setters. Callers such as SubscriptionListAdapter
 * read the values back through public getters. Apart from setEnabled, nothing can change a row
 * after construction. Several setters write a field of another name, but each setter is paired
 * with the getter of the same name, so the value given to setX is the one getX returns.
 */
package com.ixtania.vme.gui;

import android.view.View;

public class RowItem
{
	private boolean enabled;
	private boolean subscribed;
	private int itemId;
	private int type;
	private int count;
	private int extraCount;
	private int extraFlags;
	private int layoutId;
	/**
	 * setIconResId writes this field and getIconResId reads it, while setBadgeResId and
	 * getBadgeResId both use iconResId, so change each pair together.
	 */
	private int badgeResId;
	private int iconResId;
	private String title;
	private String subtitle;
	private String description;
	private String footer;
	private String label;
    private View.OnClickListener primaryClick;
    private View.OnClickListener secondaryClick;
    private View.OnClickListener tertiaryClick;
    private View.OnClickListener quaternaryClick;
    private View.OnClickListener quinaryClick;
    private View.OnClickListener senaryClick;
    private View.OnClickListener septenaryClick;
    /**
     * setOctonaryClick writes nonaryClick, setNonaryClick writes denaryClick and setDenaryClick
     * writes octonaryClick, and each getter reads the field its own setter writes.
     */
    private View.OnClickListener octonaryClick;
    private View.OnClickListener nonaryClick;
    private View.OnClickListener denaryClick;
    private View.OnClickListener thirdClick;
    /**
     * setCancelClick writes this field and getCancelClick reads it; setSubscribeClick and
     * getSubscribeClick use cancelClick instead.
     */
    private View.OnClickListener subscribeClick;
    private View.OnClickListener cancelClick;
    
    /**
     * The type must be set before populate runs, because populate picks the slot layout from it. A
     * type outside 0 to 9 leaves every other field at its default (0, false or null) and never
     * reads rowData.
     */
    public RowItem(int type, Object[] rowData)
    {
        this.type = type;
        populate(rowData);
    }
    private void setLayoutId(int layoutId)
    {
        this.layoutId = layoutId;
    }

    private void setPrimaryClick(View.OnClickListener primaryClick)
    {
        this.primaryClick = primaryClick;
    }

    private void setTitle(String title)
    {
        this.title = title;
    }
    /**
     * Each case reads a fixed set of slots, so rowData must have that many entries of the right
     * classes. A short array throws ArrayIndexOutOfBoundsException, and a wrong class throws
     * ClassCastException. A null in an Integer or Boolean slot throws NullPointerException when
     * unboxed, while String and listener slots may be null. One listener slot is often copied into
     * several click fields, so a view can attach the same handler to several widgets.
     */
    private void populate(Object[] rowData)
    {
        switch(type)
        {
	        // Type 0 takes {itemId, title, subtitle, count, listener}; slot 4 fills the primary
	        // through septenary clicks.
	        case 0:
		        	setItemId((Integer)rowData[0]);
		            setTitle((String)rowData[1]);
		            setSubtitle((String)rowData[2]);
		            setCount((Integer)rowData[3]);
		            setPrimaryClick((View.OnClickListener)rowData[4]);
		            setSecondaryClick((View.OnClickListener)rowData[4]);
		            setTertiaryClick((View.OnClickListener)rowData[4]);
		            setQuaternaryClick((View.OnClickListener)rowData[4]);
		            setQuinaryClick((View.OnClickListener)rowData[4]);
		            setSenaryClick((View.OnClickListener)rowData[4]);
		            setSeptenaryClick((View.OnClickListener)rowData[4]);
		            break;
		            
	        // Type 1 has no subtitle: {itemId, title, count, listener}. Slot 3 fills the third,
	        // secondary, tertiary, octonary, quinary and septenary clicks.
	        case 1:
		        	setItemId((Integer)rowData[0]);
		            setTitle((String)rowData[1]);
		            setCount((Integer)rowData[2]);
		            setThirdClick((View.OnClickListener)rowData[3]);
		            setSecondaryClick((View.OnClickListener)rowData[3]);
		            setTertiaryClick((View.OnClickListener)rowData[3]);
		            setOctonaryClick((View.OnClickListener)rowData[3]);
		            setQuinaryClick((View.OnClickListener)rowData[3]);
		            setSeptenaryClick((View.OnClickListener)rowData[3]);
		            break;
		            
	        // Types 2 and 3 give a layout id instead of an item id and are the only types that set
	        // enabled. Their listener comes back from getSubscribeClick.
	        case 2:
		        	setLayoutId((Integer)rowData[0]);
		            setTitle((String)rowData[1]);
		            setSubtitle((String)rowData[2]);
		            setEnabled((Boolean)rowData[3]);
		            setSubscribeClick((View.OnClickListener)rowData[4]);
		            break;
		            
	        case 3:
		        	setLayoutId((Integer)rowData[0]);
		            setTitle((String)rowData[1]);
		            setEnabled((Boolean)rowData[2]);
		            setSubscribeClick((View.OnClickListener)rowData[3]);
		            break;
		            
	        // Type 4 takes {itemId, title, listener}, with the listener behind the secondary,
	        // octonary, septenary, nonary and denary clicks.
	        case 4:
		            setItemId((Integer)rowData[0]);
		            setTitle((String)rowData[1]);
		            setSecondaryClick((View.OnClickListener)rowData[2]);
		            setOctonaryClick((View.OnClickListener)rowData[2]);
		            setSeptenaryClick((View.OnClickListener)rowData[2]);
		            setNonaryClick((View.OnClickListener)rowData[2]);
		            setDenaryClick((View.OnClickListener)rowData[2]);
		            break;
		            
	        // Type 5 uses nine slots: {itemId, title, subtitle, count, extraCount, extraFlags,
	        // iconResId, badgeResId, listener}.
	        case 5:
		            setItemId((Integer)rowData[0]);
		            setTitle((String)rowData[1]);
		            setSubtitle((String)rowData[2]);
		            setCount((Integer)rowData[3]);
		            setExtraCount((Integer)rowData[4]);
		            setExtraFlags((Integer)rowData[5]);
		            setIconResId((Integer)rowData[6]);
		            setBadgeResId((Integer)rowData[7]);
		            setPrimaryClick((View.OnClickListener)rowData[8]);
		            setSecondaryClick((View.OnClickListener)rowData[8]);
		            setTertiaryClick((View.OnClickListener)rowData[8]);
		            setQuaternaryClick((View.OnClickListener)rowData[8]);
		            setQuinaryClick((View.OnClickListener)rowData[8]);
		            setSenaryClick((View.OnClickListener)rowData[8]);
		            setSeptenaryClick((View.OnClickListener)rowData[8]);
		            break;	
		            
	        // Types 6 and 7 differ only by the footer in slot 4 of type 6, which moves count and
	        // the listener one slot later. Neither type sets secondaryClick.
	        case 6:
		            setItemId((Integer)rowData[0]);
		            setTitle((String)rowData[1]);
		            setSubtitle((String)rowData[2]);
		            setDescription((String)rowData[3]);
		            setFooter((String)rowData[4]);
		            setCount((Integer)rowData[5]);
		            setPrimaryClick((View.OnClickListener)rowData[6]);
		            setTertiaryClick((View.OnClickListener)rowData[6]);
		            setQuaternaryClick((View.OnClickListener)rowData[6]);
		            setQuinaryClick((View.OnClickListener)rowData[6]);
		            setSenaryClick((View.OnClickListener)rowData[6]);
		            setSeptenaryClick((View.OnClickListener)rowData[6]);
		            break;	
		            
	        case 7:
		            setItemId((Integer)rowData[0]);
		            setTitle((String)rowData[1]);
		            setSubtitle((String)rowData[2]);
		            setDescription((String)rowData[3]);
		            setCount((Integer)rowData[4]);
		            setPrimaryClick((View.OnClickListener)rowData[5]);
		            setTertiaryClick((View.OnClickListener)rowData[5]);
		            setQuaternaryClick((View.OnClickListener)rowData[5]);
		            setQuinaryClick((View.OnClickListener)rowData[5]);
		            setSenaryClick((View.OnClickListener)rowData[5]);
		            setSeptenaryClick((View.OnClickListener)rowData[5]);
		            
		            break;	
	        // Type 8 is the subscription row that SubscriptionListAdapter reads. For example,
	        // {"Plan", "Details", "Tap", Boolean.TRUE, listener} gives a row drawn with the
	        // pressed tick, and both its content and tick call the listener through
	        // getCancelClick.
	        case 8:
		           setTitle((String)rowData[0]);
		           setSubtitle((String)rowData[1]);
		           setLabel((String)rowData[2]);
		           setSubscribed((Boolean)rowData[3]);
		           setCancelClick((View.OnClickListener)rowData[4]);
		           break;
		           
	        // Type 9 puts one listener behind both getSecondaryClick and getCancelClick.
	        case 9:
		           setItemId((Integer)rowData[0]);
		           setTitle((String)rowData[1]);
		           setSubtitle((String)rowData[2]);
		           setSecondaryClick((View.OnClickListener)rowData[3]);
		           setCancelClick((View.OnClickListener)rowData[3]);
		           break;
        }
     }

	
	
	private void setItemId(int id) 
	{
		this.itemId = id;	
	}

	private void setThirdClick(View.OnClickListener onClickListener) 
	{
		this.thirdClick = onClickListener;
	}
	
	private void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	private void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
		
	}

	private void setCount(int count) {
		this.count = count;
		
	}

	private void setSecondaryClick(View.OnClickListener onClickListener) {
		this.secondaryClick = onClickListener;		
	}
	
	private void setDescription(String description)
	{
		this.description =  description;
	}
	
	private void setExtraCount(int extraCount)
	{
		this.extraCount =  extraCount;
	}
	
	private void setTertiaryClick(View.OnClickListener tertiaryClick)
	{
		this.tertiaryClick =  tertiaryClick;
	}
	
	private void setFooter(String footer)
	{
		this.footer =  footer;
	}
	
	private void setExtraFlags(int extraFlags)
	{
		this.extraFlags =  extraFlags;
	}
	
	private void setQuaternaryClick(View.OnClickListener quaternaryClick){
		this.quaternaryClick=quaternaryClick;
	}
	
	private void setLabel(String label)
	{
		this.label = label;
	}
	
	/**
	 * Writes iconResId, which getBadgeResId returns, so the badge value still round-trips by name.
	 */
	private void setBadgeResId(int badgeResId)
	{
		this.iconResId =  badgeResId;
	}
	
	private void setQuinaryClick(View.OnClickListener quinaryClick)
	{
		this.quinaryClick =  quinaryClick;
	}
	
	private void setIconResId(int resId)
	{
		this.badgeResId =  resId;
	}
	
	private void setSenaryClick(View.OnClickListener senaryClick)
	{
		this.senaryClick =  senaryClick;
	}
	
	private void setSeptenaryClick(View.OnClickListener septenaryClick)
	{
		this.septenaryClick =  septenaryClick;
	}
	
	/**
	 * The octonary, nonary and denary setters each write a field of another name. The getters with
	 * the same names read those same fields, so keep each setter in step with its getter when
	 * editing.
	 */
	private void setOctonaryClick(View.OnClickListener octonaryClick)
	{
		this.nonaryClick =  octonaryClick;
	}	
	
	private void setNonaryClick(View.OnClickListener nonaryClick)
	{
		this.denaryClick =  nonaryClick;
	}
	
	private void setDenaryClick(View.OnClickListener denaryClick)
	{
		this.octonaryClick =  denaryClick;
	}

	/**
	 * Writes subscribeClick, which getCancelClick reads, so the listeners of types 8 and 9 come
	 * back from getCancelClick.
	 */
	private void setCancelClick(View.OnClickListener subscribeClick)
	{
		this.subscribeClick = subscribeClick;
	}

	private void setSubscribeClick(View.OnClickListener cancelClick)
	{
		this.cancelClick = cancelClick;
	}
	
    public boolean isSubscribed() 
    {
		return subscribed;
	}
	
    public int getType()
    {
        return this.type;
    }
    
    /**
     * The only public setter. Otherwise enabled is set only for types 2 and 3 and is false by
     * default.
     */
    public void setEnabled(boolean enabled){
    	this.enabled = enabled;
    }
	
    public int getItemId()
    {
        return this.itemId;
    }
    
    public int getCount()
    {
        return this.count;
    }
    
    public int getExtraCount()
    {
        return this.extraCount;
    }
    
    public int getExtraFlags()
    {
        return this.extraFlags;
    }
	
    public String getTitle()
    {
        return this.title;
    }
    
    public String getSubtitle()
    {
        return this.subtitle;
    }
    
    public String getDescription()
    {
        return this.description;
    }
    
    public String getFooter()
    {
        return this.footer;
    }
    
    public String getLabel()
    {
        return this.label;
    }
    
    public int getIconResId()
    {
        return this.badgeResId;
    }
    
    public int getBadgeResId()
    {
        return this.iconResId;
    }	
	
	public View.OnClickListener getPrimaryClick()
	{
	    return primaryClick;
	}

	public View.OnClickListener getThirdClick()
	{
	    return thirdClick;
	}

	public View.OnClickListener getSecondaryClick()
	{
	    return secondaryClick;
	}

	public View.OnClickListener getTertiaryClick()
	{
		return tertiaryClick;
	}
	
	public View.OnClickListener getQuaternaryClick()
	{
        return quaternaryClick;
    }
	
	public View.OnClickListener getQuinaryClick()
	{
		return quinaryClick;
	}
	
	public View.OnClickListener getSenaryClick()
	{
		return senaryClick;
	}
	
	public View.OnClickListener getSeptenaryClick()
	{
		return septenaryClick;
	}
	
	public View.OnClickListener getOctonaryClick()
	{
		return nonaryClick;
	}
	
	public View.OnClickListener getNonaryClick()
	{
		return denaryClick;
	}
	
	public View.OnClickListener getDenaryClick()
	{
		return octonaryClick;
	}
	
	public View.OnClickListener getCancelClick()
	{
		return subscribeClick;
	}
	
	public View.OnClickListener getSubscribeClick()
	{
		return cancelClick;
	}
	
	public boolean isEnabled(){
		return enabled;
	}
}
