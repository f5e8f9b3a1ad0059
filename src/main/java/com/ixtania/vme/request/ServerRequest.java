/*
 * Base for the server requests in this package: a subclass supplies formRequest, parseResponse and
 * fireEvent, and send drives them. send builds the URL, checks it targets the configured server,
 * then performs the HTTP call on a new thread, so parseResponse and fireEvent run off the caller's
 * thread. A failure opens an ErrorDialog with this request as its listener when enableErrors was
 * called, or else reports a null event; onEvent then acts on the dialog's answer. The cancelled
 * flag is checked before and after the network call, and a cancelled request reports nothing.
 */
package com.ixtania.vme.request;

import java.util.Vector;

import org.json.JSONObject;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.download.HttpCommunication;
import com.ixtania.vme.gui.ErrorDialog;

public abstract class ServerRequest implements EventListener {
	private static volatile Vector pendingRequests = new Vector();
	/**
	 * The worker thread reads this field when it runs rather than a copy, and a null value there
	 * makes it report a null event.
	 */
	String requestUrl = null;
	/**
	 * Kept so onEvent can close the dialog before acting on the choice.
	 */
	ErrorDialog errorDialog = null;

	public ServerRequest()
	{
		try
		{    	  
			if ("Android".equalsIgnoreCase("Blackberry")) {
				pendingRequests.addElement( this );
			}
		}
		catch( Exception e )
		{
			DebugLog.log( "ServerCommunication", "VMEServer()" + e.toString() );
		}
	}

	private void cancelOtherRequests(){
		if( pendingRequests != null ){
			try { 
				//Blackberry request queue
				if ("Android".equalsIgnoreCase("Blackberry")) {
					for( int i = 0; i < pendingRequests.size(); i++ ){
						ServerRequest request = (ServerRequest)pendingRequests.elementAt( i );
						if( request != this ){
							request.setCancelled(true);
						}
					}
				}
			} 
			catch (Exception e) {
				DebugLog.log( "ServerCommunication", "VMEServer.cancelOtherRequests()" + e.toString( ) );
			}
		}
	}

	private void removeFromQueue(){
		try {
			//Blackberry request queue
			if ("Android".equalsIgnoreCase("Blackberry")) {
				pendingRequests.removeElement(this);
			}
		} 
		catch (Exception e) {
			DebugLog.log( "ServerCommunication", "VMEServer.removeFromQueue()" + e.toString( ) );
		}
	}
	/**
	 * The dialog is closed first; id 151 runs send again, which rebuilds the URL, while 152 and
	 * 153 call cancelOtherRequests and report a null event. Every path returns 2.
	 */
	public int onEvent( int id, Object argument ) {
		// error dialog is no longer required
		if ( errorDialog != null ) {
			errorDialog.close2( );
		}

		switch( id ) {
		case 151:
		{
			send( );
			break;
		}
		case 152:{

			// falls through
		}
		case 153:
		{
			cancelOtherRequests( );
			// Firing on a new thread lets onEvent return without waiting for listeners.
			new Thread( new  Runnable( ) {
				public void run() {
					fireEvent(null);
				}
			}).start( );
			break;
		}
		default:
		{
			break;
		}
		}
		return 2;
	}
	protected abstract String formRequest( );
	/**
	 * Receives parsed data on success and null on failures, so implementations must accept null.
	 */
	public abstract void fireEvent(Object jsonData);
	protected abstract void parseResponse( String responseStr );


	/**
	 * Set only through enableErrors; while false, failures become null events, except the wifi and
	 * status-4 cases, which show a dialog regardless.
	 */
	boolean showErrors = false;
	private boolean cancelled = false;

	public void setCancelled( boolean isCancelled ){
		cancelled = isCancelled;
	}
	/**
	 * send the request to server using correct protocol and verify the response
	 * 
	 * @return 0 if the request was started, 1 otherwise
	 */
	public int send()
	{
		// Rebuilt on every send, so a retry from onEvent uses whatever formRequest yields at that
		// moment.
		requestUrl = formRequest();
		
		if(isCancelled()){
			removeFromQueue();
			return 1;
		}

		// With a server URL known, the request must contain it or serverInitUrl; without one, only
		// serverInitUrl is accepted. A rejected URL returns 1 and no event is fired, so listeners
		// hear nothing. A null URL passes both tests and the thread reports it as null.
		if(requestUrl != null 
				&& ServerConfig.getServerUrl() != null 
				&& requestUrl.indexOf(ServerConfig.serverInitUrl) == -1 
				&& requestUrl.indexOf( ServerConfig.getServerUrl()) == -1) {
			DebugLog.log("ServerCommunication",
			"VMEServer.send() request URL does not contain VMEServerUrl");
			removeFromQueue();
			return 1;
		} 
		else if(requestUrl != null && ServerConfig.getServerUrl() == null && requestUrl.indexOf( ServerConfig.serverInitUrl ) == -1 )
		{
			DebugLog.log("ServerCommunication",
			"VMEServer.send() VMEServerUrl == null");
			removeFromQueue();
			return 1;
		}

		Thread t = new Thread(new Runnable() {

			public void run() {
				if (requestUrl != null) {
					String response = "";
					HttpCommunication httpCommunication = new HttpCommunication( );
					try {
						// In production the call proceeds only on mobile data or in offline mode;
						// outside production it always proceeds.
						boolean mDisplayWarningDialog = true;
						if( ServerConfig.isProduction){
							if( httpCommunication.isMobileDataConnected( ) || httpCommunication.isOfflineMode( ) ){
								mDisplayWarningDialog = false;
							}
						}
						else{
							mDisplayWarningDialog = false;
						}
						
						if( isCancelled() ){
							return;
						}
						if(!mDisplayWarningDialog)
						{
							response = httpCommunication.performRequest(requestUrl);

							DebugLog.log("ServerCommunication","_showErrors is " + showErrors + " => " + requestUrl);
							if(isCancelled()){
								return ;
							}
							// An empty or missing body counts as a network failure: a retry dialog
							// with showErrors, otherwise a null event.
							if( response == null || response.length( ) == 0){
								DebugLog.log("ServerCommunication", "VMEServer.send() Response == null || response.length( ) == 0 => " + requestUrl );
								if( showErrors ){
									errorDialog = new ErrorDialog( 2, ServerRequest.this, "Network Error", "There was a problem connecting to the server. Would you like to retry?", 2 );
								}
								else{
									fireEvent( null );
								}
								return ;
							}

							// Status codes are only read in test or production. 0, 1 and 6 are
							// parsed, 2 and 3 report null, and 4 shows the server message. Any
							// other code reports null.
							if( ServerConfig.isTest || ServerConfig.isProduction ){
								JSONObject jsonObject = new JSONObject( response );
								int responseStatus = jsonObject.getInt("status"); 
								if(responseStatus!=0){
									DebugLog.log("ServerCommunication","VMEServer.send() Response Status = " + responseStatus +" :  response string = " + response);
								}
								switch( responseStatus ){
								case 0:
								{
									parseResponse( response );
									break;
								}
								case 1:
								{
									parseResponse( response );
									break;
								}
								case 2:
								{
									fireEvent(null);
									break;
								}
								case 3:
								{
									fireEvent(null);
									break;
								}
								case 4:
								{
									// The server's message is shown whatever showErrors is, and no
									// event fires until the user answers the dialog.
									String ccMsg = jsonObject.getString("message");
									DebugLog.log("ServerCommunication","VMEServer.send() from switch 4 => " + requestUrl );
									errorDialog = new ErrorDialog( 2, ServerRequest.this, "Network Error", ccMsg, 2 );
									break;
								}
								case 6:
								{
									parseResponse(response);
									break;
								}
								default:
								{
									fireEvent(null);
									break;
								}

								}
							}
							else{
								// Outside test and production the status is not read and every
								// reply goes straight to parseResponse.
								parseResponse( response );
							} 
						}
						else{
							if(!isCancelled() ){
								DebugLog.log("ServerCommunication","VMEServer.send(): Not on mobile network => RequestUrl : " + requestUrl);
								// On wifi the dialog appears even when showErrors is false; with
								// no connection at all the usual showErrors choice applies.
								if( httpCommunication.isWifiConnected() ){
									DebugLog.log("ServerCommunication","VMEServer.send(): On wifi => RequestUrl : " + requestUrl);
									errorDialog = new ErrorDialog( 2, ServerRequest.this, "Network Error", "Dear user, you need to switch off your wifi and turn on your Acme mobile data network in order to use the app", 2 );
								}else {
									if( showErrors ){
										DebugLog.log("ServerCommunication","VMEServer.send(): No Network => RequestUrl : " + requestUrl);
										errorDialog = new ErrorDialog( 2, ServerRequest.this, "Network Error", "Dear user, you need to turn on your Acme mobile data in order to use this app.", 2 );
									}
									else{
										fireEvent( null );
									}}
								return;
							}
						}
					} catch (Exception e) {

						// JSON errors while reading the status also end here and are handled as a
						// network failure.
						DebugLog.log("ServerCommunication", "VMEServer.send() Exception : " + e+ " => RequestUrl : " + requestUrl + ",Response: "+response);
						if(AppConfig.debug){
							e.printStackTrace();
						}
						if( isCancelled() ){
							return;
						}
						if( showErrors ){
							errorDialog = new ErrorDialog( 2, ServerRequest.this, "Network Error", "There was a problem connecting to the server. Would you like to retry?", 2 );
						}
						else{
							fireEvent(null);
						}
					} 
					finally {
						removeFromQueue();
					}
				} else {
					removeFromQueue();
					fireEvent(null);
				}
			}
		});

		// Checked once more just before start, so a request cancelled in the meantime returns 1
		// and its thread never runs.
		if( isCancelled() ){
			removeFromQueue();
			return 1;
		}
		else{
			t.start();
		}
		return 0;
	}
	public boolean isCancelled(){
		return cancelled;
	}
	protected void enableErrors(){
		showErrors = true;
	}
	protected void clearRequestUrl(){
		requestUrl = null;
	}
}
