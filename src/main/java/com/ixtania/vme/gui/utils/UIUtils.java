/*
 * Static helpers for the GUI: loading playlists and tracks through the settings store from
 * GlobalApplicationData, casting inventory items to tracks, setting view alpha across platform
 * versions, sending album art requests for tracks or albums, and small string checks. The loaders
 * catch every exception, so on failure they return an empty list. The art requests also catch
 * everything and only log the error.
 */
package com.ixtania.vme.gui.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Album;
import com.elveto.playanywhere.data.model.Playlist;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.request.GetAlbumArtsRequest;

import java.util.ArrayList;

public class UIUtils
{
	public static int digitLength = 10;
	public static ArrayList<InventoryItem> loadTracks()
	{
		ArrayList<InventoryItem> result = new ArrayList<InventoryItem>();

		try
		{
			// Queries all Playlist records with no filter, ordered by name.
			result = GlobalApplicationData.getSettings().queryRecords(new Playlist(), null, "name");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	public static ArrayList<InventoryItem> loadTracksByIds( Playlist playlist)
	{
		ArrayList<InventoryItem> result = new ArrayList<InventoryItem>();

		try
		{
		    // The track list is a space-separated string of ids turned into an SQL IN list, for
		    // example "3 7 12" becomes "id IN (3, 7, 12)".
		    result =  GlobalApplicationData.getSettings().queryRecords(new Track(), "id IN (" + playlist.getTracklist().replace(" ", ", ") + ")", null);
		}
		catch (Exception exception)
		{
            exception.printStackTrace();
		}

		return result;
	}

    public static ArrayList<Track> castToTracks( ArrayList<InventoryItem> source )
    {
        ArrayList<Track> result = new ArrayList<Track>();

        for (int i = 0; i < source.size(); ++i)
        {
            // Each item is cast, so an item that is not a Track throws ClassCastException out of
            // this method.
            result.add((Track) source.get(i));
        }

        return result;
    }

	@SuppressLint("NewApi")
	public static void setViewAlpha( View view , float alpha )
	{
		// Before Honeycomb views have no setAlpha, so a zero-length AlphaAnimation with fill-after
		// holds the view at the given alpha.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB )
		{
			AlphaAnimation alphaUp = new AlphaAnimation(alpha, alpha);
			alphaUp.setDuration(0);
			alphaUp.setFillAfter(true);
			view.startAnimation(alphaUp);
		}
		else
		{
			view.setAlpha(alpha);
		}
    }

    public static void requestTrackArts( ArrayList<InventoryItem> tracks, int side )
    {
        try
        {
            if ((tracks != null) && (tracks.size() > 0))
            {
                long[] trackIds = new long[ tracks.size() ];
                for (int index = 0; index < tracks.size(); index++)
                {
                    Track track = (Track) tracks.get(index);
                    // A null track leaves its id slot at 0; a non-numeric third-party id throws
                    // NumberFormatException, which is caught below, and then no request is sent.
                    if(track!=null)
                    trackIds[index] = Long.parseLong( track.getThirdPartyId() );
                }
                GetAlbumArtsRequest request = new GetAlbumArtsRequest(trackIds,side);
                request.send();
            }
        }
        catch (Exception ex)
        {
            Log.d("VM","UIUtils.requestAlbumArtsForTracks( ):" + ex.toString());
        }
    }

    public static boolean isNumericOfLength(String str)
    {
        boolean result = false;
        // True only for a string of exactly digitLength characters that are all digits; with the
        // default of 10, "0123456789" passes and "012345678" fails on length. A null string
        // throws.
        if (str.length() == digitLength)
        {
            int index = 0;
            for (; index < digitLength; index++)
            {
                if (!Character.isDigit(str.charAt(index)))
                {
                    return result;
                }
            }
            return true;
        }
        return result;
    }

    public static void requestAlbumArts( ArrayList<InventoryItem> albums, int side )
    {
        try
        {
            if ((albums != null) && (albums.size() > 0))
            {
                long[] albumIds = new long[albums.size()];
                for (int index = 0; index < albums.size(); index++)
                {
                    Album album = (Album) albums.get(index);
                    if(album!=null)
                        albumIds[index] = Long.parseLong(album.getThirdPartyId());
                }
                GetAlbumArtsRequest request = new GetAlbumArtsRequest( albumIds, side );
                request.send();
            }
        }
        catch (Exception ex)
        {
            Log.d("VM", "UIUtils.requestAlbumArtsForAlbums( ):" + ex.toString());
        }
    }

	public static boolean isNotEmpty(String string)
	{
		return (string != null) && (string.length() > 0);
    }
}
