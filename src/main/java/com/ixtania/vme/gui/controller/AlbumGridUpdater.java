/*
 * Applies newly arrived album data on the UI thread: hides the no-albums view, refreshes the grid
 * and adapter, and reopens scroll paging through canLoadMore; any exception is printed and
 * swallowed.
 */
package com.ixtania.vme.gui.controller;

class AlbumGridUpdater implements Runnable {
	final AlbumGridController controller;
	private final Object data;
	
	
	AlbumGridUpdater(AlbumGridController controller, Object data)
	{
		this.controller = controller;
		this.data=data;
	}
	
	@Override
	public void run() 
	{
		try
		{
		
			controller.fragment.setNoAlbumsVisible(false);
			if (data != null)
			{
				controller.fragment.refreshGrid();
				controller.notifyDataSetChanged();
				
				controller.canLoadMore= true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
