/*
 * Drives a mobile-number login and plan subscription screen. It takes a 10-character number from
 * the activity and runs a chain of requests whose replies come back as numbered events through
 * EventHub. It also shows the user's plans as grouped grids. Authentication runs from
 * startAuthentication to the 1103 reply, which stores the session value and sends verification.
 * The 1104 reply then either publishes the user through notifier 14 or requests all plans. The 101
 * subscription reply branches into offer, circle and plan requests that end in billing for each S
 * plan or in an options dialog. subscriberId, otpSession, authToken and the three volatile flags
 * carry state between these callbacks and the click handlers, and release drops every listener and
 * the pending timeout.
 */
package com.ixtania.vme.gui.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.OptionParser;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.ContentSubscription;
import com.ixtania.vme.model.PlanItem;
import com.ixtania.vme.model.VmeUser;
import com.ixtania.vme.request.AccessKeyRequest;
import com.ixtania.vme.request.CheckOfferPlanRequest;
import com.ixtania.vme.request.CheckRajasthanCircleRequest;
import com.ixtania.vme.request.GetAllPlan;
import com.ixtania.vme.request.GetWifiPassword;
import com.ixtania.vme.request.UpdateOfferPlan;
import com.ixtania.vme.request.WifiPasswordAuthenticator;
import com.ixtania.vme.xolo.CheckXoloPlan;
import com.ixtania.vme.xolo.UpdateXoloUser;
import com.ixtania.vme.download.HttpCommunication;
import com.ixtania.vme.gui.VMELoginPageActivity;
import com.ixtania.vme.gui.VMEWebView;
import com.ixtania.vme.gui.dialog.CustomDialogBox;
import com.ixtania.vme.gui.utils.DeviceUtils;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Plays three roles at once: a list adapter whose rows are plan groups, the click and
 * dialog-dismiss handler for the login views, and an EventHub listener whose onEvent switch moves
 * the request chain forward.
 */
public class VMELoginPageController extends
		BaseAdapter implements DialogInterface.OnDismissListener, View.OnClickListener,
		EventListener
{

	VMELoginPageActivity activity;
	/**
	 * Parsed from the entered number in startAuthentication and 0 until then. sendAuthentication
	 * does not copy it into the user while it is 0 or -1.
	 */
	private long subscriberId;
	private String authToken;
	/**
	 * Built by loadPlans. Each inner list is one row, and index i here pairs with index i in
	 * planAdapters.
	 */
	private ArrayList<ArrayList<Object>> planGroups;
	/**
	 * The config value is multiplied by 1000, so a value of 30 gives a 30000 ms wait before
	 * onTimeout.
	 */
	private long timeoutMillis = ServerConfig.timeoutMillis * 1000;

	/**
	 * Becomes true when a non-value-pack subscription is found or authentication ends as trial or
	 * subscriber. While it is false, the continue button starts authentication.
	 */
	private volatile boolean subscribed = false;
	/**
	 * Set by the 71 handler after the token page opens. The continue button then moves to the home
	 * activity.
	 */
	private volatile boolean awaitingLogin = false;
	/**
	 * Set when the server rejects the session or the verification. onDismiss and the OK button
	 * clear it and go back instead of skipping login.
	 */
	private volatile boolean loginError = false;

	private PlanItem selectedPlan = null;
	private View clickedView = null;
	/**
	 * Session value from the 1103 reply. It stays -1 before that reply, so sendAuthentication sets
	 * the level only once a positive value has arrived.
	 */
	private int otpSession = -1;
	/**
	 * Counts 101 replies that found no subscription while initSlidingPanel returned true.
	 */
	private int retryCount = 0;
	private ArrayList<SubscriptionGridAdapter> planAdapters = new ArrayList<SubscriptionGridAdapter>();
	private String logTag = "VMELoginPageController";
	CustomDialogBox errorDialog;

	/**
	 * Listeners are registered first so replies to any request sent from here on reach onEvent.
	 * Plans are grouped up front only for a known user above level 0 who has neither a
	 * subscription nor an offer.
	 */
	public VMELoginPageController(VMELoginPageActivity activity)
	{
		this.activity = activity;
		registerListeners();

		if (Core.getCurrentInstance() != null
				&& Core.getCurrentInstance().getVmeUser() != null
				&& Core.getCurrentInstance().getVmeUser().getLevel() > 0
				&& !Core.getCurrentInstance().isSubscribed()
				&& !Core.getCurrentInstance().hasOffer())
			loadPlans();
	}

	/**
	 * For an API URL X, language en and plan id 7, this yields X?lang=en&plan_id=7. Values are
	 * appended without URL encoding.
	 */
	private String buildPlanUrl(PlanItem plan)
	{
		return plan.getApiUrl() + "?lang=" + ServerConfig.language
				+ "&plan_id=" + plan.getPlanId();
	}

	/**
	 * Packs the plan id and device model into a Hashtable and sends a subscribe-mode access key
	 * request. Hashtable rejects null values, so a null device name throws inside the try and is
	 * only logged.
	 */
	private void startBilling(long planId)
	{
		String deviceModel = DeviceUtils.getDeviceName();
		try
		{
			Hashtable<String, Object> priceHT = new Hashtable<String, Object>();
			priceHT.put("contentId", (long) 123456);
			priceHT.put("contentTitle", "aa");
			priceHT.put("albumName", "aa");
			priceHT.put("contentType", "aa");
			priceHT.put("CONTENT_QUALITY_LOW", "l");
			priceHT.put("planId", planId);
			priceHT.put("deviceModel", deviceModel);

			AccessKeyRequest request = new AccessKeyRequest(
					AccessKeyRequest.MODE_SUBSCRIBE, priceHT, true);
			request.send();
		}
		catch (Exception ie)
		{
			LogHub.logDebug("VM", "DownloadController.doBilling():"
					+ ie.toString());
		}
	}

	/**
	 * Publishes the user as event 117 on notifier 14. Any failure is logged and swallowed, so
	 * callers never see it.
	 */
	private void fireUserAuthenticated(VmeUser user)
	{

		try
		{

			EventNotifier notifier = EventHub.getInstance().getNotifier(14);
			LogHub.logInfo("WiFiAuth", "VMELoginPageController."
					+ "_fireVMUserAuthenticated() " + "EVENT_VMEUSR_RECEIVED");
			notifier.dispatchEvent(117, user);
		}
		catch (Exception e)
		{
			LogHub.logInfo("WiFiAuth", "VMELoginPageController."
					+ "_fireVMUserAuthenticated() Exception :" + e);
			e.printStackTrace();
		}

	}

	/**
	 * If either flag is true, the user is marked subscribed and published at once. Otherwise a
	 * fresh user with the number and session value is stored in Core and all plans are requested,
	 * with nothing published yet.
	 */
	private void completeAuthentication(boolean isTrialUser, boolean isUserSub)
	{
		if (isTrialUser || isUserSub)
		{
			subscribed = true;
			sendAuthentication(true, isUserSub);
		}
		else
		{
			VmeUser user = new VmeUser(subscriberId, otpSession, 0, 0, "", "",
					"");
			user.setLastSync(subscriberId);
			user.setActive(isTrialUser);
			user.setVerified(true);
			user.setLoggedIn(isUserSub);
			Core.getInstance().setVmeUser(user);
			new GetAllPlan(1).send();
		}
	}

	/**
	 * Splits the user's plans into streaming (S with W), download (S with D) and value packs (V),
	 * dropping any other type. Groups are added in that order and empty ones are skipped. Two S/W
	 * plans, no S/D plans and three V plans give two groups: streaming at 0 and value packs at 1.
	 * A null plan list leaves planGroups empty, so getCount returns 0.
	 */
	private void loadPlans()
	{
		ArrayList<PlanItem> userPlans = Core.getInstance().getUserPlans();
		planGroups = new ArrayList<ArrayList<Object>>();
		planAdapters.clear();
		ArrayList<Object> downloadPlans = new ArrayList<Object>();
		ArrayList<Object> streamingPlans = new ArrayList<Object>();
		ArrayList<Object> valuePacks = new ArrayList<Object>();
		if (userPlans != null)
		{
			for (int i = 0; i < userPlans.size(); i++)
			{
				PlanItem pi = userPlans.get(i);
				if (pi.getPlanType().equalsIgnoreCase("S")
						&& pi.getNetworkType().equalsIgnoreCase("D"))
					downloadPlans.add(pi);
				else if (pi.getPlanType().equalsIgnoreCase("S")
						&& pi.getNetworkType().equalsIgnoreCase("W"))
					streamingPlans.add(pi);
				else if (pi.getPlanType().equalsIgnoreCase("V"))
					valuePacks.add(pi);
			}
			if (streamingPlans != null && streamingPlans.size() != 0)
				planGroups.add(streamingPlans);
			if (downloadPlans != null && downloadPlans.size() != 0)
				planGroups.add(downloadPlans);
			if (valuePacks != null && valuePacks.size() != 0)
				planGroups.add(valuePacks);

			if (planGroups != null)
			{
				// Adapters are created in group order so getView can fetch a row's adapter by the
				// same position.
				for (int i = 0; i < planGroups.size(); i++)
				{
					planAdapters.add(new SubscriptionGridAdapter(activity,
							planGroups.get(i), 1));
				}
			}
		}
	}

	/**
	 * Opens the string as a URL in the activity's web view. The 71 handler passes the token kept
	 * from the 1104 reply.
	 */
	private void showMessage(String url)
	{
		activity.openWebView(url);
	}

	/**
	 * Reuses the user Core already holds, so its earlier fields survive. The number is copied only
	 * for values other than 0 and -1, and the level only after a positive session value arrives.
	 */
	private void sendAuthentication(boolean isTrialUser, boolean isUserSub)
	{
		
		VmeUser user = Core.getInstance().getVmeUser();

		if (user == null)
			user = new VmeUser(subscriberId, this.otpSession, 0, 0, "", "", "");

		if (this.subscriberId != 0 && this.subscriberId != -1)
		{
			user.setMsisdn(this.subscriberId);
			user.setLastSync(this.subscriberId);
		}

		if (otpSession > 0)
			user.setLevel(otpSession);

		user.setActive(isTrialUser);
		user.setLoggedIn(isUserSub);
		fireUserAuthenticated(user);
	}

	/**
	 * Only notifiers 6 and 13 live for the whole controller; release removes these and any
	 * pending 38, 39 and 40 listeners.
	 * Notifiers 38, 39 and 40 are added before a request and removed when its reply arrives.
	 */
	private void registerListeners()
	{
		// Every listener this class adds uses priority 500.
		EventHub
				.getInstance()
				.getNotifier(6)
				.addListener(this, 500);
		EventHub
				.getInstance()
				.getNotifier(13)
				.addListener(this, 500);
	}

	private void unregisterListeners()
	{
		EventHub.getInstance()
				.getNotifier(6)
				.removeListener(this);
		EventHub.getInstance()
				.getNotifier(13)
				.removeListener(this);
	}

	/**
	 * On the matching device model, the plan check is sent without adding a listener here. On any
	 * other device, notifier 39 is joined first so the offer check reply reaches onEvent.
	 */
	private boolean checkXoloDevice()
	{
		boolean isXolo = false;
		if (DeviceUtils.isXoloDevice() && DeviceUtils.isOmegaModel())
		{
			LogHub.logDebug(logTag, "Yes, This is Xolo Omega device.");
			isXolo = true;
			new CheckXoloPlan().send();
		}
		else
		{
			LogHub.logDebug(logTag, "No, this is not xolo");
			EventHub.getInstance()
					.getNotifier(39)
					.addListener(this, 500);
			new CheckOfferPlanRequest().send();
		}
		return isXolo;
	}

	/**
	 * Runs when the server accepted the number: shows the help screen and bit rate dialog, then
	 * starts the timer that the 1103 reply cancels.
	 */
	private void onOtpSuccess()
	{
		activity.openHelpScreen();
		activity.showBitRateDialog();
		scheduleTimeout();
	}

	private void scheduleTimeout()
	{
		handler.postDelayed(timeoutTask, timeoutMillis);
	}

	/**
	 * Handler() binds to the looper of the thread that builds this controller, so timeoutTask runs
	 * on that thread.
	 */
	Handler handler = new Handler();
	Runnable timeoutTask = new Runnable()
	{

		@Override
		public void run()
		{
			onTimeout();
		}
	};

	/**
	 * Fires when no 1103 reply cancelled the timer in time: stops listening for SMS and leaves the
	 * screen.
	 */
	final void onTimeout()
	{
		activity.unregisterSmsReceiver();
		showLoginError();
	}

	/**
	 * Used by the skip button and by a dialog dismissed without error. Publishes the user as
	 * active but not logged in.
	 */
	private void onLoginSkipped()
	{
		activity.dismissOptionsDialog();
		sendAuthentication(true, false);
	}

	private void showLoginError()
	{
		activity.superBackPressed();
	}

	private void onValuePackSelected()
	{
	}

	/**
	 * Clears every model in Core, when Core exists, before opening the playlist screen.
	 */
	private void closeLogin()
	{
		if (Core.getCurrentInstance() != null)
		{
			Core.getCurrentInstance().clearAllModels();
		}
		activity.openPlaylistCompilation();
	}

	/**
	 * Sends the stored number and session value for verification, so otpSession must already be
	 * set by the 1103 reply.
	 */
	private void verifyOtp()
	{
		WifiPasswordAuthenticator passwordAuthenticator = new WifiPasswordAuthenticator(
				subscriberId, otpSession);
		passwordAuthenticator.send();
	}

	/**
	 * Returns 1 only from the 71 branch when it opens the token page; every other path, including
	 * unknown ids, returns 2. Most branches cast eventData to a Vector and read fixed positions,
	 * so a reply with fewer elements throws from here.
	 */
	@Override
	public int onEvent(int eventId, Object eventData)
	{
		switch (eventId)
		{

			case 71:
				if (eventData != null)
				{
					// While startup is flagged but not complete, the event is left alone and 2 is
					// returned.
					if (Core.getInstance().isStartupFlag()
							&& !Core.getInstance().isStartupComplete())
						break;
					awaitingLogin = true;
					showMessage(this.authToken);
					return 1;
				}
				break;
			case 101: // user subscription response
				Vector res = (Vector) eventData;
				// Acts only on a reply whose first element is the string 1. subscribed is reset
				// and recomputed from scratch on each such reply.
				if (Integer.parseInt((String) res.elementAt(0)) == 1)
				{
					subscribed = false;
					if (res.elementAt(1) != null)
					{
						Vector data = (Vector) res.elementAt(1);
						if (data != null)
						{
							for (int i = 0; i < data.size(); i++)
							{
								// value packs alone do not count as a subscription
								if (!((ContentSubscription) data.elementAt(i))
										.getPlanType().equalsIgnoreCase("V"))
									subscribed = true;
							}
						}
					}

					LogHub.logDebug("VM", "eventNotify(): _bUserSubscribed="
							+ subscribed
							+ "_vmeLoginPage.getIsFromSubscriptionScreen( )"
							+ activity.updatePanelHeight()
							+ "isCloseWifiSetupThirdScreenEnabled( )"
							+ Core.getInstance().isWifiSubscribed());

					// Checks run in this order: subscribed with both activity conditions finishes;
					// subscribed alone publishes the user; otherwise the retry path or the offer
					// check. With initSlidingPanel true, replies one to nine raise retryCount from
					// 0 to 9, and the tenth finishes the activity.
					if (subscribed && activity.updatePanelHeight()
							&& Core.getInstance().isWifiSubscribed())
					{

						Core.getInstance().setWifiSubscribed(false);
						activity.finish();
					}
					else if (subscribed)
					{
						sendAuthentication(true, false);
					}
					else if (activity.initSlidingPanel() && retryCount > 8)
					{
						LogHub.logDebug("VM", "eventNotify(): expected activity finish");
						activity.finish();
					}
					else if (activity.initSlidingPanel())
					{
						retryCount++;
						activity.clearDrawerSearchText();
					}
					else
						checkXoloDevice();
				}
				break;

			case 403: // subscription products received
			{
				// Notifier 38 is dropped before parsing, so a later plan reply arrives only if a
				// new request joins it again.
				EventHub.getInstance()
						.getNotifier(38)
						.removeListener(this);

				Vector planResponse = (Vector) eventData;
				if (Integer.parseInt((String) planResponse.elementAt(0)) == 1)
				{
					if (planResponse.elementAt(2) != null)
					{
						Vector planList = (Vector) planResponse.elementAt(2);
						// Starts one billing request for each plan of type S. A list of two S
						// plans and one V plan sends two requests.
						for (int idx = 0; idx < planList.size(); idx++)
						{
							if (((PlanItem) planList.get(idx)).getPlanType()
									.equals("S"))
								startBilling(((PlanItem) planList.get(idx))
										.getPlanId());
						}
					}
				}
			}
				break;

			case 109: // billing response received
			{
				LogHub.logInfo(logTag,
						"eventNotify() EVENT_BILLING_RESPONSE_RECEIVED");
				if (eventData == null)
					break;

				Vector bodyV = (Vector) eventData;
				// parsing the response
				int status = Integer.parseInt((String) bodyV.get(0));
				String resourceId = (String) bodyV.get(1);
				// Element 2 must be a Long, or a ClassCastException is thrown here.
				long storeIdentifier = ((Long) bodyV.get(2)).longValue();

				// Status 0 sends the device-specific update, or joins notifier 39 and sends the
				// generic offer update. Either way the activity may then finish under the same
				// conditions as in the 101 branch.
				if (status == 0)
				{
					if (DeviceUtils.isXoloDevice()
							&& DeviceUtils.isOmegaModel())
						new UpdateXoloUser(2)
								.send();
					else
					{
						EventHub.getInstance()
								.getNotifier(39)
								.addListener(this, 500);
						new UpdateOfferPlan(2)
								.send();
					}
					if (activity.updatePanelHeight()
							&& Core.getInstance().isWifiSubscribed())
					{

						Core.getInstance().setWifiSubscribed(false);
						activity.finish();
					}
				}
			}
				break;
			case 1102:
			{
				if (eventData != null)
				{
					Vector v = (Vector) eventData;
					int resultCode = (Integer) v.get(0);

					LogHub.logInfo("WiFiAuth", "VMELoginPageController."
							+ "eventNotify() "
							+ "EVENT_WIFI_PASSWORD_WS_SUCCESS : status ="
							+ resultCode);

					// Result 0 starts the help screen and timer. Any other value sets loginError
					// and logs the message at index 2, so the next dialog dismissal goes back
					// instead of skipping.
					if (resultCode == 0)
					{
						onOtpSuccess();
					}
					else if (resultCode != 0)
					{

						loginError = true;
						String headerText = (String) v.get(1);
						String messageText = (String) v.get(2);
						activity.logDebug(messageText);

					}
				}
			}
				break;
			case 1103:
			{
				// Remove from handler timer
				try
				{
					// The timer is cancelled before the data check, so even an empty reply stops
					// onTimeout from firing.
					handler.removeCallbacks(timeoutTask);
				}
				catch (Exception ignored)
				{
				}

				if (eventData != null)
				{
					activity.unregisterSmsReceiver();
					Vector v = (Vector) eventData;
					int status = (Integer) v.get(0);
					LogHub.logInfo("WiFiAuth", "VMELoginPageController."
							+ "eventNotify() " + "EVENT_WIFI_OTP_RECEIVED : "
							+ "status = " + status);
					// Status 1 stores the session value and the number, then sends verification.
					// Any other status leaves the screen.
					if (status == 1)
					{
						this.otpSession = (Integer) v.get(1);
						Core.getInstance().saveMsisdn(this.subscriberId);
						verifyOtp();
					}
					else
					{
						showLoginError();
					}
				}
			}
				break;

			case 1104:
			{
				if (eventData != null)
				{
					Vector v = (Vector) eventData;

					int status = (Integer) v.get(0);
					LogHub.logInfo("WiFiAuth",
							"VMELoginPageController."
									+ "eventNotify(): "
									+ "EVENT_WIFI_OTP_AUTHENTICATED : status = "
									+ status);

					// If index 1 is missing or not an Integer, resultCode stays -1 and the error
					// branch below is taken.
					int resultCode = -1;
					try
					{
						resultCode = (Integer) v.get(1);
					}
					catch (Exception e)
					{

					}

					if (status == 0 && resultCode == 0)
					{
						// Both flags are inverted: 0 means true, so isTrial 0 with isUserSub 1
						// calls completeAuthentication(true, false). The token at index 6 is kept
						// for the 71 branch.
						int isTrial = (Integer) v.get(3);
						int isUserSub = (Integer) v.get(5);

						authToken = (String) v.get(6);

						completeAuthentication((isTrial == 0),
								(isUserSub == 0) ? true : false);

					}
					else if (resultCode != 0)
					{
						loginError = true;
						String messageText = (String) v.get(2);
						activity.logDebug(messageText);
					}
				}
			}
				break;
			case 1106: // update xolo user
			{
				if (eventData != null)
				{

					Vector v = (Vector) eventData;
					int status = (Integer) v.get(0);

					LogHub.logDebug("VM",
							"VMENewHomeBaseActivity.eventNotify(): EVENT_UPDATE_XOLO_USER:"
									+ status);
					// Only status 1 joins notifier 38 and requests all plans. The 403 branch then
					// starts billing for each S plan.
					if (status == 1)
					{							
						EventHub.getInstance()
								.getNotifier(38)
								.addListener(this, 500);
						new GetAllPlan(1, true)
								.send();
					}
				}
				LogHub.logDebug("VM",
						"VMENewHomeBaseActivity.eventNotify(): EVENT_UPDATE_XOLO_USER: end");
				break;
			}
			case 1107: // check xolo user
			{
				if (eventData != null)
				{
					Vector v = (Vector) eventData;
					int status = (Integer) v.get(0);
					String dispText = (String) v.get(1);
					int isXoloUser = (Integer) v.get(2);
					int alaMode = (Integer) v.get(3);
					int isRajCustomer = (Integer) v.get(4);
					
					// Only status 1 acts. A third element of 0 sends the update request. A third
					// element of 1 tries three cases in order: the circle check when the fifth
					// element is above 0, the plan request when the fourth is above 0, and
					// publishing the user when the fourth is 0. A negative fourth element does
					// nothing.
					if (status == 1 && isXoloUser == 0)
					{
						LogHub.logDebug("VM",
								"VMENewHomeBaseActivity.eventNotify(): EVENT_CHECK_XOLO_USER: user has not started XOLO offer window");
						new UpdateXoloUser(1)
								.send();
					}
					else if (status == 1 && isXoloUser == 1)
					{						
						if (isRajCustomer > 0){

							EventHub.getInstance()
									.getNotifier(40)
									.addListener(this, 500);
							new CheckRajasthanCircleRequest(false).send();
						} else if (alaMode > 0)
						{
							EventHub.getInstance()
									.getNotifier(38)
									.addListener(this, 500);
							new GetAllPlan(1,
									true).send();
						}
						else if (alaMode == 0) // this is for change user case
						{
							sendAuthentication(true, false);
						}
					}
				}
				LogHub.logDebug("VM",
						"VMELOginPageController.eventNotify(): EVENT_CHECK_XOLO_USER: end");

				break;
			}

			case 1108: // xolo plan received
			{
				if (eventData != null)
				{
					Vector v = (Vector) eventData;
					int status = ((Integer) v.get(0)).intValue();
					if (status == 1)
					{
						// The parsed option strings are copied into an Object array, the same
						// result as list.toArray(), and shown as dialog type 35.
						ArrayList<String> list = OptionParser
								.parseOptions((String) v.get(1));
						Object[] arr = new Object[list.size()];
						for (int idx = 0; idx < list.size(); idx++)
							arr[idx] = list.get(idx);
						activity.showOptionsDialog(arr, 35);
					}
				}
			}
				break;

			case 1109: // update user
			{
				// Leaves notifier 39 before anything else. On status 1 it then joins 38 and
				// requests plans, as the 1106 branch does.
				EventHub.getInstance()
						.getNotifier(39)
						.removeListener(this);
				if (eventData != null)
				{
					Vector v = (Vector) eventData;
					int status = (Integer) v.get(0);
					LogHub.logDebug("VM",
							"VMELoginPageCOntroller.eventNotify(): EVENT_UPDATE_USER:"
									+ status);
					if (status == 1)
					{						
						EventHub.getInstance()
								.getNotifier(38)
								.addListener(this, 500);
						new GetAllPlan(1, true)
								.send();
					}
				}
				LogHub.logDebug("VM",
						"VMENewHomeBaseActivity.eventNotify(): EVENT_UPDATE_XOLO_USER: end");
				break;
			}

			case 1110: // check user
			{
				EventHub.getInstance()
						.getNotifier(39)
						.removeListener(this);
				if (eventData != null)
				{
					Vector v = (Vector) eventData;
					int status = ((Integer) v.get(0)).intValue();
					String dispText = (String) v.get(1);
					int isUser = ((Integer) v.get(2)).intValue();
					int alaMode = ((Integer) v.get(3)).intValue();
					int isRajCustomer = (Integer) v.get(4);
					
					// First match wins. All three values zero rejoins 39 and sends the offer
					// update, whose reply comes back through it. isUser 2, or isRajCustomer 1,
					// joins 40 for the circle check. Any other mix, such as isUser 1 with alaMode
					// 1, sends nothing.
					if (isUser == 0 && alaMode == 0 && isRajCustomer == 0)
					{
						LogHub.logDebug("VM",
								"VMELOginPageController.eventNotify(): EVENT_CHECK_USER: user has not started offer window");
						EventHub.getInstance()
								.getNotifier(39)
								.addListener(this, 500);
						new UpdateOfferPlan(1)
								.send();
					}
					else if (isUser == 2)
					{
						EventHub.getInstance()
								.getNotifier(40)
								.addListener(this, 500);
						new CheckRajasthanCircleRequest(false).send();
					}
					else if (isRajCustomer == 1)
					{
						EventHub.getInstance()
								.getNotifier(40)
								.addListener(this, 500);
						new CheckRajasthanCircleRequest(false).send();
					}

				}
				LogHub.logDebug("VM",
						"VMELOginPageController.eventNotify(): EVENT_CHECK_USER: end");

				break;
			}

			case 1111: // offer plan received
			{
				// Same dialog path as 1108, after leaving notifier 39.
				EventHub.getInstance()
						.getNotifier(39)
						.removeListener(this);
				if (eventData != null)
				{
					Vector v = (Vector) eventData;
					int status = ((Integer) v.get(0)).intValue();
					if (status == 1)
					{
						ArrayList<String> list = OptionParser
								.parseOptions((String) v.get(1));
						Object[] arr = new Object[list.size()];
						for (int idx = 0; idx < list.size(); idx++)
							arr[idx] = list.get(idx);
						activity.showOptionsDialog(arr, 35);
					}
				}
			}
				break;

			case 1112: // circle check response
			{
				EventHub.getInstance()
						.getNotifier(40)
						.removeListener(this);
				if (eventData != null)
				{
					Vector v = (Vector) eventData;

					int status = ((Integer) v.get(0)).intValue();
					String dispText = (String) v.get(1);
					int loginMode = ((Integer) v.get(2)).intValue();
					int isUser = ((Integer) v.get(3)).intValue();
					int isRaj= ((Integer) v.get(4)).intValue();
					final String title = (String) v.get(5);
					final String desc = (String) v.get(6);
					// The description is stored as the language before branching. getView later
					// shows it as the title for plan code SO.
					Core.getInstance().setLanguage(desc);

					// && binds tighter than ||, so this means loginMode 1 together with either
					// flag equal to 1. Any other loginMode falls to the plan reload.
					if (loginMode == 1 && isUser == 1 || loginMode == 1 && isRaj == 1)
					{

						// The dialog is posted to the UI thread. Its 50-slot array carries only
						// the description at 0 and the title at 1.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Object[] obj = new Object[50];
								obj[0] = desc;
								obj[1] = title;
								activity.showOptionsDialog(obj, 38);
							}
						});

					}
					else
					{
						loadPlans();
						activity.resetMiniPlayer();
					}
				}
			}
				break;

			default:
				break;
		}
		return 2;
	}

	/**
	 * Removes both permanent listeners, the pending timeout, and any of 38, 39 and 40 still joined
	 * by an unanswered request.
	 */
	public void release()
	{
		unregisterListeners();
		handler.removeCallbacks(timeoutTask);
		EventHub.getInstance().getNotifier(38).removeListener(this);
		EventHub.getInstance().getNotifier(39).removeListener(this);
		EventHub.getInstance().getNotifier(40).removeListener(this);
	}

	/**
	 * A value that Long.parseLong rejects is only logged, and no request is sent.
	 */
	public void startAuthentication(String msisdn)
	{
		try
		{
			this.subscriberId = Long.parseLong(msisdn);
			GetWifiPassword wifiPasswordProvider = new GetWifiPassword(
					this.subscriberId);
			wifiPasswordProvider.send();
		}
		catch (Exception e)
		{
			LogHub.logInfo("WiFiAuth", "VMELoginPageController."
					+ "_startAuthentication() Exception : " + e);
			e.printStackTrace();
		}

	}

	/**
	 * A dismissal after an error clears loginError and leaves the screen. Any other dismissal
	 * counts as skipping login and publishes the user.
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		if (loginError)
		{

			loginError = false;
			showLoginError();
		}
		else
		{
			onLoginSkipped();
		}
	}

	@Override
	public int getCount()
	{
		return planGroups != null ? planGroups.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return planGroups != null ? planGroups.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * Rows are recycled through the GridHolder tag. Only a group whose first element has plan id
	 * -1 gets a title and grid; other rows come back with just their background alpha set.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		Activity activity = this.activity;
		GridHolder holder;

		if (convertView != null)
		{
			holder = (GridHolder) convertView.getTag();
		}
		else
		{
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.my_subscription_new_plan_item, parent, false);
			holder = new GridHolder(this);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tvPlanTitle);
			holder.gridView = (GridView) convertView.findViewById(R.id.gvPlan);
			holder.footerView = (TextView) convertView
					.findViewById(R.id.tvUnlimited);
			convertView.setTag(holder);

		}

		final LinearLayout content = (LinearLayout) convertView
				.findViewById(R.id.llBelow);
		// Alpha 90 of 255 makes the background about 35 percent opaque.
		content.getBackground().setAlpha(90);

		if (planGroups != null)
		{
			ArrayList<Object> grpPlans = planGroups.get(position);
			Object o = grpPlans.get(0);
			PlanItem pi = null;
			// A ContentSubscription first element is turned into a PlanItem so the checks below
			// read one type.
			if (o instanceof ContentSubscription)
			{
				ContentSubscription cs = ((ContentSubscription) o);
				pi = new PlanItem(cs.getPlanId(), cs.getPlanName(), cs.getPrice(),
						cs.getDurationDays(), cs.getMessage(), "S", 0, cs.getPlanType(), "",
						cs.getNetworkType(), cs.getRenewalDate(), cs.getDisableClick(),
						cs.getPlanCode());
			}
			else
				pi = (PlanItem) grpPlans.get(0);

			if (pi.getPlanId() == -1)
			{
				String type = pi.getPlanType();
				String subType = pi.getNetworkType();
				convertView.findViewById(R.id.tvChoosePlan).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.ivLeftSeprator).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.ivRightSeprator).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.tvBenefits).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.llBenefits).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.llUnlimited).setVisibility(View.VISIBLE);

				if (type.equalsIgnoreCase("A"))
				{
					type = "A-La-Carte";
				}
				else if (type.equalsIgnoreCase("S") && subType.equalsIgnoreCase("W"))
				{
					type = "Vodafone Music Lite";
					holder.footerView.setText("Unlimited Streaming");
				}
				else if (type.equalsIgnoreCase("S") && subType.equalsIgnoreCase("D"))
				{
					// Plan codes SX and SO get their own titles, with SO using the language value
					// stored by the 1112 branch. Every other code keeps the default title.
					type = (pi.getPlanCode().equalsIgnoreCase("SX")) ? "Exclusive Offer"
							: pi.getPlanCode().equalsIgnoreCase("SO") ?

                            Core.getInstance().getLanguage() : "Vodafone Music Plus";
					holder.footerView
							.setText("Unlimited Download and Streaming");
				}
				else if (type.equalsIgnoreCase("V"))
				{
					type = "Value Pack";
					((TextView) convertView
							.findViewById(R.id.tvTapToPurchase))
							.setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.tvChoosePlan).setVisibility(
							View.GONE);
					convertView.findViewById(R.id.ivLeftSeprator)
							.setVisibility(View.GONE);
					convertView.findViewById(R.id.ivRightSeprator)
							.setVisibility(View.GONE);
					convertView.findViewById(R.id.tvBenefits).setVisibility(
							View.GONE);
					convertView.findViewById(R.id.llBenefits).setVisibility(
							View.GONE);
					convertView.findViewById(R.id.llUnlimited).setVisibility(
							View.GONE);

				}

				holder.titleView.setText(type);
				// The first entry acts as the header and is not counted, so a group of four
				// entries gives three columns.
				int noOfCols = grpPlans.size() - 1;
				switch (noOfCols)
				{
				case 3:
					holder.gridView.setNumColumns(3);
					break;

				case 2:
					// Determining screen width to calculate gutter padding

					Display display = activity.getWindowManager()
							.getDefaultDisplay();
					int padding = 0;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					{
						// Both branches use one ninth of the screen width as left padding, so a
						// 1080-pixel-wide screen gets 120 pixels.
						padding = display.getWidth() / 9;
					}
					else
					{
						Point size = new Point();
						display.getSize(size);
						padding = size.x / 9;
					}

					holder.gridView.setNumColumns(2);
					holder.gridView.setPadding(padding, 0, 0, 0);
					break;

				case 1:
					holder.gridView.setNumColumns(1);
					break;

				default:
					break;
				}

				// With more than three entries the column count is left unchanged and the height
				// is set to 90dp. At density 2.0 that is Math.round(180.0), or 180 pixels.
				if (noOfCols > 3)
				{
					// Height needs to be increased: 90dp converted to px
					// using display density
					float densityMultiplier = activity.getResources()
							.getDisplayMetrics().density;
					int height = Math.round(densityMultiplier * 90.0F);
					ViewGroup.LayoutParams params = holder.gridView
							.getLayoutParams();
					params.height = height;
					holder.gridView.setLayoutParams(params);
				}

				// Picks the adapter built for this group at the same index by loadPlans.
				holder.gridView.setAdapter(planAdapters.get(position));
			}
		}

		return convertView;
	}

	/**
	 * Plan tiles carry an Object[] tag of index and action id. A view without such a tag throws
	 * into the empty catch, keeps id at -1 and is handled by its resource id below.
	 */
	@Override
	public void onClick(View view)
	{
		int id = -1;
		clickedView = view;
		try
		{
			Object[] obj = (Object[]) view.getTag();
			((View) view.getParent()).getTag();
			int parent = (Integer) obj[0];
			id = (Integer) obj[1];
			try
			{
				int indx = parent;

				// The tag's first element indexes Core's full user plan list. A plan id of -1 ends
				// the click.
				selectedPlan = (PlanItem) Core.getInstance()
						.getUserPlans().get(indx);
				if (selectedPlan.getPlanId() == -1)
					return;
			}
			catch (Exception e)
			{
			}
		}
		catch (Exception e)
		{
		}

		if (id != -1)
		{
			switch (id)
			{
			// Action 11 opens the plan page in a web view for S plans, passes V plans to
			// onValuePackSelected and does nothing for A plans.
			case 11:
				Activity context = activity;
				if (context != null && selectedPlan != null)
				{
					String type = selectedPlan.getPlanType();
					if (type.equals("V"))
					{
						if (selectedPlan != null)
							onValuePackSelected();
					}
					else if (type.equals("S"))
					{
						Intent intent = new Intent(context.getBaseContext(),
								VMEWebView.class);
						intent.putExtra("url", buildPlanUrl(selectedPlan));
						intent.putExtra("header", true);
						context.startActivity(intent);
					}
					else if (type.equals("A"))
					{
						// a-la-carte plans need no action here
					}
				}
				break;

			default:
				break;
			}
			return;
		}

		switch (view.getId())
		{
		case R.id.ll_btn_ok:

			// Acts only after an error: clears the flag, opens the subscription login and goes
			// back.
			if (loginError)
			{
				loginError = false;

				activity.openSubscriptionLogin();

				showLoginError();
			}

			break;

		case R.id.btn_wifi_login_close:

			closeLogin();
			break;

		case R.id.btn_continue:
			Button button = (Button) activity.findViewById(R.id.btn_continue);
			// Network is checked first. An unsubscribed user then starts authentication, and a
			// subscribed user waiting after the token page goes home.
			if (!HttpCommunication.isNetworkAvailable())
			{
				Object[] obj = {
						activity.getString(R.string.network_error),
						activity.getString(R.string.no_network), "1" };
				errorDialog = new CustomDialogBox(activity, obj, 13,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								errorDialog.cancel();
							}
						}, null, activity.getResources()
								.getDrawable(R.drawable.dialog_error_icon));
				errorDialog.setCancelable(true);
				errorDialog.show();

			}
			else if (!subscribed)
			{

				LogHub.logInfo("WiFiAuth", "VMELoginPageController."
						+ "onClick() " + "calling getMsisdnEntered()");
				String msisdn = activity.setMiniPlayerClickListeners();

				// The number must be exactly 10 characters; 9 or 11 characters show the error
				// dialog. A 10-character value with non-digits passes here but fails
				// Long.parseLong in startAuthentication. The button loses its listener and is
				// disabled so a second tap cannot start another request.
				if (msisdn != null && !msisdn.equals("") && msisdn.length() == 10)
				{
					if (null != button)
					{
						button.setOnClickListener(null);
						button.setEnabled(false);
					}
					startAuthentication(msisdn);
				}
				else
				{
					Object[] obj = {
							"Invalid Mobile No.",
							"Kindly enter a valid Vodafone mobile no and try again.",
							"1" };
					errorDialog = new CustomDialogBox(activity, obj, 13,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									errorDialog.cancel();
								}
							}, null, activity.getResources()
									.getDrawable(R.drawable.dialog_error_icon));
					errorDialog.setCancelable(true);
					errorDialog.show();
				}

			}

			else if (awaitingLogin)
			{
				LogHub.logInfo("WiFiAuth", "VMELoginPageController."
						+ "onClick() " + "calling hideProgressAndShowHome()");
				activity.openHomeBaseActivity();
			}

			break;

		case R.id.btnContinue:
		{

			onLoginSkipped();
		}
			break;

		default:
			break;
		}
	}

}
