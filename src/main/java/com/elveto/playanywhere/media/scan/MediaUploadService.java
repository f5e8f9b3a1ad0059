/*
 * Uploads one scanned media file described by an AudioMeta Intent extra, moving it through
 * UPLOADING to UPLOADED or FAILED. The shared settings object acts as the server client. upload
 * asks it for an upload slot for the file's hash, kind and path, and upload's boolean result
 * decides the final state.
 */
package com.elveto.playanywhere.media.scan;

import android.app.IntentService;
import android.content.Intent;

import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.logging.Logger;
import com.elveto.playanywhere.util.GlobalApplicationData;

import java.util.Map;

public class MediaUploadService extends IntentService
{
    private static String TAG = "MediaUploadService";
    /**
     * Set in the constructor from the shared settings object that makes the server calls.
     */
    public DatabaseManager uploader;
    
    public MediaUploadService()
    {
        super(TAG);
        Logger.info(TAG, "start");
        uploader = GlobalApplicationData.getSettings();
    }
    
    private boolean  upload(String _hash, String _kind, String _path, String _media_id)
    {
        boolean    done = false;
    	Map result = (Map) uploader.uploadMedia(_hash,_kind,_path);
        
        // Only a non-null response whose code reads "200", in any case, counts as accepted; its
        // data map then carries upload_url, upload_ticket, media_id and media_kind.
        if(result != null && result.get("code").toString().equalsIgnoreCase("200"))
        {
        	Map data = (Map) result.get("data");
        	String upload_url = (String) data.get("upload_url");
        	String upload_ticket = (String) data.get("upload_ticket");
        	String mediaid = (String) data.get("media_id");
        	String kind =  (String) data.get("media_kind");
        }
        
        return(done);
    }
    
    @Override
    public  void  onDestroy()
    {
        Logger.info(TAG, "stop");
        super.onDestroy();
    }
    
    @Override
    protected  void  onHandleIntent ( Intent intent )
    {
        Logger.info(TAG, "onHandleIntent()");
        // The intent must carry an AudioMeta under "AUDIO_META"; without that extra this is null.
        AudioMeta    audioMeta  =  (AudioMeta) intent.getSerializableExtra("AUDIO_META");

        // Only items whose uploadable reads "true" and that are new or have failed before are
        // sent, so UPLOADING and UPLOADED items are left alone.
        if ( audioMeta.getUploadable().equalsIgnoreCase("true")  &&  (  audioMeta.getState() == UploadState.VIRGIN || 
                                                                        audioMeta.getState() == UploadState.FAILED) )
        {
            Logger.info(TAG, "Upload: " + audioMeta.getMediaId() + " " + audioMeta.getHash());
            audioMeta.setState(UploadState.UPLOADING);
            if ( upload(audioMeta.getHash(), audioMeta.getKind(), audioMeta.getPath(), audioMeta.getMediaId()) )
            {
                audioMeta.setState(UploadState.UPLOADED);
            }
            else
            {
                audioMeta.setState(UploadState.FAILED);
            }
        }
    }
}
