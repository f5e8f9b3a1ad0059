/*
 * Runs on the UI thread after event 161: shows the spinner when the categories model is missing or
 * empty, then always refreshes the adapter.
 */
package com.ixtania.vme.gui.controller;

import com.ixtania.vme.Core;
import com.ixtania.vme.model.AlbumList;

class AlbumGridEmptyCheck implements Runnable
{
	final AlbumGridController controller;
	
	AlbumGridEmptyCheck(AlbumGridController controller)
	{
		this.controller = controller;
	}
	
	@Override
	public void run() 
	{
			AlbumList list = Core.getInstance().getCategoriesModel();
			if (list==null || list.getSize() == 0)
			{
				controller.fragment.showLoading();
			}
			controller.notifyDataSetChanged();
	}
}
