/*
 * Holds a Context and a new, empty Fingerprint for detecting metadata by hash; detect returns
 * null, so callers supply their own fallback, as TrackRegistrar.detectMedia does.
 */
package com.elveto.playanywhere.media.detection;

import android.content.Context;

public class DetectionClient
{
    private Context context;
    private Fingerprint  fingerprint;
    
    public DetectionClient(final Context context)
    {
        this.context = context;
        
        fingerprint = new Fingerprint();
    }
    
    public DetectionResult detect(final String hash)
    {
        DetectionResult detection = null;
        
        return detection;
    }
}
