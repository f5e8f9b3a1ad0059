/*
 * Looks up a media id by content hash in the persisted scan map, matching without regard to case.
 */
package com.elveto.playanywhere.media.scan;

import com.elveto.playanywhere.util.GlobalApplicationData;

import java.util.Map;

public class MediaIdLookup
{
    public static String findMediaId(String hash)
    {

        for (Map.Entry<String, AudioMeta> job : GlobalApplicationData.getSettings().loadAudioMetaScanMap().entrySet())
        {
            AudioMeta meta = job.getValue();
            
            if (meta.getHash() != null && meta.getHash().equalsIgnoreCase(hash))
            {
                return (meta.getMediaId());
            }
        }

        // An empty string, not null, means no match; a null hash argument never matches.
        return ("");
    }
}
