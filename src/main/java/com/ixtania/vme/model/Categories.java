/*
 * Holds the category tree received from the server and looks categories up by id. getCategories
 * sends a request when the list is empty and returns what is held now. The reply arrives as event
 * 71 and replaces the whole list. Lookups walk the top level, then a parent's subcategories.
 */
package com.ixtania.vme.model;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.request.CategoriesRequest;

import java.util.Vector;

public class Categories implements EventListener {

	private Vector categories = null;

	public Categories()
	{
		DebugLog.log("DataModel", "VMECategories.VMECategories()");
		categories = new Vector();
		registerListener();
	}

	/**
	 * Linear scan that returns the first entry whose id matches, or null if none does.
	 */
	private Category findById(int id, Vector entries) {

		for(int i = 0; i < entries.size(); i++)
		{
			Category category = (Category) entries.elementAt(i);

			if(category.getId() == id)
			{
				return category;
			}
		}
		return null;
	}

	/**
	 * Returns the first entry flagged as default, so when several are flagged the earliest wins.
	 * Returns null for a null list or one with no flagged entry.
	 */
	private Category findDefault(Vector entries) {

		if(entries != null)
		{
			for(int i = 0; i < entries.size(); i++)
			{
				Category category = (Category) entries.elementAt(i);

				if(category.isDefault())
				{
					DebugLog.log("DataModel", "VMECategories.getDefaultSubCateogry() default category name = " + category.getName() + " : id = " + category.getId());
					
					return category;
				}
			}
		}
		return null;
	}

	public int onEvent(int eventId, Object eventObject) {
		switch (eventId) {
			case 71 : // EVENT_CATEGORIES_RECEIVED
	
			try {
				if(eventObject != null)
				{
					DebugLog.log("DataModel", "VMECategories.eventNotify() EVENT_CATEGORIES_RECEIVED eventObject != null");
					// A null reply leaves the previous list in place rather than clearing it.
					categories = (Vector) eventObject;
				}
				else
				{
					DebugLog.log("DataModel", "VMECategories.eventNotify() EVENT_CATEGORIES_RECEIVED eventObject == null");
				}
	
			} catch (Exception e) {
				DebugLog.log("DataModel", "VMECategories.eventNotify() Exception : " + e);
				if (AppConfig.debug)
					e.printStackTrace();
			}
			break;
	
		default:
			break;
		}
	
		return 2;
	}

	/**
	 * parent must not be null. A parent with a null subcategory list gives null.
	 */
	public Category getDefaultSubcategory(Category parent) {

		Vector subCategories = parent.getSubCategories();

		if(subCategories != null)
		{
			return findDefault(subCategories);
		}

		return null;
	}

	/**
	 * Returns [parent, child] only when both ids are found, otherwise null. For example, ids 3 and
	 * 17 give a two-element vector only if category 3 has a subcategory 17. Going through
	 * getCategories may send a server request when nothing is held yet.
	 */
	public Vector getCategoryPath(int categoryID, int subCategoryID) {
		Vector path = new Vector(2);
		Category parent, child;

		Vector categories = getCategories();

		if (categories != null)
		{
			parent = findById(categoryID, categories);

			if (parent != null)
			{
				path.addElement(parent);
				child = parent.getSubCategories() != null ? findById(subCategoryID, parent.getSubCategories()) : null;

				if (child != null)
				{
					path.addElement(child);
					return path;
				}
			}
		}

		return null;
	}

	public void registerListener() {
		EventHub.getInstance().getNotifier(6).addListener(this, 1000);
		DebugLog.log("DataModel", "VMECategories.registerListener() EVENT_NOTIFIER_CATEGORIES registered");
	}

	public void close() {
		EventHub.getInstance().getNotifier(6).removeListener(this);
		DebugLog.log("DataModel", "VMECategories.close() EVENT_NOTIFIER_CATEGORIES unregistered");
	}

	public Vector getCategories() {
		// The reply is applied by onEvent, so this call returns the vector held now, which may
		// still be empty.
		if (categories == null || categories.size() <= 0)
		{
			DebugLog.log("DataModel", "VMECategories.getVMECategories() requesting categories from server");
			CategoriesRequest request = CategoriesRequest.getInstance();
			request.send();
		}

		DebugLog.log("DataModel", "VMECategories.getVMECategories() categories count = " + categories.size());

		return categories;
	}

	public String getCurrentCategoriesAsString()
	{
		String currentCategories = null;
		
		Core vmeController = Core.getInstance();

		// Both the current category and subcategory must be set. The result is the parent id, a
		// comma and the subcategory id, such as 3,17, otherwise null.
		if (vmeController.getCurrentCategoryItem() != null && vmeController.getCurrentSubcategory() != null)
		{
			currentCategories = new String(vmeController.getCurrentCategoryItem()
					.getId()
					+ ","
					+ vmeController.getCurrentSubcategory().getId());

			DebugLog.log("DataModel", "VMECategories.getCurrentCategoriesAsString() categories string = " + currentCategories);
		}
		return currentCategories;
	}

}
