package com.elveto.playanywhere.music;

import android.content.Context;
import android.os.AsyncTask;

import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.util.GlobalApplicationData;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Keeps the playlist changes the server has not taken yet (made offline, with negative ids), in
 * the order they were made and stored in "offline_playlist_requests" so they survive a restart.
 * Once the server answers a playlist call again, PlaylistSyncTask sends the kept ones.
 */
public class MusicManager {

    ConcurrentSkipListMap<Long, PendingChange> pendingChanges = new ConcurrentSkipListMap<Long, PendingChange>();

    DatabaseManager playlistManager;

    private PlaylistSyncTask syncTask;

    public MusicManager(Context context) {
        playlistManager = GlobalApplicationData.getSettings();
        Map<Long, PendingChange> saved = playlistManager.loadOfflinePlaylistRequests();
        if (saved != null) {
            pendingChanges.putAll(saved);
        }
    }

    /**
     * Keeps the change after the ones already kept and returns its key.
     */
    public synchronized Long addPendingChange(PendingChange change) {
        Long key = pendingChanges.isEmpty() ? Long.valueOf(1) : Long.valueOf(pendingChanges.lastKey() + 1);
        pendingChanges.put(key, change);
        playlistManager.saveOfflinePlaylistRequests(pendingChanges);
        return key;
    }

    /**
     * Drops a change the server has taken. The server is reachable again, so the changes still
     * kept are sent now.
     */
    public synchronized void removePendingChange(Long key) {
        pendingChanges.remove(key);
        playlistManager.saveOfflinePlaylistRequests(pendingChanges);
        if (!pendingChanges.isEmpty() && (syncTask == null || syncTask.getStatus() == AsyncTask.Status.FINISHED)) {
            syncTask = new PlaylistSyncTask(this);
            syncTask.execute();
        }
    }
}
