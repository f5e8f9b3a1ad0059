/*
 * Pages the album catalogue through MediaList. requestRange sends GetAlbums for a range,
 * album-list data arrives as event 51 on notifier 5 and goes to onDataReceived, and fireEvent
 * forwards refreshes as event 21 on notifier 9. When a page is loaded, a background thread loads
 * thumbnails for its albums and dispatches event 21 again once all are done. fireEvent also copies
 * the first albums into retainedAlbums the first time items exist.
 */
package com.ixtania.vme.model;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.request.GetAlbums;
import com.ixtania.vme.download.ThumbnailLoader;

import java.util.Vector;

public class AlbumList extends MediaList implements EventListener {

	/**
	 * Copy of the first retainLimit albums, filled by fillRetainedAlbums and kept afterwards.
	 */
	private Vector retainedAlbums;
	private int retainLimit;
	boolean fetching = false;

	public AlbumList() {

		super(20, 200);
	}

	/**
	 * Runs only while retainedAlbums is null and retainLimit is non-zero, so it fills at most
	 * once. retainLimit is lowered to the item count: a limit of 10 with 4 items copies 4 and
	 * leaves retainLimit at 4.
	 */
	private void fillRetainedAlbums() {
		if (items != null && items.size() != 0 && retainedAlbums == null
				&& retainLimit != 0) {
			DebugLog.log("DataModel", "filling Retained albums");
			retainedAlbums = new Vector(retainLimit);

			if (items.size() < retainLimit)
				retainLimit = items.size();

			for (int i = 0; i < retainLimit; i++)
				retainedAlbums.addElement(items.elementAt(i));

		}
	}

	@Override
	public int onEvent(int event, Object data) {
		switch (event) {
		case 51: {
			try {
				DebugLog.log("DataModel",
						"getAlbums VMEAlbums.eventNotify() EVENT_ALBUMSLIST_RECEIVED");
				onDataReceived(data);
			} catch (Exception e) {
				DebugLog.log("DataModel", "VMEAlbums.eventNotify() Exception : "
						+ e);
				if (AppConfig.debugEnabled)
					e.printStackTrace();
			}
			break;
		}
		}

		// Every event, handled or not, returns 2; exceptions from onDataReceived are logged, not
		// rethrown.
		return 2;
	}

	public Album getAlbum(int index) {
		return (Album) this.getItem(index);
	}

	@Override
	public void registerListener() {
		EventHub.getInstance().getNotifier(5)
				.addListener(this, 1000);

		DebugLog.log("DataModel",
				"VMEAlbums.registerListener() EVENT_NOTIFIER_ALBUMS registered");

	}

	@Override
	protected void requestRange(int start, int count) {

		new GetAlbums(start, count).send();

	}

	@Override
	protected void fireEvent(Object data) {
		fillRetainedAlbums();

		EventHub.getInstance().getNotifier(9)
				.dispatchEvent(21, data);

	}

	@Override
	protected void onPageLoaded(final Vector itemsInRange, int start, int end) {

		// A start past end, or at or beyond the list size, leaves nothing to load. end is then
		// clamped, so start 0 and end 25 over 20 items copies elements 0 to 19.
		if (start > end || start >= itemsInRange.size())
			return;

		if (end > itemsInRange.size())
			end = itemsInRange.size();

		fetching = true;

		// The page is copied into its own vector so the background thread does not iterate
		// itemsInRange.
		final Vector pageItems = new Vector(end - start);

		for (; start < end; start++)
			pageItems.addElement(itemsInRange.elementAt(start));

		// Load the thumbnails of the page in the background
		new Thread(new Runnable() {
			public void run() {

				EventNotifier myNotifier = EventHub.getInstance()
						.getNotifier(9);

				for (int i = 0; i < pageItems.size(); i++) {
					Album album = (Album) pageItems.elementAt(i);

					ThumbnailLoader thumbLoader = new ThumbnailLoader(
							1, album
									.getAlbumId(), album.getArtistName(),
							Core.getInstance().getGridImageSize());
					thumbLoader.load();
				}

				// Set back only after every thumbnail in the page has been loaded. The event that
				// follows carries the whole items list, not just the page.
				fetching = false;

				// Notify listeners once the thumbnails are loaded
				myNotifier.dispatchEvent(
						21, items);
			}

		}).start();
	}

	public void unregisterListener() {
		EventHub.getInstance().getNotifier(5)
				.removeListener(this);

		DebugLog.log("DataModel",
				"VMEAlbums.close() EVENT_NOTIFIER_ALBUMS unregistered");
	}

	/**
	 * True exactly when navigate accepts the index.
	 */
	public boolean hasAlbum(int index) {
		if (navigate(index))
			return true;
		else
			return false;
	}

}
