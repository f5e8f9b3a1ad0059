/*
 * Acts as the app's single gateway to stored and remote data. It keeps session and account values
 * in the SharedPreferences file "TEXT", and artist, album, track and playlist records in an
 * InventoryRepository. Events, cached tracks, scan metadata and queued playlist changes go into
 * private files as serialized Java objects. It also sends JSON-RPC requests to named server
 * scripts. The constructor must run before any preference method, because the static prefs and
 * prefsEditor are assigned there and every later instance replaces them. Playlist edits try the
 * server first, then update the local record, and are left queued as PendingChange objects when
 * the server call does not return code "200".
 */
package com.elveto.playanywhere.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.app.io.IoUtils;
import com.elveto.playanywhere.data.model.Album;
import com.elveto.playanywhere.data.model.Artist;
import com.elveto.playanywhere.data.model.IdValuePair;
import com.elveto.playanywhere.data.model.Playlist;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.events.BaseEvent;
import com.elveto.playanywhere.logging.Logger;
import com.elveto.playanywhere.media.scan.AudioMeta;
import com.elveto.playanywhere.music.ChangeType;
import com.elveto.playanywhere.music.MusicManager;
import com.elveto.playanywhere.music.PendingChange;
import com.elveto.playanywhere.request.BaseRequest;
import com.elveto.playanywhere.request.ClientVersionRequest;
import com.elveto.playanywhere.request.DeviceActivationLoginRequest;
import com.elveto.playanywhere.request.DeviceRequest;
import com.elveto.playanywhere.request.LoginRequest;
import com.elveto.playanywhere.request.MediaChecksumRequest;
import com.elveto.playanywhere.request.MediaItemsRequest;
import com.elveto.playanywhere.request.MediaRequest;
import com.elveto.playanywhere.request.PartnerRequest;
import com.elveto.playanywhere.request.PlaylistRequest;
import com.elveto.playanywhere.request.RatingRequest;
import com.elveto.playanywhere.request.ScanReport;
import com.elveto.playanywhere.request.ServerParams;
import com.elveto.playanywhere.request.SessionRequest;
import com.elveto.playanywhere.request.SignupRequest;
import com.elveto.playanywhere.request.StreamRequest;
import com.elveto.playanywhere.request.ThirdPartyAuthRequest;
import com.elveto.playanywhere.request.TimeRequest;
import com.elveto.playanywhere.util.AppUtils;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.elveto.playanywhere.util.MusicQualityController;
import com.ixtania.vme.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseManager 
{
    /**
     * Next ids for artists, albums and tracks created by addLocalTrack. They are static, so every
     * instance shares them, and addLocalTrack reloads all three from the database on each call.
     */
    static long nextArtistId = 0;
    static long nextAlbumId = 0;
    static long nextTrackId = 0;
    
    /**
     * Static and reassigned by each constructor call, so all instances read and write the
     * preference file opened most recently. Each setter below commits immediately through
     * prefsEditor.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
	
	private String host = null;
	private String appId = null;
	/**
	 * getBaseUrl builds this once and then reuses it. Only setHost clears it. Because it is
	 * static, every instance shares one cached value even though host and appId belong to each
	 * instance.
	 */
	private static String cachedBaseUrl = null;
	private String userId = null;
	private String userName = null;
	private String email = null;
	private String token = null;
	private String deviceToken = null;
	private String region = null;
	private String locale = null;
	final String artistCountQuery = "SELECT COUNT (DISTINCT a.id) FROM artists a INNER JOIN tracks t ON a.id = t.artist_id ";
	final String albumCountQuery = "SELECT COUNT (DISTINCT a.id)FROM albums a INNER JOIN tracks b ON a.id=b.album_id ";
    /**
     * fullDatePattern ends in a numeric zone offset such as +0200 and is used for local
     * timestamps. shortDatePattern has no zone, so utcDateFormat gets the UTC zone set before each
     * use.
     */
    private final String fullDatePattern = "yyyy-MM-dd'T'HH:mm:ssZ";
    private final String shortDatePattern = "yyyy-MM-dd'T'HH:mm:ss";
    private final SimpleDateFormat zoneDateFormat = new SimpleDateFormat( fullDatePattern );
    private final SimpleDateFormat utcDateFormat = new SimpleDateFormat( shortDatePattern );
    /**
     * Server clock minus local clock, in milliseconds. It is -1 on a fresh instance and is also
     * persisted as a float under "timeDelta", so it survives a restart.
     */
    private long timeDelta = -1;
    private boolean timeSynced = false;
    private InventoryRepository repository;
    private String mediaBaseUrl = null;
    private String sessionKey = null;
	private boolean offlineMode = false;
	private boolean limitedMode = false;
	/**
	 * Both are filled lazily on the first call of getDeviceId or getDeviceIdSource and kept for
	 * the rest of this instance's life.
	 */
	private String deviceIdCache = null;
	private DeviceIdType deviceIdType = null;
	private Context context = null;

	/**
	 * Remembers the last negative id handed out, so nextOfflinePlaylistId keeps counting down
	 * across restarts.
	 */
	private void saveOfflinePlaylistId(long id)
	{
		prefsEditor.putLong("Playlist_Offline_Id", id);
		prefsEditor.commit();
	}

    public DatabaseManager(Context pContext)
    {
    	repository = InventoryRepository.getInstance(pContext);
        prefs = pContext.getSharedPreferences("TEXT", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        this.context = pContext;
    }
    
    public String getUserName()
    {
    	return userName;
    }

	/**
	 * Deletes a file, or a directory together with everything under it.
	 * 
	 * @param dir file or directory to delete
	 * @return true if everything was deleted
	 */
    public static boolean deleteRecursively(File dir) {
        // Children are deleted before their directory, because File.delete only removes empty
        // directories. The first failure returns false at once and leaves the remaining entries in
        // place.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

	/**
	 * The cache directory itself is removed as well as its contents. The boolean result and any
	 * exception are ignored, so a partial delete goes unreported.
	 */
	public void clearCache(Context context) {
        try {
            File cacheDir = context.getCacheDir();
            if (cacheDir != null && cacheDir.isDirectory()) {
                deleteRecursively(cacheDir);
            }
        } catch (Exception e) {
        }
    }
    
    public String getUserId()
    {
    	return userId;
    }
    
    public String getEmail()
    {
    	return email;
    }
    
    public String getToken()
    {
    	return token;
    }    
    
    public String getRegion()
    {
    	return region;
    }    
    
    public String getDeviceToken()
    {
    	return deviceToken;
    }    
    
    public String getLocale()
    {
    	return locale;
    }    
 
    /**
     * Produces text of the form "maker model (product)" from the Build constants.
     */
    public String getDeviceDescription()
    {
    	String deviceDesc = Build.MANUFACTURER.toString();
    	deviceDesc += " " + Build.MODEL.toString();
    	deviceDesc += " (" + Build.PRODUCT.toString() +")";
    	return deviceDesc;
    }
 
    /**
     * readTime asks the server for its clock. On code "200", "data" holds the server's UTC time in
     * shortDatePattern, and the local time is formatted the same way, so both sides have
     * whole-second precision. startDate ends up holding the local time and endDate the server
     * time. For example, server 10:00:05 against local 10:00:00 gives a delta of 5000.
     */
    public void syncServerTime () {
    	utcDateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ));
    	timeSynced = true;
		Map<String,Object> result = (Map<String,Object>) readTime();
		String startDateStr;
		String endDateStr;
		Date startDate;
		Date endDate;
		if (result != null && result.get("code").toString().equalsIgnoreCase("200")) {
			startDateStr = (String)result.get("data");
			endDateStr = utcDateFormat.format(new Date());
		}
		else {
			// "0" cannot be parsed by the pattern, so a failed request ends in the ParseException
			// branch. timeDelta and the stored preference are then left unchanged.
			startDateStr = "0";
			endDateStr = "0";
		}
	    try {
	    	startDate = utcDateFormat.parse( endDateStr );
			endDate = utcDateFormat.parse( startDateStr );
			timeDelta = endDate.getTime() - startDate.getTime();
			prefsEditor.putFloat("timeDelta", timeDelta);
			prefsEditor.commit();			
		} catch (ParseException e) {
			e.printStackTrace();
		}
    }
 
    /**
     * Adds the offset to the local clock and formats the result in UTC. A stored delta is reused
     * without a network call, and only a missing one triggers syncServerTime. If that sync fails,
     * timeDelta keeps its previous value, which is -1 on a new instance.
     */
    public String getServerTime () {
    	utcDateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ));
        String retValue;
        if (prefs.getFloat("timeDelta", -1) != -1) {
        	// the delta stored by the last sync, also after a restart
        	timeDelta = (long) prefs.getFloat("timeDelta", -1);
        	retValue = utcDateFormat.format(new Date().getTime() + timeDelta);
        }
        else {
        	syncServerTime();
        	retValue = utcDateFormat.format(new Date().getTime() + timeDelta);
        }
        return retValue;
    }
 
    /**
     * Local time with its zone offset. Unlike getServerTime, it does not apply timeDelta.
     */
    public String getLocalTimestamp() {
        return zoneDateFormat.format(new Date());
    }
 
    public String getDeviceId() 
    {
        if (deviceIdCache == null) {
            // prefer the telephony device id, fall back to the Wi-Fi MAC address
            TelephonyManager teleManager =  (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
            // getDeviceId is called twice here, once for the emptiness test and once for the
            // value. getDeviceIdSource applies the same test, so the two methods agree on the
            // source.
            if (teleManager != null && !TextUtils.isEmpty( teleManager.getDeviceId())) {
                deviceIdCache = teleManager.getDeviceId();
            } else {
                WifiManager wifimanager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifimanager.getConnectionInfo();
                deviceIdCache = wifiInfo.getMacAddress();
            }
        }

        return deviceIdCache;
    }
 
    /**
     * Returns the key of the DeviceIdType matching the source getDeviceId uses: IMEI when
     * telephony gives a non-empty id, otherwise MAC_ADDRESS.
     */
    public String getDeviceIdSource() {
        if (deviceIdType == null) {
            TelephonyManager teleManager =  (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
            if (teleManager != null && !TextUtils.isEmpty(teleManager.getDeviceId())) {
                deviceIdType = DeviceIdType.IMEI;
            } else {
                deviceIdType = DeviceIdType.MAC_ADDRESS;
            }
        }

        return deviceIdType.getKey();
    }

    /**
     * Each request wrapper builds a request object and calls sendRequest with a script name, a
     * method name and a protocol string. The raw result goes back unchanged, so callers check its
     * "code" and "data" entries themselves. Note that some wrappers pass "jsonrpc" and others
     * "json-rpc".
     */
    public Object readTime()
    {
		TimeRequest req = new TimeRequest();
		return req.sendRequest("Time.py", "Read", "jsonrpc");
    }
    
    public Object readPartnerInfo()
    {
		PartnerRequest req = new PartnerRequest();
		return req.sendRequest("PartnerInfo.py", "ReadAll", "jsonrpc");
    }
    
    public Object readDevice()
    {
		DeviceRequest req = new DeviceRequest();
		return req.sendRequest("Device.py", "Create", "jsonrpc");
    }
    
    public Object updateThirdPartyAuth(String _action, String _authDetails)
    {
		ThirdPartyAuthRequest req = new ThirdPartyAuthRequest(_action, _authDetails);
		return req.sendRequest("ThirdPartyAuth.py", "Update", "jsonrpc");
    }
    
    public Object activateDevice(String _activationKey)
    {
		DeviceActivationLoginRequest overDeviceRequest = new DeviceActivationLoginRequest(_activationKey);
		return overDeviceRequest.sendRequest("DeviceActivationLogin.py", "Create", "jsonrpc");
    }
    
    public Object readRegistrationInventory(String method)
    {
		ClientVersionRequest req = new ClientVersionRequest();
		return req.sendRequest("RegistrationInventory.py", method, "jsonrpc");
    }
    
    /**
     * Returns the "data" map only when "code" is 200 and that map is non-empty; otherwise it
     * returns null. The code is cast to Long here, unlike the string comparison used elsewhere, so
     * the response must carry it as a Long.
     */
    public Map<String,Object> readAppUpdate()
    {
		ServerParams req = new ServerParams();
		HashMap<Object,Object> model = (HashMap) req.sendRequest("AppUpdate.py", "Read", "json-rpc");	
		if(model != null && ((Long)model.get("code")).longValue() == 200L)
		{
			Map dataMap = (Map)model.get("data");
			if(dataMap !=null && dataMap.size()>0){
				return dataMap;
			}
		}
		return null;
    }
    
    public Object createSession(String _activationKey, String _passkey, int _consumerId)
    {
		LoginRequest sesRequest = new LoginRequest(_activationKey, _passkey, _consumerId);
		return sesRequest.sendRequest("Session.py", "Create", "jsonrpc");
    }
    
    public Object readSessionValidation()
    {
		SessionRequest sessionValidationRequest = new SessionRequest();
		return (HashMap) sessionValidationRequest.sendRequest("SessionValidation.py", "Read", "jsonrpc");
    }
    
    public Object uploadMedia(String _mediaType, String ownerId, String meta)
    {
		MediaChecksumRequest mediaRequest = new MediaChecksumRequest(_mediaType, ownerId, meta);
		return mediaRequest.sendRequest("MediaUpload.py", "Create", "jsonrpc");
    }
    
    public Object fetchLyrics(String lyricsData, String appId, String app_Version, String method)
    {
		MediaRequest mediaRequest = new MediaRequest(lyricsData, appId, app_Version, method);
		return mediaRequest.sendRequest("Lyrics.py", "Read", "jsonrpc");
    }
    
    public Object registerMediaGroups(String sgid, Map<String, AudioMeta> audioMeta)
    {
		ScanReport scanReport = new ScanReport(sgid, audioMeta);
		return scanReport.sendRequest("BatchMediaGroupRegistration.py", "Create", "jsonrpc");
    }
    
	public Object createPartnerConsumer (Map data, String partnerId)
    {
		SignupRequest signupRequest = new SignupRequest(data, partnerId);
		return (HashMap) signupRequest.sendRequest("PartnerConsumerProxy.py", "Create", "jsonrpc");
    }
    
    /**
     * Same as handleMediaRequest with no action and no download mode set on the request.
     */
    public HashMap <String,Object> handleMedia(long mediaId, String langCode)
    {
    	return handleMediaRequest(mediaId, langCode, null, null);
    }
    
    /**
     * Namespace, kind and download mode are set only when their arguments are non-null. The method
     * returns the response's "data" entry, or null when sendRequest returns null. The empty
     * HashMap created first is always replaced.
     */
    public HashMap <String,Object> handleMediaRequest(long mediaId, String langCode, String action, String data)
    {
    	StreamRequest streamRequest = new StreamRequest();
    	streamRequest.setMediaId(mediaId);
    	if (langCode != null)
    		streamRequest.setNamespace(langCode);
    	if (action != null)
    		streamRequest.setKind(action);
    	if (data != null)
    		streamRequest.setDownloadMode(data);
    	
    	HashMap <String,Object> mapResult = new HashMap <String, Object>();
    	HashMap<Object,Object> mapResponse; 
        Logger.info("DatabaseManager", "Start media handle Request!!! :  " + AppUtils.getSessionId());

        mapResponse = (HashMap) streamRequest.sendRequest("MediaHandle.py", "Create", "json-rpc");

    	Logger.info("DatabaseManager", "stop media handle Request!!! :  " + AppUtils.getSessionId());

    	if(mapResponse!=null){
    		mapResult = (HashMap)mapResponse.get("data");
    	} else {
    		mapResult = null;
    	}
    	return mapResult;
    }
    
    /**
     * The action string is both the server method name and the source of the PendingChange
     * operation. On code "200" the local record is changed to match and nothing stays pending.
     * Otherwise the local change is still applied and the PendingChange stays queued in
     * MusicManager for a later replay through sendPlaylistRequest. The raw server map is returned
     * in both cases.
     */
    public Object updatePlaylist(long playlistId, String name, String content, String action)
    {
    	PlaylistRequest playListRequest = new PlaylistRequest(playlistId, name, content, action);
    	Map<Object,Object> model = playListRequest.sendRequest("Playlist.py", action, "jsonrpc");
    	PendingChange change = new PendingChange( playlistId, name, content, action );
    	MusicManager musicManager =  GlobalApplicationData.getMusicManager(); 
		if( model != null && model.get( "code" ).toString().equalsIgnoreCase( "200" )){ 
			switch (change.getOperation()) {			                
				case CREATE: {
					Map data1 = (Map)model.get("data");
					// The server returns the new id as a string, so "42" becomes 42. That id
					// replaces the one passed in, before the local record is saved.
					change.setId(Long.valueOf((String) data1.get("playlist_id")).longValue());
					Playlist p = new Playlist(change.getId(), name, content);
					saveRecord(p);
					Logger.info("local data base: On-line CREATE", p.getId()+"");
					break;
				}
				case UPDATE: {
					Playlist p = new Playlist(change.getId(), name, content);
					updateRecord(p);
					Logger.info("local data base: On-line UPDATE", change.getId()+"");
					break;
				}
				case DELETE: {
					Playlist p = new Playlist(change.getId(), name, content);
					deleteRecord(p);
					Logger.info("local data base: On-line DELETE", change.getId()+"");
					break;
				}
				default:
					break;
			}
			// Registers the change and then removes it again using the key addPendingChange
			// returns, so a successful call leaves no pending entry.
			musicManager.removePendingChange(musicManager.addPendingChange(change));
		}
		else {
			// A playlist created offline gets the next negative id, for example -1 and then -2.
			// This keeps it apart from the positive ids the server assigns.
			if (change.getOperation() == ChangeType.CREATE) {
				change.setId(nextOfflinePlaylistId());
			}
			Playlist p = new Playlist(change.getId(), name, content);
			switch (change.getOperation()) {			                
				case CREATE: {
					saveRecord(p);
					Logger.info("local data base: Off-line CREATE", change.getId()+"");
					break;
				}
				case UPDATE: {
					updateRecord(p);
					Logger.info("local data base: Off-line UPDATE", change.getId()+"");
					break;
				}
				case DELETE: {
					deleteRecord(p);
					Logger.info("local data base: Off-line DELETE", change.getId()+"");
					break;
				}
				default:
					break;
			}
			musicManager.addPendingChange(change);
		}
		
		return model;
    }
    
    /**
     * Replays a stored change against the server without touching local records. Callers handle
     * the result themselves.
     */
    public Object sendPlaylistRequest(PendingChange change)
    {
    	PlaylistRequest playListRequest = new PlaylistRequest(change);
    	Object model = playListRequest.sendRequest("Playlist.py", change.getAction(), "jsonrpc");
		return model;
    }
    
	/**
	 * Overwrites "events_serialized" with the whole list. The streams are closed in the try block
	 * and again in finally. IO errors are only printed, so the caller cannot tell whether the save
	 * worked.
	 */
	public void saveEvents(ArrayList<BaseEvent> events) {
		FileOutputStream fos = null;
		ObjectOutputStream out = null;
        try {
            fos = context.openFileOutput("events_serialized",Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            out.writeObject(events);
            fos.close();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
        	try {
        		if (fos != null) {
        		fos.close();
        		}
        		if (out != null) {
        		out.close();
        		}
        	} catch (IOException ex) {
        		ex.printStackTrace();
        	}
        }
		
	}

	/**
	 * Return the events saved by a previous session.
	 * 
	 * @return the saved events, or null if they could not be read
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<BaseEvent> loadEvents() {
		ArrayList<BaseEvent> sevent = null;
		
        FileInputStream fis = null;
        ObjectInputStream in = null;
        
        try {
			// If the file is missing, unreadable or holds an unknown class, sevent stays null, as
			// the method's description states.
			fis = context.openFileInput("events_serialized");
	        in = new ObjectInputStream(fis);
	        sevent = (ArrayList<BaseEvent>) in.readObject();
	        fis.close();
	        in.close();
        } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(in);
			IoUtils.closeQuietly(fis);
		}
        
		return sevent;

	}

	/**
	 * Save the list of cached tracks
	 * 
	 * @param items - linked list of cached tracks
	 */
	public void saveLinkedList(LinkedList<Track> items) {
	    FileOutputStream fos = null;
	    try {
	      fos = 
	              context.openFileOutput("cached_linked_list",Context.MODE_PRIVATE);
	      // Replaces the whole file on every call, which loadLinkedList reads back. Errors are
	      // only printed.
	      ObjectOutputStream out = new ObjectOutputStream(fos);
	      out.writeObject(items);
	      out.close();
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        IoUtils.closeQuietly(fos);
	    }
	  }
	
	/**
	 * The list saveLinkedList stored, or an empty list when there is none.
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<Track> loadLinkedList() {
		LinkedList<Track> items = new LinkedList<Track>();
		FileInputStream fis = null;
		try {
			fis = context.openFileInput("cached_linked_list");
			ObjectInputStream in = new ObjectInputStream(fis);
			items = (LinkedList<Track>) in.readObject();
			in.close();
		} catch (FileNotFoundException e) {
			// nothing cached yet
		} catch (IOException e) {
			// A corrupt or incompatible file also leaves the empty list in place, so callers never
			// receive null.
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(fis);
		}
		return items;
	}

	/**
	 * Overwrites "audio_meta_scan_map", keyed by the same String keys that loadAudioMetaScanMap
	 * returns.
	 */
	public void saveAudioMetaScanMap(Map<String,AudioMeta> items) {		
	    FileOutputStream fos = null;
	    try {
	      fos = 
	              context.openFileOutput("audio_meta_scan_map", Context.MODE_PRIVATE);
	      ObjectOutputStream out = new ObjectOutputStream(fos);
	      out.writeObject(items);
	      out.close();
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        IoUtils.closeQuietly(fos);
	    }
	  }

	/**
	 * Writes the list to fileName under the given directory path, replacing any existing file.
	 * Failures are only printed.
	 */
	public void savePath(List<String> metas, String path, String fileName) {
		ObjectOutputStream os = null;
		OutputStream fo = null;
		try {
			File cacheFile = new File(path, fileName);
			fo = new FileOutputStream(cacheFile);
			os = new ObjectOutputStream(fo);
			os.writeObject(metas);
			fo.close();
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(fo);
		}
	}

	/**
	 * Stores the queued playlist changes keyed by Long in "offline_playlist_requests";
	 * loadOfflinePlaylistRequests reads them back.
	 */
	public void saveOfflinePlaylistRequests(Map<Long, PendingChange> pending_requests) {
	    FileOutputStream fos = null;
	    try {
	      fos = 
	              context.openFileOutput("offline_playlist_requests", Context.MODE_PRIVATE);
	      ObjectOutputStream out = new ObjectOutputStream(fos);
	      out.writeObject(pending_requests);
	      out.close();
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        IoUtils.closeQuietly(fos);
	    }
	}
    
	@SuppressWarnings("unchecked")
	public Map<Long, PendingChange> loadOfflinePlaylistRequests() {
		Map<Long, PendingChange> data = new HashMap<Long, PendingChange>();
        FileInputStream fis = null;
        ObjectInputStream in = null;
        
        try {
			fis = context.openFileInput("offline_playlist_requests");
	        in = new ObjectInputStream(fis);
	        data = (Map<Long, PendingChange>) in.readObject();
	        in.close();
        } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(in);
			IoUtils.closeQuietly(fis);
		}
        
		return data;				
	}

	@SuppressWarnings("unchecked")
	public Map<String, AudioMeta> loadAudioMetaScanMap() {
		// Like loadOfflinePlaylistRequests, any failure yields an empty map, and a missing file is
		// printed as well.
		Map<String, AudioMeta> data = new HashMap<String, AudioMeta>();
        FileInputStream fis = null;
        ObjectInputStream in = null;
        
        try {
			fis = context.openFileInput("audio_meta_scan_map");
	        in = new ObjectInputStream(fis);
	        data = (Map<String, AudioMeta>) in.readObject();
	        in.close();
        } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(in);
			IoUtils.closeQuietly(fis);
		}
        
		return data;				
	}
	
	/**
	 * These three delegate to the repository and return its row count or new row id unchanged.
	 */
	public int updateRecord(InventoryItem item) {
		return repository.updateItem(item);
	}
	
	public int deleteRecord(InventoryItem item) {
		return repository.deleteItem(item);
	}
	
	public long saveRecord(InventoryItem item) {
		return repository.insertItem(item);
	}
		
	/**
	 * Synchronized on this instance, like queryRecords, so a bulk apply and a query through the
	 * same manager do not overlap.
	 */
	public synchronized void persistMap(Map<Object, Object> objects) {
		repository.applySync(objects);
	}
	
	public HashMap <Object,Object> createMediaOwnership(long playerId, String errorMessage, String filetype, String checksum)
	{
		MediaItemsRequest mediaOwnerRequest = new MediaItemsRequest(playerId, errorMessage, filetype, checksum);
		return (HashMap)mediaOwnerRequest.sendRequest("MediaOwnership.py", "Create", "json-rpc");
    }
	
	public HashMap <Object,Object> createMediaOwnershipBatch(List<IdValuePair> ownershipRequests, String filetype, String checksum)
	{
		MediaItemsRequest mediaOwnerBatchRequest = new MediaItemsRequest(ownershipRequests, filetype, checksum);
		return (HashMap)mediaOwnerBatchRequest.sendRequest("MediaOwnership.py", "CreateBatch", "json-rpc");
    }

    public Map <Object,Object> updateRatingsBatch(List<IdValuePair> ownershipRequests, String filetype, String checksum)
    {
    	RatingRequest mediaOwnerBatchRequest = new RatingRequest(ownershipRequests, filetype, checksum);
    	return (HashMap)mediaOwnerBatchRequest.sendRequest("Rating.py", "UpdateBatch", "json-rpc");
    }

    /**
     * Sends "Update" to Rating.py. The checksum is used as the request's namespace, and only when
     * it is non-null.
     */
    public Object updateRating(long playerId, String errorMessage, String filetype, String checksum)
    {
		RatingRequest ratingRequest = new RatingRequest(Long.valueOf(playerId), errorMessage, filetype);
		if (checksum != null)
			ratingRequest.setNamespace(checksum);
		return (HashMap)ratingRequest.sendRequest("Rating.py", "Update", "json-rpc");
    }

	public void setMediaBaseUrl(String baseUrl)
	{
		mediaBaseUrl = baseUrl;
	}
	
	/**
	 * Returns whatever repository.updateById gives for this item and album id.
	 */
	public int countItems(InventoryItem item, long albumid) {
				
		return repository.updateById(item, albumid);
	}

	public String getArtistName(long artistId) {
		// The id is passed as a bound argument rather than joined into the SQL text.
		return repository.queryFirstString("SELECT name FROM artists WHERE id = ?", new String[]{Long.toString(artistId)});
	}

	public String getAlbumName(long albumId) {
		return repository.queryFirstString("SELECT name FROM albums WHERE id = ?", new String[]{Long.toString(albumId)});
	}

	/**
	 * Stores a track, creating its artist and album first when they are not known yet. New ids
	 * follow the highest ones stored, also those stored before the app was last started.
	 */
	public void addLocalTrack(String artistName, String albumName, String title, int trackNumber) {
		// IFNULL turns an empty table into 0. Artists and albums take MAX(id)+1 directly, so a
		// largest id of 7 gives 8. Tracks store MAX(id) and are incremented just before use, so
		// they also end up at MAX(id)+1.
		nextArtistId = Long.parseLong(repository.queryFirstString("SELECT IFNULL(MAX(id) + 1, 0) FROM artists", null));
		nextAlbumId = Long.parseLong(repository.queryFirstString("SELECT IFNULL(MAX(id) + 1, 0) FROM albums", null));
		nextTrackId = Long.parseLong(repository.queryFirstString("SELECT IFNULL(MAX(id), 0) FROM tracks", null));
		// Exact name match, with single quotes doubled so the name stays inside the SQL literal.
		// For example, O'Neil becomes 'O''Neil'.
		ArrayList<InventoryItem> artists = queryRecords(new Artist(), "name = '" + artistName.replace("'", "''") + "'", null);
		Artist artist;
		if (artists != null && artists.size() != 0) {
			artist = (Artist) artists.get(0);
		} else {
			artist = new Artist(nextArtistId, artistName);
			nextArtistId += 1;
			saveRecord(artist);
		}
		ArrayList<InventoryItem> albums = queryRecords(new Album(), "name = '" + albumName.replace("'", "''") + "'", null);
		Album album = null;
		// An album is reused only when both its name and its artist match. The loop stops at the
		// first such album.
		for (int i = 0; albums != null && album == null && i < albums.size(); i++) {
			if (((Album) albums.get(i)).getArtistId() == artist.getId()) {
				album = (Album) albums.get(i);
			}
		}
		if (album == null) {
			album = new Album(nextAlbumId, albumName, artist.getId(), "Unknown");
			nextAlbumId += 1;
			saveRecord(album);
		}
		// Incremented before saving, so after the call nextTrackId equals the id of the track just
		// stored, which getLastTrackId reports.
		nextTrackId += 1;
		saveRecord(new Track(nextTrackId, title, album.getId(), artist.getId(), trackNumber, true, null, null));
	}

	/**
	 * Returns the id of the last track addLocalTrack created, as text, or "0" if it has not run in
	 * this process.
	 */
	public String getLastTrackId() {
		return "" + nextTrackId;
	}
	
	public long getThirdPartyAlbumId(long mediaId) {
        try {
            // Returns -1 when no row is found, the third-party id is null or not numeric, or
            // anything else throws. An empty result list throws on get(0) and is caught as well.
            ArrayList<InventoryItem> records = queryRecords(new Album(), "id=" + mediaId, null);
            if (records != null) {
                Album album = (Album) records.get(0);
                String thirdPartyId = album.getThirdPartyId();
                Logger.info("Database", "DatabaseManager.getThirdPartyIdOfAlbum() thirdPartyId = " + thirdPartyId + " : mediaId = " + mediaId);
                if (thirdPartyId != null) {
                    return Long.parseLong(thirdPartyId);
                }
            } 
        } catch (Exception ex) {
            Logger.info("Database", "DatabaseManager.getThirdPartyIdOfAlbum() Exception : " + ex);
            ex.printStackTrace();
        }

        return -1;
	}

	public long getThirdPartyTrackId(long mediaId) {
	    Logger.info("Database", "DatabaseManager.getThirdPartyIdOfTrack() mediaId = " + mediaId);
	    try {
	        // Same -1 rules as getThirdPartyAlbumId. The extra null check only adds its own log
	        // line.
	        ArrayList<InventoryItem> records = queryRecords(new Track(), "id=" + mediaId, null);
	        if (records == null) {
	            Logger.info("Database", "DatabaseManager.getThirdPartyIdOfTrack() trackResult == null");
	            return -1;
	        }
	        Track track = (Track) records.get(0);
	        String thirdPartyId = track.getThirdPartyId();
	        Logger.info("Database", "DatabaseManager.getThirdPartyIdOfTrack() thirdPartyId = " + thirdPartyId + " : mediaId = " + mediaId);
	        if (thirdPartyId != null) {
	            return Long.parseLong(thirdPartyId);
	        }
	    } catch (Exception ex) {
	        Logger.info("Database", "DatabaseManager.getThirdPartyIdOfTrack() Exception : " + ex);
	        ex.printStackTrace();
	    }

	    return -1;
	}
	
	/**
	 * Each of these setters writes a single key and commits synchronously, so the value is on disk
	 * before the method returns.
	 */
	public void setDeviceId(String deviceId)
	{
		prefsEditor.putString("device_id", deviceId);
		prefsEditor.commit();
	}

	public void setPasskey(String legitPasskey)
	{
		prefsEditor.putString("passkey", legitPasskey);
		prefsEditor.commit();
	}
 
	public void setClientVersion(String clientVersion)
	{
		prefsEditor.putString("client_version", clientVersion);
		prefsEditor.commit();
	}

	public void putFlag(String flagName, boolean value)
	{
		// True is stored, while false removes the key entirely. Readers such as isRegistered then
		// fall back to their own default value.
		if (value) {
			prefsEditor.putBoolean(flagName, value);
			prefsEditor.commit();
		} else {
			if (!value && prefs.contains(flagName)) {
				prefsEditor.remove(flagName);
				prefsEditor.commit();
			}
		}
	}
	
	public void setSessionId(String sessionId)
	{
		prefsEditor.putString("session_id", sessionId);
		prefsEditor.commit();
	}
	
	public void setLimitedFreeMode(String limitedFreeMode) {
		prefsEditor.putString("limited_free_mode", limitedFreeMode);
		prefsEditor.commit();		
	}
	
	public void setClientRights(Map clientRights)
	{
		// Stored as Map.toString text, so it reads back as a plain string and not as a map.
		prefsEditor.putString("client_rights", clientRights.toString());
		prefsEditor.commit();
	}
	
	public void setClientFunctionalities(Map clientFunctionalities)
	{
		prefsEditor.putString("client_functionalities", clientFunctionalities.toString());
		prefsEditor.commit();
	}

	/**
	 * Stores the session values from the "data" part of a session response.
	 */
	public void saveSessionData(Map response)
	{
		// When "data" is present, it must contain session_id, consumer_id and household_id. The
		// two ids are parsed from their text, so "123" becomes 123, and non-numeric text throws
		// NumberFormatException.
		Map data = (Map) response.get("data");
		if (data != null) {
			setSessionId(data.get("session_id").toString());
			setConsumerId(Integer.parseInt(data.get("consumer_id").toString()));
			setHouseholdId(Integer.parseInt(data.get("household_id").toString()));
			setClientRights((Map) data.get("client_rights"));
			setClientFunctionalities((Map) data.get("client_functionalities"));
		}
	}
	
	public void setConsumerId(int consumerId)
	{
		prefsEditor.putInt("consumer_id", consumerId);
		prefsEditor.commit();
	}
	
	public void setHouseholdId(int householdId)
	{
		prefsEditor.putInt("household_id", householdId);
		prefsEditor.commit();
	}

	public void setMsisdn(long msisdn) {		
		prefsEditor.putLong("msisdn", msisdn);
		prefsEditor.commit();
	}

	public void setHouseholdClientRevision(int revision)
	{
		prefsEditor.putInt("household_client_revision", revision);
		prefsEditor.commit();
	}
	
	public void setConsumerClientRevision(int revision)
	{
		prefsEditor.putInt("consumer_client_revision", revision);
		prefsEditor.commit();
	}

	public void setExistingDevice(String existingDevice) {
		prefsEditor.putString("existing_device", existingDevice);
		prefsEditor.commit();
	}

	public boolean isFirstRun() {
		// Stays true until markFirstRunDone stores false.
		return prefs.getBoolean("firstRun", true);
	}
	
	public void markFirstRunDone() {
		prefsEditor.putBoolean("firstRun", false);
		prefsEditor.commit();
		
	}

	public boolean isRegistered() {
		return prefs.getBoolean("regflag", false);
	}
	
	/**
	 * These getters return a fixed placeholder or number when their key was never written. For
	 * example, getConsumerId gives -1 and getHouseholdId gives 0.
	 */
	public String getStoredDeviceId() {
		return prefs.getString("device_id", "NoDeviceID");
	}
	
	public boolean isDownloadDialogEnabled() {
		return prefs.getBoolean("downloadDialog", true);
	}
	
	public String getSessionId() {
		return prefs.getString("session_id", "NoSessionID");
	}

	public long getMsisdn() {		
		return prefs.getLong("msisdn", -1);
	}
	
	public int getConsumerId()
	{
		return prefs.getInt("consumer_id", -1);
	}
	
	public int getHouseholdId()
	{
		return prefs.getInt("household_id", 0);
	}
	
	public int getHouseholdClientRevision()
	{
		return prefs.getInt("household_client_revision", 0);
	}
	
	public int getConsumerClientRevision()
	{
		return prefs.getInt("consumer_client_revision", 0);
	}
	
	public String getClientVersion()
	{
		return prefs.getString("client_version", "0");
	}
	
	public String getPasskey()
	{
		return prefs.getString("passkey", "NoPasskey");
	}
	
	public String getAppName()
	{
		return "Jukebox";
	}

	public int getCacheLimit()
	{
		// A stored value wins. Otherwise the default is the resource's string value parsed as an
		// int, which throws NumberFormatException if that text is not a plain integer.
		return prefs.contains("cache_limit")
				? prefs.getInt("cache_limit",
						Integer.parseInt(context.getResources().getString(R.dimen.album_detail_img_playAll_marginBottom)))
				: Integer.parseInt(context.getResources().getString(R.dimen.album_detail_img_playAll_marginBottom));
	}

	/**
	 * Offline playlists get negative ids, counting down from -1.
	 */
	public long nextOfflinePlaylistId()
	{
		// The new value is saved before it is returned, so the sequence continues after a restart:
		// 0 becomes -1, then -2, and so on.
		long id = prefs.getLong("Playlist_Offline_Id", 0) - 1;
		saveOfflinePlaylistId(id);
		return id;
	}

	/**
	 * The selection is inserted as raw SQL WHERE text, so callers such as addLocalTrack quote
	 * their own values.
	 */
	public synchronized ArrayList<InventoryItem> queryRecords(InventoryItem item, String selection, String order)
	{
		return repository.queryItems(item, selection, order);
	}
        
	public Context getContext()
	{
		return context;
	}
	
	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public void setRegion(String region)
	{
		this.region = region;
	}

	public void setDeviceToken(String deviceToken)
	{
		this.deviceToken = deviceToken;
	}

	public void setLocale(String locale)
	{
		this.locale = locale;
	}

	public void setHost(String host)
	{
		this.host = host;
		cachedBaseUrl = null; // the base URL is built from the host
	}

	public void setAppId(String appId)
	{
		this.appId = appId;
	}

	public String getAppId()
	{
		return appId;
	}

	public void setSessionKey(String sessionKey)
	{
		this.sessionKey = sessionKey;
	}

	public String getSessionKey()
	{
		return sessionKey;
	}

	public void setOfflineMode(boolean offlineMode)
	{
		this.offlineMode = offlineMode;
	}

	public boolean isOfflineMode()
	{
		return offlineMode;
	}

	public void setLimitedMode(boolean limitedMode)
	{
		this.limitedMode = limitedMode;
	}

	public boolean isLimitedMode()
	{
		return limitedMode;
	}
	
	public String getBaseUrl() {
	    // While host is unset the method returns null without caching, so a later setHost takes
	    // effect. Changing appId after a URL has been built does not refresh it, because only
	    // setHost clears the cache.
	    if (cachedBaseUrl == null) {
            if (host == null) {
                return null;
            }
            cachedBaseUrl = "http://" + host + "/web_services/apps/" + appId + "/jsonrpc/";
        }
		return cachedBaseUrl;
	}

    /**
     * Reads versionName from this app's own package info. NameNotFoundException is passed on to
     * the caller.
     */
    public String getAppVersion() throws PackageManager.NameNotFoundException {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = manager.getPackageInfo(
                context.getApplicationContext().getPackageName(), 0);
        return info.versionName;
    }

    /**
     * fetch the URL of the currently playing track
     * @param mediaId - media ID of currently playing track
     * @param partnerId - partner of the track; partner 2 is requested by third party id
     * @return URL of the track, or null if it could not be fetched
     */
    public String getStreamUrl(long mediaId, int partnerId) {
                // Partner 2 is streamed by third-party id. A lookup that yields -1 skips the
                // request, and the method returns null.
                if(partnerId==2) {
                	Logger.info("DatabaseManager", "Requesting Stream from acme using third party id");
                	mediaId = getThirdPartyTrackId(mediaId);
                }
               
                if (mediaId != -1) {
	               MusicQualityController musicQualityController = new MusicQualityController(context);
	               // The bitrate chosen in MusicQualityController wins; without one, the global
	               // bitrate manager supplies it.
	               String quality = musicQualityController.getQualityBitrate();
	               if(quality == null)
	               {  quality = GlobalApplicationData.bitrateManager.getAudioStreamBitrate();  }
	               // Built by plain concatenation onto mediaBaseUrl, which setMediaBaseUrl must
	               // have set first. For example, id 15 gives
	               // stream1.php?content_id=15&stream_type=A&content_sub_type= followed by the
	               // quality.
	               String streamURL = mediaBaseUrl + "stream1.php?content_id=" + mediaId + "&stream_type=A&content_sub_type="+quality;
	               Logger.info("DatabaseManager", "Requesting audio URL : " + streamURL);
	               
	               BaseRequest baseReq = new BaseRequest();
	               StringBuilder contentValue = baseReq.fetchContent(streamURL, "Stream1.php");

	               if(contentValue!=null){
	                 JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(contentValue.toString());
		
						// Status 0 means success; any other status returns null. A missing
						// "message" throws JSONException, which the catch below turns into a null
						// result.
						if (jsonObj.getInt("status")== 0) {
							// a successful response must carry a message
							jsonObj.getString("message");
							return jsonObj.getString("response");
						}
						else {
							return null;
						}
	
					} catch (JSONException e) {
						e.printStackTrace();
					}
	               }
               }
                return null;
    }

}
