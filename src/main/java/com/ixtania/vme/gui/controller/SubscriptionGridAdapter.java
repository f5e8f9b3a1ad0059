/*
 * Backs a grid of subscription plans: it turns entries of a shared list into cells and routes taps
 * on them to subscribe, unsubscribe, billing or web-view flows. getView fills each cell and tags
 * it with its position, and onClick reads that tag back. onClick records the plan id and, for
 * prompt flows, a subscribing or unsubscribing flag that a later OK tap uses to pick the request
 * mode. onEvent receives replies from EventHub notifiers this adapter registers with. A reply
 * carrying options opens a confirm dialog, and its continue tap or its dismissal asks the callback
 * to send the subscription request. The first list entry is never shown.
 */
package com.ixtania.vme.gui.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.OptionParser;
import com.ixtania.vme.R;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.ContentSubscription;
import com.ixtania.vme.model.PlanItem;
import com.ixtania.vme.request.AccessKeyRequest;
import com.ixtania.vme.request.UpdateOfferPlan;
import com.ixtania.vme.xolo.UpdateXoloUser;
import com.ixtania.vme.download.HttpCommunication;
import com.ixtania.vme.gui.VMEMySubscriptionFragment;
import com.ixtania.vme.gui.VMEWebView;
import com.ixtania.vme.gui.dialog.CustomDialogBox;
import com.ixtania.vme.gui.dialog.MessageDialog;
import com.ixtania.vme.gui.utils.DeviceUtils;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class SubscriptionGridAdapter extends BaseAdapter implements
		DialogInterface.OnDismissListener, View.OnClickListener, EventListener {

	Activity activity;
	/**
	 * Entry 0 is skipped by every accessor here; cell n shows entry n + 1.
	 */
	private ArrayList<Object> items;
	MessageDialog confirmDialog;
	/**
	 * Options parsed from an event reply and shown by the confirm dialog.
	 */
	Object[] dialogItems;
	private CustomDialogBox dialog;

	/**
	 * Taken from a V plan when its subscribe prompt opens, and sent with the OK request.
	 */
	String apiUrl;

	/**
	 * Plan id of the last tapped cell; doBilling and both OK requests send it.
	 */
	private long planId;
	/**
	 * Static, so the last constructed adapter sets it for all instances; buildWebUrl appends a
	 * content id only when it is 0.
	 */
	private static int mode = 0;

	/**
	 * Exactly one of these two flags is set when a prompt opens; the OK tap uses it to pick the
	 * request mode, and a dismissal without a pending confirm clears both.
	 */
	private boolean subscribing = false;
	private boolean unsubscribing = false;

	/**
	 * Set once any ContentSubscription cell is drawn and never reset; after that, cells show a
	 * validity date and taps on S plans offer unsubscription.
	 */
	private boolean hasContentItems = false;
	private String logTag = "VMENewMySubscriptionGridController";

	/**
	 * Set when a plan opens VMEWebView and exposed through the static accessors below.
	 */
	private static boolean webViewOpened = false;

	/**
	 * True while the confirm dialog is up and unanswered; it keeps the subscription request from
	 * being sent twice.
	 */
	boolean confirmPending = false;

	SubscriptionPlanAdapter callback;
	VMEMySubscriptionFragment fragment;

	/**
	 * Sets the shared mode to 0 whatever mode is passed. Only this constructor sets callback and
	 * fragment, which the confirm flow, the progress display and buildWebUrl use.
	 */
	public SubscriptionGridAdapter(Activity act,
			SubscriptionPlanAdapter callback, VMEMySubscriptionFragment frag, ArrayList<Object> planItems, int mode) {
		activity = act;
		this.callback = callback;
		fragment = frag;
		items = planItems;
		SubscriptionGridAdapter.mode = 0;

	}

	/**
	 * Stores mode in the static field shared by all instances and leaves callback and fragment
	 * null, so flows that reach them need the other constructor.
	 */
	public SubscriptionGridAdapter(Activity act, ArrayList<Object> planItems,
			int mode) {
		activity = act;
		items = planItems;
		this.mode = mode;
	}

	/**
	 * Opens the unsubscribe prompt with this adapter as both click and dismiss listener, so the OK
	 * tap lands in onClick with unsubscribing set. Network type W picks the wifi wording, and
	 * either text is formatted with the plan's validity date.
	 */
	private void showUnsubscribeDialog(PlanItem p) {

		subscribing = false;
		unsubscribing = true;

		// Nothing is shown for a missing or finishing activity, yet the flags above stay set.
		if (activity != null && !activity.isFinishing()) {

			String msg = "";

			if (p.getNetworkType().equalsIgnoreCase("W")) {
				msg = String.format(
						activity.getString(R.string.unsubscription_title_wifi),
						p.getValidityDate());
			} else {
				msg = String.format(
						activity.getString(R.string.unsubscription_title),
						p.getValidityDate());
			}

			Object[] data = { activity.getString(R.string.unsubscribe_header),
					msg, "2" };

			dialog = new CustomDialogBox(
					activity,
					data,
					27,
					this,
					this,
					activity.getResources()
							.getDrawable(R.drawable.dialog_error_icon));
			dialog.setCancelable(true);
			dialog.show();
		}

	}

	public static void setWebViewOpened(boolean value) {
		webViewOpened = value;
	}

	public static boolean getWebViewOpened() {
		return webViewOpened;
	}

	/**
	 * Builds the web-view address from the plan. Example: api url base, language en, plan id 5 and
	 * a fragment plan id of 42 in mode 0 give base?lang=en&plan_id=5&content_id=42; a fragment id
	 * of 0 or less adds nothing.
	 */
	private String buildWebUrl(PlanItem p) {

		String url = "";

		url = p.getApiUrl() + "?lang="
				+ ServerConfig.language + "&plan_id="
				+ p.getPlanId();

		switch (mode) {
		case 0: {
			if (activity != null) {
				long contentID = fragment.getPlanId();

				if (contentID > 0) {
					url += "&content_id=" + contentID;
				}
			}
			break;
		}
		}

		return url;

	}

	/**
	 * Opens the subscribe prompt for a V plan with subscribing set, so OK sends the API request
	 * with apiUrl.
	 */
	private void showSubscribeDialog() {

		subscribing = true;
		unsubscribing = false;

		if (activity != null && !activity.isFinishing()) {
			Object[] data = { activity.getString(R.string.subscribe_header),
					activity.getString(R.string.subscription_valupack_title),
					"2" };

			dialog = new CustomDialogBox(
					activity,
					data,
					27,
					this,
					this,
					activity.getResources()
							.getDrawable(R.drawable.dialog_error_icon));
			dialog.setCancelable(true);
			dialog.show();
		}

	}

	/**
	 * Sends a subscribe access key request for the last tapped plan id and this device's model,
	 * while the content fields carry constant values. Any exception is logged at debug level and
	 * dropped.
	 */
	private void doBilling() {

		String deviceName = DeviceUtils.getDeviceName();
		try {

			Hashtable<String, Object> data = new Hashtable<String, Object>();

			data.put("contentId", 123456l);
			data.put("contentTitle", "aa");
			data.put("albumName", "aa");
			data.put("contentType", "aa");
			data.put("CONTENT_QUALITY_LOW", "l");
			data.put("planId", planId);
			data.put("deviceModel", deviceName);
			AccessKeyRequest request = new AccessKeyRequest(
					AccessKeyRequest.MODE_SUBSCRIBE, data, true);
			request.send();

		} catch (Exception e) {
			LogHub.logDebug("VM", "DownloadController.doBilling():"
					+ e.toString());
		}

	}

	/**
	 * Replies 1108 and 1111 are handled alike. Their feedback is a Vector whose first element is
	 * an Integer status, and status 1 means the second element is an option string that is parsed
	 * into confirm dialog items. Reply 109 is a billing result with a numeric status string first,
	 * and status 0 triggers a follow-up update request. Null feedback and other ids do nothing,
	 * and 2 is returned in every case.
	 */
	@Override
	public int onEvent(int eventId, Object feedback) {
		switch (eventId) {
		case 1108: {

			if (feedback == null) {
				break;
			}

			Vector<?> response = (Vector<?>) feedback;
			int errResponse = (Integer) response.get(0);

			if (errResponse == 1) {
				String key = (String) response.get(1);
				ArrayList<String> strings = OptionParser.parseOptions(key);

				// Copied into an array because showConfirmDialog takes an Object[].
				Object[] setData = new Object[strings.size()];
				for (int i = 0; i < strings.size(); i++) {
					setData[i] = strings.get(i);
				}

				showConfirmDialog(setData);
			}

			break;
		}
		case 1111: {
			if (feedback == null) {
				break;
			}

			Vector<?> response = (Vector<?>) feedback;
			int errResponse = (Integer) response.get(0);

			if (errResponse == 1) {
				String key = (String) response.get(1);
				ArrayList<String> strings = OptionParser.parseOptions(key);

				Object[] setData = new Object[strings.size()];
				for (int i = 0; i < strings.size(); i++) {
					setData[i] = strings.get(i);
				}

				showConfirmDialog(setData);
			}

			break;

		}
		case 109: {
			LogHub.logInfo(logTag,
					"eventNotify() EVENT_BILLING_RESPONSE_RECEIVED");
			if (feedback != null) {
				Vector<?> datas = (Vector<?>) feedback;

				String pStatus = (String) datas.get(0);

				// Integer.parseInt throws for a non-numeric status, and nothing here catches it.
				int status = Integer.parseInt(pStatus);

				String pMsg = (String) datas.get(1);
				long subscriptionId = (Long) datas.get(2);

				if (status == 0) {
					// When both DeviceUtils checks pass, UpdateXoloUser is sent; otherwise
					// UpdateOfferPlan is sent.
					if (DeviceUtils.isXoloDevice() && DeviceUtils.isOmegaModel() ) {
						UpdateXoloUser user = new UpdateXoloUser(2);
						user.send();

					} else {

						// The listener is registered before send, so a reply arriving right after
						// send still reaches this adapter.
						UpdateOfferPlan plan = new UpdateOfferPlan(2);
						// The 1111 reply comes on notifier 39.
						EventHub.getInstance().getNotifier(39).addListener(this, 500);
						plan.send();
					}
				}
			}

			break;
		}
		}

		return 2;
	}

	/**
	 * Builds the dialog through runOnUiThread so it can be called from any thread, such as an
	 * event callback; runOnUiThread runs at once when already on the UI thread.
	 */
	public void showConfirmDialog(final Object[] setData) {

		dialogItems = setData;

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Set before the dialog appears; whichever of continue or dismissal comes first
				// clears it and sends the request.
				confirmPending = true;
				fragment.hideProgress();
				confirmDialog = new MessageDialog(activity, dialogItems, 35,
						SubscriptionGridAdapter.this,
						SubscriptionGridAdapter.this);
				confirmDialog.show();
			}
		});

	}

	@Override
	public int getCount() {
		// Example: a list of 4 entries gives 3 cells, and a null list gives 0.
		int count = 0;
		if (items != null) {
			count = items.size() - 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 maps to entry 1, matching the entry that getCount skips.
		Object item = null;
		if (items != null) {
			item = items.get(position + 1);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Reuses the holder attached to a recycled view or inflates a new cell, then converts the
		// entry to a PlanItem and sets icon, width, texts and click handling.
		PlanViewHolder holder;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.my_subscription_gridview_item,
					parent, false);
			// set up the ViewHolder
			holder = new PlanViewHolder(this);
			holder.planIcon = (ImageView) view.findViewById(R.id.ivPlan);
			holder.planName = (TextView) view.findViewById(R.id.tvplan);
			holder.planSubtitle = (TextView) view.findViewById(R.id.tvSubPlan);
			holder.planContainer = (LinearLayout) view.findViewById(R.id.llPlan);
			// store the holder with the view.
			view.setTag(holder);
		} else {
			holder = (PlanViewHolder) view.getTag();
		}

		PlanItem p = null;
		// ContentSubscription entries become S plans with their duration and renewal date, so the
		// code below reads a single type.
		if (items.get(position + 1) instanceof ContentSubscription) {
			hasContentItems = true;

			ContentSubscription cs = (ContentSubscription) items.get(position + 1);

			p = new PlanItem(cs.getPlanId(), cs.getPlanName(), cs.getPrice(), cs.getDurationDays(),
					cs.getMessage(), "S", 0, cs.getPlanType(), "", cs.getNetworkType(), cs.getRenewalDate(),
					cs.getDisableClick(), cs.getPlanCode());
		} else {
			p = (PlanItem) items.get(position + 1);
		}

		String horizontalSubtitle = p.getPlanType();
		// V plans hide the subtitle.
		if (horizontalSubtitle.equalsIgnoreCase("V")) {
			holder.planSubtitle.setVisibility(View.GONE);
		}
		// Icon by duration in days: 1, 7, 30 and 60 each have their own; any other duration falls
		// back to the sixty-day icon for plan code SX and to the daily icon otherwise.
		switch (p.getDurationDays()) {
		case 1: {
			holder.planIcon.setImageResource(R.drawable.ic_daily);
			break;
		}
		case 7: {
			holder.planIcon.setImageResource(R.drawable.ic_weekly);
			break;
		}
		case 30: {
			holder.planIcon.setImageResource(R.drawable.ic_monthly);
			break;
		}
		case 60: {
			holder.planIcon.setImageResource(R.drawable.ic_sixty_days);
			break;
		}
		default: {
			if (p.getPlanCode().equalsIgnoreCase("SX")) {
				holder.planIcon.setImageResource(R.drawable.ic_sixty_days);
			} else {
				holder.planIcon.setImageResource(R.drawable.ic_daily);
			}
		}
		}

		DisplayMetrics met = activity.getResources().getDisplayMetrics();
		// Widths depend on the visible cell count, items.size() - 1; five or more cells keep the
		// layout's width.
		if (items.size() - 1 == 1) {
			// A lone cell is 160dp wide for V or click-disabled plans and 110dp otherwise, and is
			// pushed right by a quarter or a third of the screen width. Example: density 2 and a
			// 1080 px screen give a 220 px cell with a 360 px margin.
			int size = 0;
			if (horizontalSubtitle.equalsIgnoreCase("V") || p.getDisableClick() == 1) {
				size = (int) Math.round(160 * met.density);
			} else {
				size = (int) Math.round(110 * met.density);
			}
			ViewGroup.LayoutParams params = holder.planContainer.getLayoutParams();
			params.width = size;

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.planContainer
					.getLayoutParams();

			@SuppressWarnings("deprecation")
			Display display = activity.getWindowManager().getDefaultDisplay();
			int width = 0;
			// Older releases read Display.getWidth; newer ones fill a Point through getSize.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				if (horizontalSubtitle.equalsIgnoreCase("V")
						|| p.getDisableClick() == 1) {
					width = display.getWidth() / 4;
				} else {
					width = display.getWidth() / 3;
				}
			} else {
				Point size1 = new Point();
				display.getSize(size1);
				if (horizontalSubtitle.equalsIgnoreCase("V")
						|| p.getDisableClick() == 1) {
					width = size1.x / 4;
				} else {
					width = size1.x / 3;
				}
			}
			layoutParams.setMargins(width, 0, 0, 0);
			holder.planContainer.setLayoutParams(layoutParams);

			// The subtitle gets the same left padding as the container margin.
			TextView subtitle = (TextView) view.findViewById(R.id.tvSubPlan);
			subtitle.setPadding(width, 0, 0, 0);
			holder.planContainer.setLayoutParams(params);

		} else if (items.size() - 1 == 2) {
			// Two cells are 100dp wide, three are 110dp and four are 100dp.
			int size = (int) Math.round(100 * met.density);
			ViewGroup.LayoutParams det = holder.planContainer.getLayoutParams();
			det.width = size;
			holder.planContainer.setLayoutParams(det);
		} else if (items.size() - 1 == 3) {
			int size = (int) Math.round(110 * met.density);
			ViewGroup.LayoutParams det = holder.planContainer.getLayoutParams();
			det.width = size;
			holder.planContainer.setLayoutParams(det);
		} else if (items.size() - 1 == 4) {
			int size = (int) Math.round(100 * met.density);
			ViewGroup.LayoutParams det = holder.planContainer.getLayoutParams();
			det.width = size;
			holder.planContainer.setLayoutParams(det);
		}

		holder.planName.setText(p.getPlanName());
		holder.planSubtitle.setText(p.getMessage());

		LinearLayout ll = (LinearLayout) view.findViewById(R.id.llPlan);

		// Once any content subscription has been drawn, cells use the unsubscription background
		// and show the validity date.
		if (hasContentItems) {
			ll.setBackgroundResource(R.drawable.btn_unsubscription);
			RelativeLayout rl = (RelativeLayout) view
					.findViewById(R.id.rlValidity);
			rl.setVisibility(View.VISIBLE);

			TextView tvValidity = (TextView) view
					.findViewById(R.id.tvValidityDate);
			tvValidity.setText(p.getValidityDate());
		}

		// Click-disabled plans get no listener; the tag always holds the position, which onClick
		// maps back to entry position + 1.
		if (p.getDisableClick() != 1) {
			ll.setOnClickListener(this);
		}
		ll.setTag(position);

		return view;
	}

	/**
	 * Handles both the confirm dialog and plan cells: continue ends the confirm flow, while any
	 * other view runs the plan logic and then the prompt's cancel and OK handling by id.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnContinue: {
			// The flag is cleared first so that onDismiss, which checks it too, does not send the
			// request again.
			if (confirmPending) {
				confirmPending = false;
				confirmDialog.dismiss();

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						fragment.planList.setVisibility(View.GONE);
						fragment.showProgress();
					}
				});

				callback.sendSubscriptionRequest();
			}

			break;
		}

		default: {
			PlanItem p = null;

			// Views without a tag leave p null, and planId keeps the last tapped plan for the OK
			// request.
			if (v.getTag() != null) {
				int pos = (Integer) v.getTag();
				if (items.get(pos + 1) instanceof ContentSubscription) {
					ContentSubscription cs = (ContentSubscription) items.get(pos + 1);

					// Duration is passed as 0; the code below reads only the type, network type,
					// plan id, api url and code.
					p = new PlanItem(cs.getPlanId(), cs.getPlanName(), cs.getPrice(), 0,
							cs.getMessage(), "S", 0, cs.getPlanType(), "", cs.getNetworkType(),
							cs.getRenewalDate(), cs.getDisableClick(), cs.getPlanCode());
				} else {
					p = (PlanItem) items.get(pos + 1);
				}
				planId = p.getPlanId();
			}

			if (activity != null) {

				String planType = null;
				String chargeMode = null;
				if (p != null) {
					planType = p.getPlanType();
					chargeMode = p.getNetworkType();
				}

				// With content items, only S plans react, by opening the unsubscribe prompt.
				if (hasContentItems) {
					if (planType != null && planType.equals("S")) {
						showUnsubscribeDialog(p);
					}
				} else if (planType != null && planType.equals("V")) {

					// V plans keep their api url for the OK request and open the subscribe prompt.
					if (p != null) {
						apiUrl = p.getApiUrl();
						showSubscribeDialog();
					}

				} else if (planType != null && planType.equals("S")) {

					// SX plans bill directly: the listener on notifier 13 is added before billing
					// so the reply reaches onEvent, and the list gives way to the progress view.
					if (p.getPlanCode().equalsIgnoreCase("SX")) {
						EventHub.getInstance()
								.getNotifier(13)
								.addListener(this, 500);

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								fragment.planList.setVisibility(View.GONE);
								fragment.showProgress();
							}
						});

						doBilling();
					} else {
						// webview action
						String url = buildWebUrl(p);

						Intent i = new Intent(activity, VMEWebView.class);
						i.putExtra("url", url);

						if (HttpCommunication.isWifiConnected()) {
							i.putExtra("header", true);
						} else {
							i.putExtra("header", false);
						}

						activity.startActivity(i);
						webViewOpened = true;
					}

				} else if (planType != null && planType.equals("A")) {
				}

				// Runs after the plan logic for every view; plan cells fall through to the default
				// case.
				switch (v.getId()) {
				case R.id.ll_btn_cancel: {

					if (dialog != null) {
						dialog.dismiss();
					}

					break;
				}
				case R.id.ll_btn_ok: {
					// subscribing comes from a V plan prompt and sends the API mode with apiUrl,
					// while unsubscribing sends the plain mode; if neither is set, nothing is
					// sent.
					if (subscribing) {
						Hashtable<String, Object> data = new Hashtable<String, Object>();
						data.put("planIdToUnsubscribe",
								planId);
						data.put("apiUrl"
								, apiUrl);

						AccessKeyRequest request = new AccessKeyRequest(
								AccessKeyRequest.MODE_UNSUBSCRIBE_API, data);
						request.send();
					} else if (unsubscribing) {
						Hashtable<String, Object> data = new Hashtable<String, Object>();
						data.put("planIdToUnsubscribe", planId);

						AccessKeyRequest request = new AccessKeyRequest(
								AccessKeyRequest.MODE_UNSUBSCRIBE, data);
						request.send();
					}

					// The prompt is closed after any request has been sent.
					if (dialog != null) {
						dialog.dismiss();
					}

					break;
				}

				default: {
					break;
				}
				}
			}
		}
		}
	}

	/**
	 * Dismissing the confirm dialog while it is pending counts as continue and sends the request;
	 * any other dismissal clears both prompt flags, so a later OK sends nothing.
	 */
	@Override
	public void onDismiss(DialogInterface arg0) {
		if (confirmPending) {
			confirmPending = false;
			confirmDialog.dismiss();

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					fragment.planList.setVisibility(View.GONE);
					fragment.showProgress();
				}
			});

			callback.sendSubscriptionRequest();
		} else {
			subscribing = false;
			unsubscribing = false;
		}
	}

}
