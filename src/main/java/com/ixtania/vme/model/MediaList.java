package com.ixtania.vme.model;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.StringUtils;
import com.ixtania.vme.data.event.EventListener;

import java.util.Vector;

/**
 * Sliding window over a server list addressed by 1-based inclusive ranges [currentStart,
 * currentEnd], holding about windowSize items. One further page may be prefetched into pending.
 * Direction 0 loads the first page, 1 moves toward position 1, 2 moves past currentEnd.
 */
public abstract class MediaList implements EventListener {
	 

	private int windowSize;
	private int pageSize;

	private int currentStart, currentEnd;

	/**
	 * reachedStart is set by a short non-prefetched page and blocks direction 2. reachedEnd is set
	 * by a short prefetched page and is copied into reachedStart when that page is used.
	 */
	private boolean reachedStart		= false;;
	private boolean reachedEnd			= false;;
	private int direction;

	private Vector pending;
	protected Vector items;
	private int pendingStart, pendingEnd;

	private boolean prefetching			= false;
	private boolean requestInFlight		= false;
	private boolean discardResponse		= false;


	public MediaList(int pageSize, int windowSize)
	{
		DebugLog.log("DataModel", "VMEMediaList.VMEMediaList(int, int)");
		init(pageSize, windowSize, true);		
	}

	/**
	 * Subclasses using this constructor must call init, which creates items.
	 */
	public MediaList()
	{
		DebugLog.log("DataModel", "VMEMediaList.VMEMediaList()");
		
	}

	/**
	 * Ranges lying wholly inside the current window change nothing.
	 */
	private void updateWindow(int newcs, int newce, Vector newitems)
	{
		// new range reaches outside the current window
		if (newcs < currentStart || newce > currentEnd)
		{
			// navigating down
			if (direction == 2)
			{	
				// check if whole set needs to be ditched

				if (newce - currentStart > windowSize)
				{
					Vector uitems = new Vector();
					int dc = (newce - newcs) + 1;
					int dl = windowSize - dc;

					for (int i = items.size() - dl; i < items.size(); i++)
					{
						uitems.addElement(items.elementAt(i));
					}

					StringUtils.appendAll(uitems, newitems);

					if (items.size() < windowSize)
					{
						currentStart = (items.size() - dl) + 1;
					}
					else
					{
						currentStart = currentStart + dc;
					}

					items = uitems;
				}
				else
				{
					// keep the prior set
					StringUtils.appendAll(items, newitems);
				}

				currentEnd = newce;
			}
			else
			{
				Vector ditems = new Vector();

				// check if whole set needs to be ditched

				if (currentEnd - newcs > windowSize)
				{

					// new items go to the head
					int dc = (newce - newcs) + 1;
					int dl = windowSize - dc;

					StringUtils.appendAll(ditems, newitems);

					// followed by the leading part of the old window
					for (int i = 0; i < dl; i++)
					{
						ditems.addElement(items.elementAt(i));
					}

					currentEnd = currentEnd - dc;
					reachedStart = false;
				}
				else
				{
					// prepend new items
					StringUtils.appendAll(ditems, newitems);
					StringUtils.appendAll(ditems, items);
				}

				currentStart = newcs;
				items = ditems;
			}
		}
	}

	private boolean loadMore(int direction, boolean prefetch)
	{
		boolean gotMoreData = true;
		int s, e;

		DebugLog.log("DataModel", "VMEMediaList.get() : direction = " + direction);

		DebugLog.log("DataModel", "VMEMediaList.get() :_currentStart == " + currentStart + " & _currentEnd == " + currentEnd + " prefetch = " + prefetch + " hashCode = "
				+ this.hashCode());

		// Nothing lies before position 1, and nothing after a short page in direction 2. Only a
		// non-prefetch call announces this, with a null event.
		if ((direction == 1 && currentStart == 1) || (direction == 2 && reachedStart))
		{
			DebugLog.log("DataModel", "VMEMediaList.get() : Firing null event currentStart :" + currentStart + " currentEnd " + currentEnd);

			// couldn't get more data. send a null event
			if (prefetch == false)
			{
				fireEvent(null);
			}

			gotMoreData = false;
		}
		else
		{
			// Direction 0 with data already loaded republishes the window without a request.
			if (direction == 0 && items.size() > 0)
			{
				fireEvent(items);
				DebugLog.log("DataModel", "VMEMediaList.get() EVENT_REFRESH_MEDIALIST fired : currentStart :" + currentStart + " currentEnd " + currentEnd);

				gotMoreData = false;
			}
			else
			{
				if (direction == 0)
				{
					s = 1;
					e = (s + pageSize) - 1;
					// The first load continues downward, so the follow-up prefetch takes the next
					// page.
					direction = 2;
				}
				else if (direction == 1)
				{
					e = currentStart - 1;
					s = e - pageSize + 1;

					// Example: currentStart 20 with page 33 gives e 19, and s clamps to 1.
					if (s < 1)
					{
						s = 1;
					}
				}
				else
				{
					s = currentEnd + 1;
					e = (s + pageSize) - 1;
				}

				// check for cached results
				if (pending != null)
				{
					// A prefetched page at the wanted start is shown directly. The method returns
					// false so that navigate starts the next prefetch.
					if (s == pendingStart)
					{
						if (prefetch == false)
						{
							// we can use the last response
							updateWindow(pendingStart, pendingEnd, pending);
							reachedStart = reachedEnd;

							fireEvent(items);

							DebugLog.log("DataModel", "VMEMediaList.get() EVENT_REFRESH_MEDIALIST currentStart :" + currentStart + " currentEnd " + currentEnd);
						}

						return false;
					}
					else
					{
						// make old data invalid
						pending.removeAllElements();
						pending = null;
						pendingEnd = -1;
						pendingStart = -1;
						reachedEnd = false;

					}
				}
				else
				{

					// A prefetch already running in the same direction is adopted, so no new
					// request is sent. The flag only records whether its reply should be cached
					// or shown. Otherwise its reply is dropped and the wanted range requested.
					if (prefetching == true)
					{
						if (discardResponse == false && this.direction == direction)
						{
							this.prefetching = prefetch;
							return gotMoreData;
						}

						discardResponse = true;
						requestInFlight = false;
					}
				}

				this.direction = direction;
				this.prefetching = prefetch;

				// Media Listener will call onDataReceived()
				if (requestInFlight == false)
				{
					DebugLog.log("DataModel", "VMEMediaList.get() media requested from server");
					requestInFlight = true;

					requestRange(s, e);
				}
			}
		}
		return gotMoreData;
	}

	public abstract void registerListener();

	protected abstract void requestRange(int s, int e);

	protected void init(int pageSize, int windowSize, boolean prefetch)
	{
		DebugLog.log("DataModel", "VMEMediaList.init(int, int)");

		this.pageSize = pageSize;

		items = new Vector();
		pending = null;
		currentStart = 1;
		currentEnd = 0;
		pendingEnd = -1;
		pendingStart = -1;
		
		this.windowSize = windowSize;

		registerListener();
		DebugLog.log("DataModel", "VMEMediaList.init(int, int) requsting media form server");
		loadMore(0, prefetch);
	}

	protected abstract void fireEvent(Object eventObject);

	protected abstract void onPageLoaded(Vector page, int offset, int range);

	public void onDataReceived(Object eventObject)
	{
		try
		{
			if (eventObject == null)
			{
				prefetching = false;
				requestInFlight = false;
				discardResponse = false;
				fireEvent(null);
				DebugLog.log("DataModel", "VMEMediaList.eventNotify() EVENT_REFRESH_MEDIALIST fired : currentStart :" + this.currentStart + " currentEnd "
						+ this.currentEnd);
			}
			else
			{
				new Vector(3);
				Vector results = new Vector();
				results = (Vector) eventObject;

				// Response layout: 0 is the start and 1 the end, both strings; 2 holds the items.
				int ps = Integer.parseInt((String) results.elementAt(0)); // start of the received range
				int pe = Integer.parseInt((String) results.elementAt(1)); // end of the received range

				Vector mediaItems = (Vector) results.elementAt(2); // mediaItems to be added to list

				if (currentEnd == 0 && "Android".equalsIgnoreCase("Android"))
				{
					onPageLoaded(mediaItems, 0, 15);
				}

				if (prefetching)
				{
					// reset or a change of range set this while a prefetch ran, so that stale page is dropped.
					if (discardResponse == false)
					{

						// A short page marks the end, except one starting at 1 that ends inside
						// the window, such as a clamped upward page.
						if ((ps != 1 || pe >= currentEnd) && mediaItems.size() < pageSize)
						{
							reachedEnd = true;
						}

						pending = mediaItems;
						pendingStart = ps;
						pendingEnd = pe;

					}

					prefetching = false;
					requestInFlight = false;
					discardResponse = false;
				}
				else if (discardResponse)
				{
					// this page was requested before the list changed, so it is stale
					discardResponse = false;
				}
				else
				{
					if ((ps != 1 || pe >= currentEnd) && mediaItems.size() < pageSize)
					{
						reachedStart = true;
					}

					updateWindow(ps, pe, mediaItems);

					// Must be cleared before loadMore, or the follow-up prefetch would not be
					// sent.
					requestInFlight = false;
					loadMore(direction, true);

					fireEvent(items);

					DebugLog.log("DataModel", "VMEMediaList.eventNotify() EVENT_REFRESH_MEDIALIST fired : currentStart :" + this.currentStart + " currentEnd "
							+ this.currentEnd);
				}
			}
		}

		catch (Exception e)
		{
			DebugLog.log("DataModel", "VMEMediaList.eventNotify() Exception : " + e);
			prefetching = false;
			requestInFlight = false;
			discardResponse = false;
			if (AppConfig.debug)
				e.printStackTrace();
		}

	}

	public int getSize()
	{
		if (items != null)
		{
			return items.size();
		}
		return 0;
	}

	/**
	 * True only when a request went out. When the window or cache served the call, or no more data
	 * exists, a prefetch is started instead.
	 */
	public boolean navigate(int direction)
	{
		boolean gotMoreData = false;

		// synchronous call
		if (loadMore(direction, false) == false)
		{
			// call prefetch
			if (direction == 0)
			{
				loadMore(2, true);
			}
			else
			{
				loadMore(direction, true);
			}
		}
		else
		{
			gotMoreData = true;
		}

		return gotMoreData;
	}

	public Object getItem(int index)
	{
		if (items != null && index >= 0 && index < items.size())
		{
			return items.elementAt(index);
		}

		return null;
	}

	/**
	 * No request is made. A request still running has its reply discarded, and requestInFlight is
	 * cleared so that the next navigate can send one.
	 */
	public void reset()
	{
		DebugLog.log("DataModel", "VMEMediaList.reset()");
		items = new Vector();
		currentEnd = 0;
		currentStart = 1;
		pending = null;
		pendingEnd = -1;
		pendingStart = -1;
		reachedStart = false;
		reachedEnd = false;

		if (prefetching || requestInFlight)
		{
			discardResponse = true;
			requestInFlight = false;
		}
	}
	public int getCurrentStart()
	{
		return currentStart;
	}

	public int getCurrentEnd()
	{
		return currentEnd;
	}
}
