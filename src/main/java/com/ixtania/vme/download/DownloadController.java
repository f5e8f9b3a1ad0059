/*
 * Runs one shared download queue for songs and videos. The queue* and batch methods wrap media in
 * requests, offer a re-download prompt when the file already exists, and otherwise add the request
 * through addToDownloadQueue, which passes the head to DownloadController2 when nothing is
 * downloading. startDownloadThread streams the head's key URL on a background thread into a file
 * under the app folder on external storage, with up to three attempts, progress notifications and
 * toasts. At 80% of a file the head is polled and the next item's preparation starts, so the queue
 * head and the item a thread is writing can differ. The context, queue and flags are static and
 * shared by all callers; getInstance must run first, since it creates the queue and sets the
 * context.
 */
package com.ixtania.vme.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.elveto.playanywhere.data.model.MusicVideo;
import com.elveto.playanywhere.data.model.Track;
import com.ixtania.vme.R;
import com.ixtania.vme.cmservices.PlayEventCreate;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.model.Video;
import com.ixtania.vme.gui.DownloadNotifier;
import com.ixtania.vme.gui.DownloadSongQueueActivity;
import com.ixtania.vme.gui.ErrorDialog;
import com.ixtania.vme.gui.dialog.CustomDialogBox;
import com.ixtania.vme.gui.dialog.ShowDownloadedSongsDialog;
import com.ixtania.vme.gui.utils.ToastHelper;
import com.ixtania.vme.log.LogHub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadController implements EventListener
{
	/**
	 * Replaced on every getInstance call, so toasts, dialogs and notifications go to the latest
	 * caller's context. When it is not an Activity, showMessage and the success path fall back to
	 * ToastHelper.
	 */
	private static Context  context       	       = null;
	/**
	 * Set true when addToDownloadQueue hands off an item or a download thread starts. Set false
	 * when a batch completes, a failure or cancel leaves the queue empty, or clearQueue runs.
	 * While it is true, new items only wait in the queue.
	 */
	private static volatile boolean downloading    = false;
	private static CustomDialogBox sdCardDialog    = null;
	private  static DownloadController instance    = null;
	/**
	 * Null until the first getInstance call made while storage is mounted.
	 */
	static Queue<ThumbnailRequest> downloadQueue;
	private ErrorDialog errorDialog                = null;
	/**
	 * Opened for each attempt by runDownloadThread and read by doDownload, so only one download
	 * thread should use it at a time.
	 */
	private HttpURLConnection   connection         = null;
	private DownloadNotifier   notifier;
	private static volatile boolean processing     = false;
	private long               currentId           = 0L;
	/**
	 * Folder and title of the item being written. It is cleared only on success and is read by
	 * showQueueDialog and openQueueActivity.
	 */
	private String             currentName         = "";
	private Activity activity;
	/**
	 * Titles of successful downloads. Once this list is non-empty and the queue is empty,
	 * runDownloadThread opens the completed-songs dialog.
	 */
	public ArrayList<String> completedNames        = new  ArrayList<String>(); 
	/**
	 * Percentage from the latest read in doDownload, reset when a thread starts. After the third
	 * failed attempt it decides between the retry dialog (80 or less) and moving on (above 80).
	 */
	private int progress =0;
	/**
	 * Incremented by each accepted addToDownloadQueue call and reset to 0 when the whole queue
	 * finishes.
	 */
	private int queueCount =0;
	private String flowName="";
	
	/**
	 * Songs still waiting in a batch. The batch loops remove each song as they handle it and stop
	 * at the first one already downloaded, which leaves the rest for event 4 to resume.
	 */
	ArrayList<MediaItem> songs=new  ArrayList<MediaItem>();
	private DownloadController(){}

	public static DownloadController getInstance( Context ctx )
	{
		// Returns null after showing the no-storage dialog whenever storage is unmounted, even if
		// an instance already exists, so callers must check for null.
		if(!isSdCardMounted())
		{
			showNoSdCardMessage2(ctx);
			return null;
		}
		if ( instance == null )
		{
			instance = new DownloadController();
			// The queue is created together with the instance and lives as long as it does. The UI
			// adds to it while the download thread advances it, so it must be a concurrent queue.
			downloadQueue  = new ConcurrentLinkedQueue<ThumbnailRequest>();			
		}

		// Set on every call, not only when the instance is created.
		context = ctx;

		return instance;
	}
	/**
	 * Appends .mp3 for audio or track and .mp4 for video. The kind is compared with ==, so only
	 * the same String object as those literals matches. Any other value, such as the "" from
	 * notifyDownloadFailed, leaves the key unchanged. Example: key Rock/Song with kind audio gives
	 * Rock/Song.mp3.
	 */
	private  String getDownloadFileName2(String key, String mediaKind)
	{
		String postfix = "";

		if ( mediaKind == "audio" || mediaKind == "track" )
			postfix = ".mp3";
		else if ( mediaKind == "video" )
			postfix = ".mp4";
		String name = key + postfix;
		LogHub.logInfo( "DownloadController", "getDownloadFileName() File name = "+name);
		return name;
	}
	/**
	 * Reports the failure and clears downloading only when nothing is left queued, so the next
	 * addToDownloadQueue call can start the queue again.
	 */
	private void downloadFailed2(String name, long seedId3 )
	{
		LogHub.logInfo( "DownloadController", "downloadFailed()" );

		notifyDownloadFailed(name, seedId3);

		if(downloadQueue != null && downloadQueue.isEmpty())
			downloading = false;
	}

	/**
	 * Uses the title alone when the path is null or blank; otherwise it uses the untrimmed path, a
	 * slash and the title. Example: path Rock and title Song give Rock/Song. An exception is
	 * logged and yields an empty name.
	 */
	private String getDownloadFileNameWithFolder(ThumbnailRequest task )
	{	
		String name = "";
		try
		{
			String folderName = task.getPath();
			if(folderName != null)
				folderName = folderName.trim();
			if(folderName == null || folderName.length() <= 0)
				name = task.getTitle();
			else
				name = task.getPath() +"/"+ task.getTitle();
		}
		catch(Exception e)
		{
			LogHub.logInfo("DownloadController", "DownloadController.getDownloadFileNameWithFolder()  : " + task.getTitle());
		}
		return name;
	}

	/**
	 * Starts a thread for the head only when one of the four markers matches, and a vmeSong head
	 * must also have a non-empty key. A head that matches none starts nothing. The queue must be
	 * non-empty, because the peeked item is used without a null check.
	 */
	private  void handleQueueHead(Queue<ThumbnailRequest> queue)
	{

		ThumbnailRequest item = queue.peek();
		//Means the item is from Media message
		if(item.getToken() != null && item.getToken().equalsIgnoreCase("vmeSong"))
		{
			if(item.getKey() != null && item.getKey().length()>0)
			{
				processing = true;
				//Means the item is audio
				//Run the download thread with the instance received : Only if data available
				startDownloadThread();
			}
		}
		else if(item.getTag() != null && item.getTag().equalsIgnoreCase("vmeVideo"))
		{
			processing = true;
			startDownloadThread();
		}else if(item.getChunkUrl() != null && item.getChunkUrl().equalsIgnoreCase("mySong"))
		{
			processing = true;
			startDownloadThread();
		}else if(item.getDescription() != null && item.getDescription().equalsIgnoreCase("myVideo"))
		{
			processing = true;
			startDownloadThread();
		}
	}

	public static void setDownloading( boolean status )
	{
		downloading = status;
	}

	/**
	 * Performs one attempt over the connection runDownloadThread has already opened. It writes the
	 * response into a file under the storage folder, reports progress, and returns true only when
	 * no exception occurred and the file still exists. A failed attempt deletes the partial file.
	 * When the storage folder is unavailable it returns false without reading the connection.
	 */
	private  boolean doDownload(int tryCount, ThumbnailRequest task)
	{
		LogHub.logInfo("DownloadController","downloadMedia() inside _doDownload" + task.getKey());
		String title   = getDownloadFileNameWithFolder(task);
		long seedId    = task.getTimestamp();
		long mediaId   = task.getSourceId();
		int index      = task.getIndex();
		String mediaKind = task.getLabel();
		String owner = task.getSubtitle();
		currentId      = task.getTimestamp();
		currentName    = title;
		InputStream in  = null;
		FileOutputStream out = null;
		
			//Play Event start
				
			PlayEventCreate eventCreate = new PlayEventCreate();
			// The play-start event is sent on every attempt; the matching stop is sent only on
			// success.
			eventCreate.onPlayStart2(seedId, mediaId, mediaKind, 31, owner);
			
		int zException  = 0;
		String values = getDownloadFileName2(title,mediaKind);
		String filepath = getSdCardFilePath2();
		notifier = DownloadNotifier.getInstance();
		LogHub.logInfo("DownloadController","downloadMedia() before File path inside _doDownload" + task.getKey());
		File file = null;
		boolean result = false;
		if(filepath != null)
		{
			int seedid = 0;
			try
			{
				// The timestamp is narrowed to int and passed to every notification for this item;
				// values outside the int range wrap.
				seedid = (int)task.getTimestamp();
				File target = new File(filepath, values);
				// Rejects a name whose canonical path leaves the storage folder, such as a title
				// containing ../, by sending it down the failure path.
				if (!isWithinFolder(filepath, target))
					throw new IOException("Download path outside download folder: " + values);
				file = target;
				// Creates any subfolder that comes from the request's path.
				file.getParentFile().mkdirs();
				// If the file already exists, createNewFile leaves it in place and the stream
				// below truncates it.
				file.createNewFile();
				out = new FileOutputStream( file );
				in = connection.getInputStream();
				LogHub.logInfo("DownloadController","downloadMedia() Connection");
				// getContentLength returns -1 when the server sends no length, which makes every
				// percentage below negative.
				long total = connection.getContentLength();
				byte[] buffer = new byte[100 * 1024];

				if ( in != null && out != null )
				{
					LogHub.logInfo( "DownloadController", "_doDownload() Download starting for : " + title + ": media kind = " + mediaKind );

					// The first attempt shows the started message; later attempts show the retry
					// message.
					if(tryCount == 1)
						showMessage(R.string.str_download_started );
					else
						showMessage(R.string.str_download_retry);

					int queueShown = 0;
					int count = 0;
					int fileProgress = 0;
					int currentProgress =0;
					int nextNotifyAt = 5;
					while ( ( count = in.read( buffer ) ) != -1 )
					{
						out.write( buffer, 0, count );
						fileProgress                += count;
						// Example: 2,560,000 of 5,120,000 bytes gives 50. With a total of -1 the
						// value is negative, so neither the 80% hand-off nor any notification
						// fires, and runDownloadThread polls the item itself.
						double per = (((double)fileProgress / (double)total) * 100);
						int progres = progress = (int) per;
						// currentProgress follows progress only until the hand-off has fired.
						if(queueShown == 0)
							currentProgress = progress;

						// Fires once per item, at the first read that reaches 80% or more: once
						// queueShown is 1, currentProgress stays 0.
						if(currentProgress >= 80 && downloadQueue.peek() == task)
						{
							// Start fetching the next item in the queue
							currentProgress = 0;
							// Polls this task off the queue and starts preparing the next item
							// while this one finishes. The peek check above stops this if
							// something else has already removed the task.
							advanceQueue();
							queueShown = 1;
						}	
						// Notifies whenever the percentage reaches or passes the next multiple of
						// 5, then waits for the multiple after the current percentage.
						if ( progres >= nextNotifyAt )
						{
							// While the threshold is still 5, every read at 1 to 4 percent also
							// notifies, through the branch below.
							notifier.showDownloadNotification(context, filepath, values, progres, seedid, 1);
							LogHub.logDebug("DownloadController", "_doDownload() : Download Progress Changed per -> " + per);
							// Example: progres 37 moves the threshold to 40, so no further
							// notification is sent until 40 is reached.
							nextNotifyAt = (progres / 5 + 1) * 5;
						}
						else if(progres == 1 || progres == 2 || progres == 3 || progres == 4)						
							notifier.showDownloadNotification(context, filepath, values, progres, seedid, 1);							
					}
				}
				else
				{
					// A missing stream counts as a failed attempt.
					zException = -1;
				}
			}
			catch(Exception e)
			{
				zException = -1;
				LogHub.logInfo( "DownloadController", "_doDownload() Exception : " + e );
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (out != null)
					{
						out.close();
					}
					if (in != null)
					{
						in.close();
					}
					
					if (file!=null && !file.exists()) {
						// A missing file counts as a failed download
						zException = -1;
					}
				}
				catch(IOException e)
				{
					LogHub.logInfo("DownloadController", "_doDownload() Exception in finally : " + e );
					e.printStackTrace();
				}
			}

			if ( zException == -1 )
			{
				LogHub.logInfo( "DownloadController", "_doDownload() ERROR" );
				
				// Removes the partial file so that the existence checks made by the queue methods
				// do not find it.
				if (file!=null && file.exists()) {
					try {
						
						file.delete();
					}
					catch(Exception e){						
						LogHub.logInfo("DownloadController", "_doDownload() Exception while deleting file: " + e);
						e.printStackTrace();
					}
				}
				result = false;
			}
			else
			{
				LogHub.logInfo( "DownloadController", "_doDownload() SUCCESSFUL" );
				activity = null;
				try
				{					
					// The cast throws for a context that is not an Activity; activity then stays
					// null and completion is shown as a toast instead of a notification.
					activity = (Activity) context;
				}
				catch(Exception e)
				{					
					e.printStackTrace();
				}
				currentName = "";
				
				if(activity != null)
				{
					notifier.showDownloadNotification(context, filepath,values, 100, seedid, 2);
				}
				else
				{
					ToastHelper.showToastOnMainThread(context.getString(R.string.str_download_complete));
				}
				LogHub.logInfo( "DownloadController", " _doDownload() Download complete for : " + title );						
				//Play Event Stop
				eventCreate.onPlayStop2(true, index, 0);
				result = true;
								
			} 
		}
		
			return result;
	}

	/**
	 * Compares canonical paths, which resolve .. and symbolic links. A separator is appended to
	 * the base so a sibling folder sharing its prefix fails. Example: base /sd/App and target
	 * /sd/AppX/a.mp3 check /sd/AppX/a.mp3 against /sd/App/ and return false.
	 */
	private static boolean isWithinFolder(String folder, File target) throws IOException
	{
		String base = new File(folder).getCanonicalPath();
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}

	/**
	 * Matches on timestamp only, against a snapshot of the queue, so two requests with equal
	 * timestamps count as duplicates even when their URLs differ.
	 */
	private boolean isAlreadyQueued( long seedId2 )
	{
		boolean result = false;

		Object[] items = downloadQueue.toArray();

		if ( items != null )
		{
			for ( int i = 0; i < items.length; i++ )
			{
				if ( seedId2 == ( ( ThumbnailRequest ) items[ i ] ).getTimestamp() )
				{
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Posts to the UI thread so it can be called from the download thread. For a context that is
	 * not an Activity the cast fails and the toast goes through ToastHelper.
	 */
	private void showMessage(final int id)
	{
		activity = null;
		try
		{
			activity = (Activity) context;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if(activity != null)
		{
			activity.runOnUiThread(new  Runnable() {	public void run() {
				Toast.makeText(context, id, Toast.LENGTH_LONG).show();
			}});
		}
		else
			ToastHelper.showToastOnMainThread(context.getString(id));
	}

	/**
	 * Keeps the dialog in the static field. With a null context, only the log line is written.
	 */
	private static  void showNoSdCardMessage2(Context ctx)
	{
		LogHub.logInfo("DownloadController", "showNoSdCardMessage()  NO SD card");
		if (ctx != null) {
			Object[] str = { ctx.getString(R.string.lbl_no_sd_card_error), ctx.getString(R.string.lbl_no_sd_card) };

			Drawable icon = ctx.getResources().getDrawable(R.drawable.dialog_error_icon);
			sdCardDialog = new CustomDialogBox(ctx, str, 10, null, null, icon);
			sdCardDialog.show();
		}
	}

	/**
	 * Passes an empty kind, so the file name in the notification has no suffix.
	 */
	private  void notifyDownloadFailed(String name, long seedId )
	{
		showMessage(R.string.str_download_error);
		notifier = DownloadNotifier.getInstance();
		notifier.showDownloadNotification(context, getSdCardFilePath2(), getDownloadFileName2(name,""), 0, (int)seedId, 3);
	}

	public   static boolean isSdCardMounted()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static  DownloadController peekInstance()
	{
		return instance;
	}

	public static  Queue<ThumbnailRequest> getDownloadQueue()
	{
		return downloadQueue;
	}

	public static  boolean isProcessing()
	{
		return processing;
	}

	public static  void setProcessing( boolean status )
	{
		processing = status;
	}

	/**
	 * Captures the queue head at call time and downloads that item on a new thread. Nothing
	 * happens when context is null. The instance and head must exist, since neither is
	 * null-checked.
	 */
	private void startDownloadThread()
	{
		LogHub.logInfo("DownloadController", "downloadMedia() inside download media");
		if (context != null)
		{
			final ThumbnailRequest item = peekInstance().getDownloadQueue().peek();
			Thread thread = new Thread()
			{
				@Override
				public void run()
				{
					runDownloadThread(item);
				}
			};
			thread.start();
		}
	}
	
	/**
	 * Makes up to three attempts, 8 seconds apart, each opening a new GET connection with
	 * 80-second timeouts to the item's key. On success it moves to the next head, or, when the
	 * queue is empty, resets the batch state and opens the completed-songs dialog. After the third
	 * failure it shows a retry dialog if the last progress was 80 or less; otherwise it reports
	 * the failure and moves to the next head.
	 */
	final void runDownloadThread(ThumbnailRequest item )
	{
		LogHub.logInfo("DownloadController", "downloadMedia() inside _downloadThreadFuntion" + item.getKey());
		DownloadController.setDownloading( true );
		DownloadController.setProcessing(true);
		// Keeps the previous item's percentage from affecting this item's failure choice.
		progress = 0;
		int tryCount = 0;
		while ( true )
		{
			tryCount++;			
			boolean result = false;
			try
			{
				LogHub.logInfo("DownloadController", "downloadMedia() Download Try count = "+tryCount+" : "+ item.getTitle());
				connection = (HttpURLConnection)new URL(item.getKey()).openConnection();
				connection.setConnectTimeout(80000);
				connection.setReadTimeout(80000);
				connection.setRequestMethod("GET");
				connection.connect();
				
				result = doDownload(tryCount,item);
			}
			catch(Exception e)
			{ 
				LogHub.logInfo("DownloadController", "downloadMedia() Exception in establising connection : " + e );
				e.printStackTrace();
				if ( connection != null )
					connection.disconnect();
				result = false;
			}
			if ( result == true )
			{
				// Sends the same notification that addToDownloadQueue sends when the queue
				// changes.
				EventHub.getInstance().getNotifier(36).dispatchEvent(3, 1);
				DownloadController.setProcessing(false);
				//Remember the completed download
				Queue<ThumbnailRequest> queue = DownloadController.getDownloadQueue();
				if(completedNames != null)
						completedNames.add(item.getTitle());
				
				// The finished item was taken off the queue at 80%, or here when progress was
				// unknown, so a non-empty queue here holds only later items.
				if(queue != null && queue.peek() == item)
					advanceQueue();
				// Starts a download thread for the new head, whose preparation advanceQueue may
				// already have begun.
				if(queue != null && queue.size() > 0){
					handleQueueHead(queue);			
				}
				else{
					// Resets the count, queue and flag so that the next addToDownloadQueue call
					// starts a fresh batch.
					if(completedNames != null && completedNames.size() > 0 && queue != null && queue.isEmpty() ){
						LogHub.logInfo("All songs downloading completed", "Download completed dialog show");
						setQueueCount(0);
						downloadQueue.clear();
						downloading = false;
						Intent intent = new  Intent(context,ShowDownloadedSongsDialog.class);
						// Starting an activity from a context that is not an Activity requires
						// FLAG_ACTIVITY_NEW_TASK.
						if(!(context instanceof Activity))
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
			
						}
					}
				return;
			}
			else
			{
				// After the third failed attempt, the outcome depends on how far the last attempt
				// got.
				if ( (result == false && tryCount == 3))
				{
					LogHub.logInfo("DownloadController", "downloadMedia() Download failed after 3 tries : " + item.getTitle() );
					try
					{
						// When context is null or its Activity is finishing, there is no dialog
						// and no hand-off, and downloading stays true.
						if ( context != null && ! ( context instanceof Activity && ( ( Activity ) context ).isFinishing() ) )
						{
							// Show error popup
							
							//Adding dialog only if download is under 80%
							if(progress <=80)
							{
								// onEvent's 151 and 152 cases, logged as retry and cancel, dismiss
								// this dialog.
								errorDialog = new ErrorDialog( 2, this, "Download Error", "Please Retry", 2 );
							}
							//Above 80% drop this download and move on to the next one
							else if (progress > 80)
							{
								// Above 80%, the item has usually already been polled by the
								// hand-off in doDownload, so only the failure is reported before
								// moving on.
								downloadFailed2(item.getTitle(), item.getTimestamp());
								if (downloadQueue != null && !downloadQueue.isEmpty())
									handleQueueHead(downloadQueue);
							}
						}
					}
					catch ( Exception e )
					{
					}
					return;
				}
				else if ( (result == false && tryCount == 4 ) )
					break;
				else
				{
					// Wait before the next attempt
					if (!result)
					{
						try
						{
							// Pause between attempts.
							Thread.sleep(8000);
						}

						catch (InterruptedException e)
						{
							LogHub.logInfo("DownloadController", "downloadMedia() Exception in Thread.sleep(): "+e);
							e.printStackTrace();
						}
					}
				}
			}
		}
		LogHub.logInfo("DownloadController", "downloadMedia() Download failed after 4 tries : " + item.getTitle());
		downloadFailed2(item.getTitle(), item.getTimestamp());
	}

	private void showSdCardError() {
		showNoSdCardMessage2(context);
		
		
	}
	/**
	 * Does nothing when no dialog is open.
	 */
	private void dismissErrorDialog()
	{
		if ( errorDialog != null )
		{
			errorDialog.close2();
			errorDialog = null;
		}
	}
	/**
	 * Drops the head with a failure report, then starts preparing the new head through
	 * DownloadController2, choosing the call by the same markers as addToDownloadQueue.
	 */
	private void cancelCurrentAndNext()
	{
		if ( downloadQueue != null )
		{
			boolean isNextAvailable = false;
			if(!downloadQueue.isEmpty()){
			isNextAvailable = true;
			ThumbnailRequest item = downloadQueue.poll();
			downloadFailed2(item.getTitle(), item.getTimestamp() );
		}
			if(isNextAvailable){
				if(downloadQueue.peek() != null){
					ThumbnailRequest nextSong = downloadQueue.peek();
					if(nextSong.getToken() != null && nextSong.getToken().equalsIgnoreCase("vmeSong"))
					{
					new  DownloadController2(this.context).downloadMediaHandle(nextSong.getOwner());
					}
					else if (nextSong.getTag() != null && nextSong.getTag().equalsIgnoreCase("vmeVideo"))
					{
						new  DownloadController2(this.context).downloadContent(nextSong.getSource());
					}
					else if (nextSong.getChunkUrl().equalsIgnoreCase("mySong"))
					{
						new  DownloadController2(this.context).downloadSong(nextSong.getOrigin());
					}
					else if (nextSong.getDescription().equalsIgnoreCase("myVideo"))
					{
						new  DownloadController2(this.context).downloadVideo(nextSong.getProvider());
					}					
				}
			}
				
		}
	}

	public ArrayList<MediaItem> getSongs() {
		return songs;
	}
	public void setQueueCount(int queueCount) {
		this.queueCount = queueCount;
	}
	/**
	 * Resumes a batch after a re-download prompt. It queues songs from the front of the list until
	 * it reaches one whose file already exists, then registers for notifier 37 and shows the
	 * prompt for that song. The remaining songs wait for the next event 4.
	 */
	private void downloadAllSongs(){
		ArrayList<MediaItem> sons =  this.getSongs();
		int count = sons.size() - 1;
					
		setSongs(sons);
		
		setFlowName("downloadAllFlow");
		boolean total = true ;
		int position = 0;
		
		DownloadController2 down = new  DownloadController2(this.context);
		while (total == true){
			// Always takes the first element, because every pass removes it.
			MediaItem vipSong = sons.get(0);
			// Example: 3 songs give count 2, so the loop runs for positions 0, 1 and 2 and stops
			// after the third song.
			total = count == position ? false : total;
			position++;
			ThumbnailRequest task = new ThumbnailRequest("", vipSong.getTitle(), vipSong.getStreamUrl(), vipSong.getMediaId(), -1L, 0,
					"audio", null, vipSong, "vmeSong");
			boolean doesExist = down.isAudioDownloaded(down.getDownloadFileNameWithFolder(vipSong.getStreamUrl(), vipSong.getTitle()));
			if (doesExist){
				songs.remove(vipSong);
				EventHub.getInstance().getNotifier(37).addListener(this, 500);
				total = false;
				down.showDownloadAgainDialog(task);
			}
			else{
				songs.remove(vipSong);
				addToDownloadQueue(task);
			}
		}
		
	}
	@Override
	public int onEvent(int eventId, Object data)
	{
		switch( eventId )
		{
			case 151:
			LogHub.logInfo("DownloadController", "eventNotify() EVENT_ON_ERROR_RETRY");
				dismissErrorDialog();
				// Restarts on the current head, which is normally the failed item, since items are
				// only polled at 80% or on success.
				startDownloadThread();
				break;

			case 152:
				LogHub.logInfo("DownloadController", "eventNotify() EVENT_ON_ERROR_CANCEL");
				dismissErrorDialog();
				// Drops the failed item and moves on.
				cancelCurrentAndNext();
				break;
			// Continues a batch left waiting by a re-download prompt.
			case 4:{
				if(this.getSongs().size() > 0){
				this.downloadAllSongs();
						}
				}
		}

		return 0;
	}
	/**
	 * Ignores the request and restarts on the current queue head.
	 */
	public void resumeDownloads( ThumbnailRequest request )
	{
		startDownloadThread();
	}
	public void setFlowName(String flowName){
		this.flowName = flowName;
	}
	public void setSongs(ArrayList<MediaItem> songs) {
		this.songs = songs;
	}
	Object[] items;
	/**
	 * Runs the same loop as downloadAllSongs but adopts the caller's list as the batch, so
	 * removals change that list. The list must be non-empty, since get(0) runs before any check.
	 * The queued message is shown once the list is emptied.
	 */
	public void  queueSongsFromFlow(ArrayList<MediaItem> songs,String flowName) {
		
		int count = songs.size() - 1;
		
		setSongs(songs);
		
		setFlowName(flowName);
		boolean total = true ;
		int position = 0;
		
		DownloadController2 down = new  DownloadController2(this.context,false);
		while (total == true){
			MediaItem vipSong = songs.get(0);
			total = count == position ? false : total;
			position++;
			ThumbnailRequest task = new ThumbnailRequest("", vipSong.getTitle(), vipSong.getStreamUrl(), vipSong.getMediaId(), -1L, 0,
					"audio", null, vipSong, "vmeSong");
			boolean doesExist = down.isAudioDownloaded(down.getDownloadFileNameWithFolder(vipSong.getStreamUrl(), vipSong.getTitle()));
			if (doesExist){
				this.songs.remove(vipSong);
				EventHub.getInstance().getNotifier(37).addListener(this, 500);
				total = false;
				down.showDownloadAgainDialog(task);
			}
			else{
				this.songs.remove(vipSong);
				addToDownloadQueue(task);
				if(this.songs.size()==0)
				showMessage(R.string.str_song_queued);
			}
		}
		}
	
	public void setItems(Object[] items) {
		this.items = items;
	}
	public ArrayList<String> getCompletedNames() {
		return completedNames;
	}
	/**
	 * Each queue* method wraps one media object in a request with its kind and marker. If
	 * DownloadController2 finds the file already exists, it shows the re-download prompt;
	 * otherwise the request is queued.
	 */
	public void queueMyVideo(MusicVideo vide){
		
		
		showMessage(R.string.str_download_initiating);
		DownloadController2 down = new  DownloadController2(this.context,false);
		ThumbnailRequest mVideo =  new ThumbnailRequest("", vide.getName(), vide.getTableName(), vide.getId(), -1L, 0,
				"video", null, vide, "myVideo");
		
		boolean doesExist = down.isAudioDownloaded(down.getDownloadFileNameWithFolder(vide.getTableName(), vide.getName()));
			if (doesExist){
				down.showDownloadAgainDialog(mVideo);
			}
			else{
				
				addToDownloadQueue(mVideo);
			}
		}
	public void queueMySong(Track myVideo){
		showMessage(R.string.str_download_initiating);
		DownloadController2 down = new  DownloadController2(this.context,false);

		ThumbnailRequest mVideo =  new ThumbnailRequest("", myVideo.getName(), myVideo.getAlbumName(), myVideo.getId(), -1L, 0,
				"track", null, myVideo, "mySong");
		
		boolean doesExist = down.isAudioDownloaded(down.getDownloadFileNameWithFolder(myVideo.getAlbumName(), myVideo.getName()));
		if (doesExist){
			down.showDownloadAgainDialog(mVideo);
		}
		else{
			
			addToDownloadQueue(mVideo);
		}
	}
	public void queueVmeVideo( Video vmeVideo){
		
		showMessage(R.string.str_download_initiating);
		DownloadController2 down = new  DownloadController2(this.context,false);
		

		ThumbnailRequest vVideo =  new ThumbnailRequest("", vmeVideo.getTitle(), vmeVideo.getStreamUrl(), vmeVideo.getMediaId(), -1L, 0,
				"video", null, vmeVideo, "vmeVideo");
		
		boolean doesExist = down.isVideoDownloaded(down.getDownloadFileNameWithFolder(vmeVideo.getStreamUrl(), vmeVideo.getTitle()));
		if (doesExist){
			down.showDownloadAgainDialog(vVideo);
		}
		else{
			
			addToDownloadQueue(vVideo);
		}
	}
	public void queueVmeSong(MediaItem vmeSong){
		
		showMessage(R.string.str_download_initiating);
		DownloadController2 down = new  DownloadController2(this.context,false);
	
		ThumbnailRequest sSong =  new ThumbnailRequest("", vmeSong.getTitle(), vmeSong.getStreamUrl(), vmeSong.getMediaId(), -1L, 0,
				"audio", null, vmeSong, "vmeSong");
		
		boolean doesExist = down.isAudioDownloaded(down.getDownloadFileNameWithFolder(vmeSong.getStreamUrl(), vmeSong.getTitle()));
		if (doesExist){
			down.showDownloadAgainDialog(sSong);
		}
		else{
			
			addToDownloadQueue(sSong);
		}
	}
	/**
	 * Rejects a duplicate timestamp with a toast. Otherwise it counts and appends the item, and if
	 * nothing is downloading it sets downloading and starts the head's preparation according to
	 * its marker. Later items wait for the running download's 80% hand-off or completion.
	 */
	public  void addToDownloadQueue( ThumbnailRequest downloadItem )
	{
		boolean result = isAlreadyQueued(downloadItem.getTimestamp());

		if ( result )
		{
			LogHub.logInfo("DownloadController", "newAddFileToDownloadQueue : " + downloadItem.getTitle() + " " + context.getString( R.string.str_download_already_present ));
			ToastHelper.showToastOnMainThread(context.getString(R.string.str_download_already_present));
			return;
		}
		// Items queued by downloadAllSongs skip the per-item message.
		if(getFlowName() != null && !getFlowName().equalsIgnoreCase("downloadAllFlow")){
				
			showMessage(R.string.str_song_queued);
		}
			setQueueCount(queueCount = queueCount + 1);
		
		LogHub.logInfo("DownloadController", "newAddFileToDownloadQueue : " + downloadItem.getTitle()+"Count"+queueCount);
		downloadQueue.add( downloadItem );
	
		EventHub.getInstance().getNotifier(36).dispatchEvent(3, 1);

		if ( downloading == false )
		{
			downloading = true;
			if(downloadQueue.peek() != null){
				ThumbnailRequest item = downloadQueue.peek();
					if(item.getToken() != null && item.getToken().equalsIgnoreCase("vmeSong"))
					{
						new  DownloadController2(this.context).downloadMediaHandle(item.getOwner());
					}
					else if (item.getTag() != null && item.getTag().equalsIgnoreCase("vmeVideo"))
					{
						new  DownloadController2(this.context).downloadContent(item.getSource());
					}
					else if (item.getChunkUrl().equalsIgnoreCase("mySong"))
					{
						new  DownloadController2(this.context).downloadSong(item.getOrigin());
					}
					else if (item.getDescription().equalsIgnoreCase("myVideo"))
					{
						new  DownloadController2(this.context).downloadVideo(item.getProvider());
					}					
				}
			}
	}
	public void setCompletedNames(ArrayList<String> completedNames) {
		this.completedNames = completedNames;
	}
	/**
	 * Removes the head first, then starts preparing the new head. With an empty queue the poll
	 * returns null and nothing else happens. downloadQueue must already exist, since the poll runs
	 * before the null check.
	 */
	public void advanceQueue(){

		LogHub.logInfo("fetchMediaUrlForNextSong", "For Fetching Next Url");
		downloadQueue.poll();
		
			if(downloadQueue != null && !downloadQueue.isEmpty())
			{
				if(downloadQueue.peek() != null){
					ThumbnailRequest nextSong = downloadQueue.peek();
					//The next song is a Media message
					if(nextSong.getToken() != null && nextSong.getToken().equalsIgnoreCase("vmeSong"))
					{
						new  DownloadController2(this.context).downloadMediaHandle(nextSong.getOwner());
					}
					else if (nextSong.getTag() != null && nextSong.getTag().equalsIgnoreCase("vmeVideo"))
					{
						new  DownloadController2(this.context).downloadContent(nextSong.getSource());
					}
					else if (nextSong.getChunkUrl().equalsIgnoreCase("mySong"))
					{
						new  DownloadController2(this.context).downloadSong(nextSong.getOrigin());
					}
					else if (nextSong.getDescription().equalsIgnoreCase("myVideo"))
					{
						new  DownloadController2(this.context).downloadVideo(nextSong.getProvider());
					}
				}
			}
	}
	/**
	 * Returns the folder named after the app under external storage, ending in a separator, and
	 * creates it with mkdir when missing. Example: root /sdcard and name App give /sdcard/App/.
	 * Returns null after the no-storage dialog when storage is unmounted. Also returns null when
	 * the folder cannot be created or context is null, because the resulting exception is caught.
	 */
	public  String getSdCardFilePath2()
	{
		String value = null;
		try
		{
			boolean sdMounted = isSdCardMounted();
			LogHub.logInfo("DownloadController", "getSdCardFilePath() SD CARD : " + sdMounted);

			String dirName = context.getString(R.string.app_name);
			
			if(!sdMounted)
			{
				showSdCardError();
				return null;
			}
			else
			{
				File root = Environment.getExternalStorageDirectory();
				
				dirName = root.getAbsolutePath() + File.separator + dirName + File.separator;

				boolean success = false;
				File dir = new  File(dirName);
				if(!dir.isDirectory())
				{
					// mkdir creates only this last folder level.
					success = dir.mkdir();
				}
				else
				{
					if(dir != null)
						success = true;
				}
				if(success)
					
					value = dirName;
				
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			value= null;
		}
		return value;
	}
	@SuppressWarnings("unchecked")
	public void showQueueDialog(){
		
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
		String tempString = context.getResources().getString(R.string.str_download_q);
		String tempStringButton = context.getResources().getString(R.string.ok);
		
		builderSingle.setTitle(tempString);
	    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1);
	   
		Object[] items = downloadQueue.toArray();
			
		
		if((items == null || items.length == 0) &&currentName.equals(""))
		arrayAdapter.add("No downloading in progress");
		else if(items != null)
		{
			for(int i = 0 ; i < items.length; i++)
				arrayAdapter.add(getDownloadFileNameWithFolder((ThumbnailRequest)items[i]));	
		}

	    builderSingle.setAdapter(arrayAdapter, null);
	    builderSingle.setPositiveButton(tempStringButton, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
	    builderSingle.create().show();
		
	}
	
	/**
	 * Stores a queue snapshot in items for DownloadSongQueueActivity to read through getItems, and
	 * passes the current name as an extra.
	 */
	public void openQueueActivity(){
		
		items = downloadQueue.toArray();
		setItems(items);
		
	Intent i = new Intent(context,DownloadSongQueueActivity.class);
	i.putExtra("currentDownloadingName", currentName);
	context.startActivity(i);
		
		
	}
	public String getFlowName() {
		return flowName;
	}
	public Object[] getItems() {
		return items;
	}
	public int getQueueCount() {
		return queueCount;
	}
	/**
	 * Always clears downloading, but empties the queue, sends the change notification and releases
	 * DownloadController2 only when exactly one item is queued.
	 */
	public void clearQueue(){
		DownloadController.setDownloading(false);
		if(getDownloadQueue().size() == 1)
		{		
			getDownloadQueue().clear();
			EventHub.getInstance().getNotifier(36).dispatchEvent(3, 1);
			new DownloadController2(context,false).release();	
		}
	}
		}
