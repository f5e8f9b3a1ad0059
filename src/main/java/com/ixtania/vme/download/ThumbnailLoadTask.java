/*
 * Runs on a thread started by ThumbnailLoader.requestBitmap. For each entry of the owner's job, it
 * fetches and decodes the file and dispatches event 81 on notifier 10 with bitmap, x, y, slot and
 * path; an entry whose load throws gets no event. Afterwards it removes the job from pendingJobs
 * and wakes every thread waiting on the class lock.
 */
package com.ixtania.vme.download;

import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;

class ThumbnailLoadTask implements Runnable {

	final ThumbnailLoader owner;

	ThumbnailLoadTask(final ThumbnailLoader owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		final EventNotifier notifier = EventHub.getInstance().getNotifier(10);
		if (this.owner.job == null) {
			return;
		}
		// The size is read once, so entries merged into this job after the loop starts are not
		// served by this run.
		final int size = this.owner.job.entries.size();
		for (int i = 0; i < size; i++) {
			final ThumbnailEntry entry = this.owner.job.entries.elementAt(i);
			final Object[] args = new Object[] { null, entry.x, entry.y, entry.slot, this.owner.job.path };
			try {
				this.owner.fetch();
				args[0] = this.owner.loadBitmap();
				notifier.dispatchEvent(81, args);
			} catch (final Exception e) {
				args[0] = null;
			}
		}
		synchronized (ThumbnailLoader.class) {
			ThumbnailLoader.pendingJobs.remove(this.owner.job);
			ThumbnailLoader.class.notifyAll();
		}
	}

}
