/*
 * Loads the adapter's playlist tracks on a background thread and requests their art there, then on
 * the UI thread stores the result in the adapter's tracks field as returned and asks the activity
 * to update its panel height.
 */
package com.ixtania.vme.gui.controller;

import android.os.AsyncTask;

import com.elveto.playanywhere.cache.InventoryItem;
import com.ixtania.vme.Core;
import com.ixtania.vme.gui.utils.UIUtils;

import java.util.ArrayList;

class TracksFromPlaylistTask extends AsyncTask
{
    final MyPlaylistDetailAdapter controller;
    
    TracksFromPlaylistTask(MyPlaylistDetailAdapter controller)
    {
        this.controller = controller;
    }
    
    protected ArrayList<InventoryItem> queryTracks(Void... params)
    {
        ArrayList<InventoryItem> tracks = controller.queryPlaylistTracks();
        UIUtils.requestTrackArts(tracks, Core.getInstance().getGridImageSize());
        return tracks;
    }
    
    protected void applyTracks(ArrayList<InventoryItem> tracks)
    {
        // AsyncTask's own onPostExecute does nothing, so this call has no effect.
        super.onPostExecute(tracks);
        controller.tracks = tracks;
        controller.activity.updatePanelHeight();
    }

    protected Object doInBackground(Object... params)
    {
        // Runs off the UI thread; the database query and art requests happen here.
        return queryTracks((Void[])params);
    }
    
    protected void onPostExecute(Object result)
    {
        applyTracks((ArrayList<InventoryItem>)result);
    }
}
