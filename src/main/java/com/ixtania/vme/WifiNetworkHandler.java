package com.ixtania.vme;

import android.content.Intent;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.download.HttpCommunication;
import com.ixtania.vme.gui.ErrorDialog;

/**
 * The single instance listens on notifiers 4 and 18 from the first getInstance() until close().
 * close() drops the instance, so a later getInstance() builds a new, listening one.
 */
public class WifiNetworkHandler implements EventListener
{
	private static WifiNetworkHandler	instance;
	private ErrorDialog					errorDialog				= null;

	private WifiNetworkHandler()
	{
		DebugLog.log("Network", "WifiNetworkHandler.WifiNetworkHandler() private constructor");
		registerListeners();
	}

	public static WifiNetworkHandler getInstance()
	{
		DebugLog.log("Network", "WifiNetworkHandler.getWifiNetworkHandler()");
		if (instance == null)
		{
			instance = new WifiNetworkHandler();
		}

		return instance;
	}

	@Override
	public int onEvent(int eventType, Object mEvent)
	{
		// Always returns 2, whatever the event.
		int retVal = 2;
		switch (eventType)
		{
		case 151: // error dialog retry
			DebugLog.log("Network", "WifiNetworkHandler.eventNotify() EVENT_ON_ERROR_RETRY received");
			
			// Dismissing first clears errorDialog, which lets showErrorDialog build a new dialog
			// on retry.
			dismissErrorDialog();
			// show error dialog only if network error is found in prod mode
			if (ServerConfig.isProduction)
			{
				// raise network error when on wifi and not in offline mode
				if (HttpCommunication.isWifiConnected() && !HttpCommunication.isOfflineMode())
				{
					showNetworkError();
				}
			}
			break;

		case 152: // error dialog cancel
			DebugLog.log("Network", "WifiNetworkHandler.eventNotify() EVENT_ON_ERROR_CANCEL received");
			dismissErrorDialog();
			break;

		case 262: // mobile network state change
			DebugLog.log("Network", "WifiNetworkHandler.eventNotify() EVENT_MOBILE_NETWORK_STATE_CHANGE received");

			// raise network error in prod mode when on wifi and not in offline mode
			if (ServerConfig.isProduction && HttpCommunication.isWifiConnected() && !HttpCommunication.isOfflineMode())
			{
				showNetworkError();
			} else
			{
				// Runs outside production, off wifi or in offline mode, and closes the dialog
				// instead of showing it.
				closeWifiDialog();
			}
			break;

		default:
			break;
		}

		return retVal;
	}

	private void registerListeners()
	{
		// listen for network change notification
		EventHub.getInstance().getNotifier(4).addListener(this, 1000);
		DebugLog.log("Network", "WifiNetworkHandler.registerListener() EVENT_NOTIFIER_NETWORK registered");

		// listen for network error events
		EventHub.getInstance().getNotifier(18).addListener(this, 1000);
		DebugLog.log("Network", "WifiNetworkHandler.registerListener() EVENT_NOTIFIER_ERRORHANDLER registered");
	}

	private void unregisterListeners()
	{
		// stop listening for network change notification
		EventHub.getInstance().getNotifier(4).removeListener(this);
		DebugLog.log("Network", "WifiNetworkHandler.unRegisterListener() EVENT_NOTIFIER_NETWORK unregistered");

		// stop listening for network error events
		EventHub.getInstance().getNotifier(18).removeListener(this);
		DebugLog.log("Network", "WifiNetworkHandler.unRegisterListener() EVENT_NOTIFIER_ERRORHANDLER unregistered");
	}

	private void showErrorDialog()
	{
		// At most one dialog exists, so a call while one is open does nothing.
		if (errorDialog == null)
		{
			errorDialog = new ErrorDialog(9, this, "Network Error", "Dear user, you need to switch off your wifi and turn on your Acme mobile data network in order to use the app",
					2);
		}
	}

	private void dismissErrorDialog()
	{
		if (errorDialog != null)
		{
			errorDialog.close2();
			errorDialog = null;
		}
	}

	private void broadcastBlockWidgets()
	{
		Intent wifiBlockBroadcast = new Intent("action_block_widgets");
		GlobalApplicationData.appContext.sendBroadcast(wifiBlockBroadcast);
	}

	private void closeWifiDialog()
	{
		EventNotifier networkNotifier = EventHub.getInstance().getNotifier(4);
		DebugLog.log("Network", "WifiNetworkHandler.fireEventCloseWifiNetworkDialog() firing EVENT_CLOSE_NETWORK_ERROR_DIALOG");
		// Event 264 falls to the default branch here, so dispatching it on notifier 4 does not
		// loop back into this handler.
		networkNotifier.dispatchEvent(264, "Wifi");
		
		dismissErrorDialog();
	}

	public void close()
	{
		DebugLog.log("Network", "WifiNetworkHandler.close()");
		unregisterListeners();
		instance = null;
	}

	/**
	 * The broadcast goes out on every call, even when the dialog already exists.
	 */
	public void showNetworkError()
	{
		showErrorDialog();

		// disable widgets
		broadcastBlockWidgets();
	}
}
