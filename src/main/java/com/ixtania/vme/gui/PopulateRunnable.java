/*
 * Builds the compilation's expandable playlist list when run, and is posted to the UI thread by
 * populateListAsync.
 */
package com.ixtania.vme.gui;

class PopulateRunnable implements Runnable {
	final VMEPlaylistCompilation compilation;

	PopulateRunnable (VMEPlaylistCompilation c) {
		this.compilation = c;
	}
	
    @Override
    public void				run () {
    	this.compilation.initExpandableList();
    }
}
