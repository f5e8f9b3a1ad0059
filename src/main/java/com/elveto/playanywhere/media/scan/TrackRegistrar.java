/*
 * Registers scanned tracks with the server in batches. init loads the persisted scan map and a
 * detection client, and it must run before registerTracks. registerTracks walks that map and skips
 * tracks the scan manager already knows. It can fill in detection metadata, sends entries that are
 * not yet valid through registerMediaGroups, and triggers a registration sync about once a minute.
 */
package com.elveto.playanywhere.media.scan;

import android.content.Context;

import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.logging.Logger;
import com.elveto.playanywhere.media.detection.DetectionClient;
import com.elveto.playanywhere.media.detection.DetectionResult;
import com.elveto.playanywhere.util.AppUtils;
import com.elveto.playanywhere.util.GlobalApplicationData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TrackRegistrar
{
    private int batchSize;
    private RegistrationSyncManager registration;
    private Context context;
    private DetectionClient detector;
    private DatabaseManager api;
    /**
     * Hash-keyed scan entries loaded by init; null until init runs.
     */
    private Map<String, AudioMeta> pending;

    public TrackRegistrar(Context context, RegistrationSyncManager registration, int batchSize)
    {
        this.context = context;
        this.registration = registration;
        this.batchSize = batchSize;
    }

    private DetectionResult detectMedia(final String path)
    {
        DetectionResult result = new DetectionResult();
        result = detector.detect(path);

        // A null from the detector becomes a default result whose artist and title both read "No
        // Detection".
        return result == null ? new DetectionResult() : result;
    }

    public void init()
    {
        api = GlobalApplicationData.getSettings();
        detector = new DetectionClient(context);
        pending = api.loadAudioMetaScanMap();

    }

    public void registerTracks(boolean sendMetaInfo, boolean sendAlbumInfo, MediaScanManager mediaManager)
    {

        Map<String, AudioMeta> batch = new HashMap<String, AudioMeta>();
        long currenttime = System.currentTimeMillis();
        int pendingTrackCount = 1;

        Set<Map.Entry<String, AudioMeta>> results = pending.entrySet();
        for (Map.Entry<String, AudioMeta> entry : results)
        {
            // Losing registration returns without sending the partial batch or clearing
            // knownTracks; leaving the foreground breaks out instead and still flushes the batch.
            if (!api.isRegistered())
                return;
            String mediaHash = entry.getKey();
            AudioMeta audioMeta = entry.getValue();

            if (mediaManager.knownTracks.containsKey(mediaHash))
                continue;

            // Math.abs means a clock moved back by more than a minute also triggers a sync.
            if (Math.abs(System.currentTimeMillis() - currenttime) > 60000)
            {
                Logger.info("", "Call RegistrationInventory every 1 minute");
                registration.syncRegistration("", sendMetaInfo);
                currenttime = System.currentTimeMillis();
            }

            if (!AppUtils.isAppInForeground(context))
                break;

            if (!audioMeta.isValid())
            {
                if (sendAlbumInfo)
                {
                    // The media id is passed as the detection key; the artist goes into mediaKind
                    // and the title into uploadUrl.
                    DetectionResult result = detectMedia(audioMeta.getMediaId());

                    audioMeta.setMediaKind(result.getArtist());
                    audioMeta.setUploadUrl(result.getTitle());
                }
                
                batch.put(mediaHash, audioMeta);
                pendingTrackCount++;
            }
            // The counter starts at 1, so with batchSize 3 the first send happens after two
            // entries and later sends after three.
            if (pendingTrackCount == batchSize)
            {
                api.registerMediaGroups("track", batch);
                pendingTrackCount = 0;
                batch.clear();
            }
        }

        if (!batch.isEmpty())
        {
            api.registerMediaGroups("track", batch);
            batch.clear();
        }
        // Forgets the known tracks once the whole map has been walked, so the next scan starts
        // fresh.
        mediaManager.knownTracks.clear();
        return;
    }
}
