/*
 * Loads the tracks named by the adapter's trackIds on a background thread and requests their art
 * there, then on the UI thread stores them in the adapter, turning a null result into an empty
 * list, and asks the activity to update its panel height.
 */
package com.ixtania.vme.gui.controller;

import android.os.AsyncTask;

import com.elveto.playanywhere.cache.InventoryItem;
import com.ixtania.vme.Core;
import com.ixtania.vme.gui.utils.UIUtils;

import java.util.ArrayList;

class TracksByIdsTask extends AsyncTask
{
    final MyPlaylistDetailAdapter controller;
    
    TracksByIdsTask(MyPlaylistDetailAdapter controller)
    {
        this.controller = controller;
    }
    
    protected ArrayList<InventoryItem> queryTracksByIds(Void... params)
    {
        ArrayList<InventoryItem> tracks = controller.queryTracksByIds();
        UIUtils.requestTrackArts(tracks, Core.getInstance().getGridImageSize());
        return tracks;
    }
    
    protected void applyTracks(ArrayList<InventoryItem> tracks)
    {
        if (tracks == null)
        {
            controller.tracks = new ArrayList<InventoryItem>();
        }
        else
        {
            controller.tracks = tracks;
        }

        controller.activity.updatePanelHeight();        
    }

    /**
     * Runs off the UI thread, so it must not touch views.
     */
    protected Object doInBackground(Object... params)
    {
        return queryTracksByIds((Void[])params);
    }
    
    /**
     * Runs on the UI thread, where writing the adapter's tracks field is safe for the list view.
     */
    protected void onPostExecute(Object result)
    {
        applyTracks((ArrayList<InventoryItem>)result);
    }

}
