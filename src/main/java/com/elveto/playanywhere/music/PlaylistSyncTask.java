package com.elveto.playanywhere.music;

import android.os.AsyncTask;

import com.elveto.playanywhere.data.model.Playlist;

import java.util.Iterator;
import java.util.Map;

/**
 * Sends each pending playlist change to the server and drops the ones it accepts. The rest are
 * saved again for a later run.
 */
class PlaylistSyncTask extends AsyncTask<Void, Void, Void> {

    final MusicManager owner;
    
    PlaylistSyncTask(MusicManager musicManager) {
        owner = musicManager;
    }
    
    protected Void runSync(Void... params) {
            //Iterate over all pending local changes and attempt to sync them
            Iterator<Long> it = owner.pendingChanges.keySet().iterator();
            while (it.hasNext()) {
                Long key = (Long)it.next();
                PendingChange change = (PendingChange) owner.pendingChanges.get(key);
                    
                @SuppressWarnings("unchecked")
                Map<Object, Object> response = (Map<Object, Object>) owner.playlistManager.sendPlaylistRequest(change);

                // Only a "200" code counts as success, so a null response or any other code keeps
                // the change. Removal goes through the iterator, which keeps iteration over the
                // map valid.
                if (response != null && response.get("code").toString().equalsIgnoreCase("200")) {
                    //If the response code is 200, consider the update successful and remove the change from the pending changes
                    it.remove();
                    
                    // A successful create also adds the playlist locally from the change's id,
                    // name and location.
                    if (change.getOperation() == ChangeType.CREATE) { //If it was a "Create" then update the playlist list
                        Playlist playlist = new Playlist(change.getId(), change.getName(), change.getLocation());
                        owner.playlistManager.saveRecord(playlist);
                    }
                }
            }       
            
            //Store the remaining pending changes.
            owner.playlistManager.saveOfflinePlaylistRequests(owner.pendingChanges);

        return null;
    }

    @Override
    protected Void doInBackground(Void... value) {
        return runSync(value);
    }
}
