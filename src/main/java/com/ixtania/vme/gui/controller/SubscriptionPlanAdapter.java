/*
 * Feeds subscription plan groups to a list view, one row per group, each row holding a grid
 * adapter for that group's entries. The constructor registers the adapter as an event listener;
 * onEvent turns the plan list event's vectors into header-led groups held in lists named daily,
 * weekly and value, orders them, builds one SubscriptionGridAdapter per group and asks the
 * fragment to refresh. getView then binds each group's header entry to a row, reading
 * hasActivePlan, activePlanCount and canShowPurchaseHint, which onEvent and onScrollStateChanged
 * set. destroy unregisters the adapter and drops the fragment.
 */
package com.ixtania.vme.gui.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.cmservices.NowPlayingConnection;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.ContentSubscription;
import com.ixtania.vme.model.PlanItem;
import com.ixtania.vme.request.GetAllPlan;
import com.ixtania.vme.gui.VMEMySubscriptionFragment;
import com.ixtania.vme.gui.utils.ToastHelper;

import java.util.ArrayList;
import java.util.Vector;

public class SubscriptionPlanAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener, EventListener {
	/**
	 * Supplies the activity for inflation, display size and toasts, and receives the refresh and
	 * loading callbacks; destroy sets it to null.
	 */
	VMEMySubscriptionFragment fragment;

	/**
	 * Kept in step with the listener registration by register and unregister.
	 */
	public boolean registered = false;

	/**
	 * Row data: each inner list is one group whose first element is its header entry and whose
	 * other elements are the group's plans; onEvent replaces it, and getCount, getItem and getView
	 * read it.
	 */
	ArrayList<ArrayList<Object>> plans;
	/**
	 * Banner list handed to the fragment on refresh; when both response blocks run, the second
	 * one's list replaces the first.
	 */
	private String[] bannerUrls;
	/**
	 * Flat working list built by onEvent, in which each run of entries sharing plan type and
	 * network type is preceded by a header PlanItem with id -1.
	 */
	ArrayList<Object> items;
	/**
	 * Set by onEvent when active subscriptions arrive; getView clears it once the row of the last
	 * active group is bound, so later rows are drawn as purchasable.
	 */
	private boolean hasActivePlan = false;
	/**
	 * Number of header entries onEvent created from active subscriptions, which is the number of
	 * leading rows treated as active.
	 */
	private int activePlanCount = 0;
	/**
	 * Filled from response element 5, keeping only plans whose show flag is S.
	 */
	private ArrayList<PlanItem> songPacks;
	private boolean activePlanFound = false;
	/**
	 * One grid adapter per row, indexed like plans; getView attaches planAdapters.get(position) to
	 * the row's grid, so the two lists must be rebuilt together.
	 */
	ArrayList<SubscriptionGridAdapter> planAdapters = new ArrayList<SubscriptionGridAdapter>();
	/**
	 * Starts true; any scroll state change sets it false and nothing in this class sets it back,
	 * so the tap-to-purchase hint only appears on value pack rows bound before scrolling.
	 */
	private boolean canShowPurchaseHint = true;

	/**
	 * Registers at once, so events can reach this adapter before the caller attaches it to a list.
	 */
	public SubscriptionPlanAdapter(VMEMySubscriptionFragment fragment) {
		this.fragment = fragment;
		register();
	}

	/**
	 * Continues from the fragment's plan id when it is positive and otherwise sends the
	 * single-argument request; onEvent rebuilds the rows when the plan list event arrives.
	 */
	public void sendSubscriptionRequest() {
		GetAllPlan getAllPlan;
		long lastPlanId = fragment.getPlanId();
		if (lastPlanId > 0)
			getAllPlan = new GetAllPlan(lastPlanId, 0);
		else
			getAllPlan = new GetAllPlan(1);
		getAllPlan.send();
	}

	/**
	 * The constructor already calls this, so call it again only after unregister.
	 */
	public void register() {
		EventHub.getInstance().getNotifier(13)
				.addListener(this, 1000);
		this.registered = true;

	}

	public void unregister() {
		EventHub.getInstance().getNotifier(13)
				.removeListener(this);
		this.registered = false;
	}

	/**
	 * Unregisters before dropping the fragment so no further events from that notifier run against
	 * a null fragment; nothing else should be called afterwards.
	 */
	public void destroy() {
		this.unregister();
		this.fragment = null;
	}

	public ArrayList<ArrayList<Object>> getPlans() {
		return this.plans;
	}

	/**
	 * Zero rows until onEvent has built plans; getItem likewise returns null then, and otherwise
	 * returns the whole group list for that row.
	 */
	@Override
	public int getCount() {
		return this.plans != null ? this.plans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.plans != null ? this.plans.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Reuses the holder tagged on a recycled view, or inflates the row layout and caches its
	 * title, grid and unlimited views in a new holder; only rows whose first element has plan id
	 * -1 are filled in.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity context = this.fragment.getActivity();
		View planItem = convertView;
		PlanItemHolder planHolder = null;
		if (planItem != null) {
			planHolder = (PlanItemHolder) planItem.getTag();
		} else {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			planItem = mInflater.inflate(R.layout.my_subscription_new_plan_item, parent, false);
			planHolder = new PlanItemHolder(this);
			planHolder.titleView = (TextView) planItem
					.findViewById(R.id.tvPlanTitle);
			planHolder.gridView = (GridView) planItem.findViewById(R.id.gvPlan);
			planHolder.unlimitedView = (TextView) planItem
					.findViewById(R.id.tvUnlimited);
			planItem.setTag(planHolder);
		}
		LinearLayout totalPlanLayout = (LinearLayout) planItem
				.findViewById(R.id.llBelow);
		// setAlpha takes 0 to 255, so 90 leaves the background about 35 percent opaque.
		totalPlanLayout.getBackground().setAlpha(90);
		if (plans != null) {
			ArrayList<Object> planItems = plans.get(position);
			PlanItem currentPlanItem;
			// A ContentSubscription at index 0 is copied into a PlanItem so the code below reads
			// both kinds through one type.
			Object o = planItems.get(0);
			if (o instanceof ContentSubscription) {
				ContentSubscription sub = (ContentSubscription) o;
				currentPlanItem = new PlanItem(sub.getPlanId(), sub.getPlanName(), sub.getPrice(), 0,
						sub.getMessage(), "S", 0, sub.getPlanType(), "", sub.getNetworkType(), sub.getRenewalDate(),
						sub.getDisableClick(), sub.getPlanCode());
			} else {
				currentPlanItem = (PlanItem) planItems.get(0);
			}
			TextView tv = (TextView) planItem.findViewById(R.id.tvTapToPurchase);
			// -1 marks a group header entry
			if (currentPlanItem.getPlanId() == -1) {
				// A recycled row keeps what its last group hid, showed or set below, so first put
				// back what the layout gives a fresh row.
				for (int id : new int[] { R.id.tvChoosePlan, R.id.ivLeftSeprator, R.id.ivRightSeprator,
						R.id.tvBenefits, R.id.llBenefits, R.id.llUnlimited, R.id.tvTryPlan }) {
					planItem.findViewById(id).setVisibility(View.VISIBLE);
				}
				// The purchase hint and the tick start hidden on each header row; the branches
				// below show them only for a value pack or an active group.
				tv.setVisibility(View.GONE);
				planItem.findViewById(R.id.ivTick).setVisibility(View.GONE);
				planHolder.unlimitedView.setText("");
				// Dp values are scaled by display density; with density 2.0 the 4 dp padding
				// becomes 8 px and the 200 dp grid height 400 px.
				float density = context.getResources().getDisplayMetrics().density;
				TextView choosePlan = (TextView) planItem.findViewById(R.id.tvChoosePlan);
				choosePlan.setText("");
				int padding = Math.round(4 * density);
				choosePlan.setPadding(padding, padding, padding, padding);
				planHolder.gridView.setNumColumns(1);
				planHolder.gridView.setPadding(0, 0, 0, 0);
				planHolder.gridView.getLayoutParams().height = Math.round(200 * density);
				// The title comes from plan type and network type, and the plan code picks among
				// three titles for the S and D pair; any other combination keeps the raw plan type
				// as the title.
				String name = currentPlanItem.getPlanType();
				String duration = currentPlanItem.getNetworkType();
				if (name.equalsIgnoreCase("A")) {
					name = "A-La-Carte";
				} else if (name.equalsIgnoreCase("S") && duration.equalsIgnoreCase("W")) {
					name = "Melody Lite";
					planHolder.unlimitedView.setText("Unlimited Streaming");
				} else if (name.equalsIgnoreCase("S") && duration.equalsIgnoreCase("D")) {
					if (currentPlanItem.getPlanCode().equalsIgnoreCase("SX")) {
						name = "Exclusive Offer";
					} else if (currentPlanItem.getPlanCode().equalsIgnoreCase("SO")) {
						name = Core.getInstance().getLanguage();
					} else {
						name = "Melody Plus";
					}
					planHolder.unlimitedView.setText("Unlimited Download and Streaming");
				} else if (name.equalsIgnoreCase("V")) {
					name = "Value Pack";
					if (canShowPurchaseHint) {
						tv.setVisibility(View.VISIBLE);
					}
					planItem.findViewById(R.id.tvChoosePlan).setVisibility(View.GONE);
					planItem.findViewById(R.id.ivLeftSeprator).setVisibility(View.GONE);
					planItem.findViewById(R.id.ivRightSeprator).setVisibility(View.GONE);
					planItem.findViewById(R.id.tvBenefits).setVisibility(View.GONE);
					planItem.findViewById(R.id.llBenefits).setVisibility(View.GONE);
					planItem.findViewById(R.id.llUnlimited).setVisibility(View.GONE);
				}
				// While hasActivePlan is set, each header row shows the tick and hides the benefit
				// views; binding position activePlanCount minus 1 clears the flag and sets the
				// offline flag, so with two active groups position 1 is the last row drawn as
				// active.
				if (hasActivePlan) {
					if (activePlanCount == position + 1) {
						hasActivePlan = false;
						ServerConfig.setOffline(true);
					}
					TextView tvChoose = (TextView) planItem
							.findViewById(R.id.tvChoosePlan);
					// The disable-click value read here was copied from the first active
					// subscription of the group when onEvent built its header.
					if (currentPlanItem.getPlanType().equalsIgnoreCase("V") || (currentPlanItem.getDisableClick() == 1)) {
						tv.setVisibility(View.GONE);
						tvChoose.setVisibility(View.GONE);
					} else {
						tvChoose.setText("Tap to Unsubscribe");
						tvChoose.setPadding(0, 0, 0, 20);
					}
					planItem.findViewById(R.id.ivTick).setVisibility(View.VISIBLE);
					planItem.findViewById(R.id.ivLeftSeprator).setVisibility(View.GONE);
					planItem.findViewById(R.id.ivRightSeprator).setVisibility(View.GONE);
					planItem.findViewById(R.id.tvBenefits).setVisibility(View.GONE);
					planItem.findViewById(R.id.llBenefits).setVisibility(View.GONE);
					planItem.findViewById(R.id.llUnlimited).setVisibility(View.GONE);
				} else if (ServerConfig.isOffline()) {
					ServerConfig.setOffline(false);
					planItem.findViewById(R.id.tvTryPlan).setVisibility(View.GONE);
				}
				planHolder.titleView.setText(name);
				// Column layout follows the group's entry count excluding the header: two and four
				// entries get a left padding of a ninth of the screen width, four being laid out
				// in two columns; at 1080 px width that padding is 120 px. Counts outside one to
				// four keep the single column set above.
				int numOfColumns = planItems.size() - 1;
				switch (numOfColumns) {
					case 1:
						planHolder.gridView.setNumColumns(1);
						break;
					case 2:
						int width = 0;
						Display display = context.getWindowManager().getDefaultDisplay();
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							width = display.getWidth();
						} else {
							Point size = new Point();
							display.getSize(size);
							width = size.x;
						}
						planHolder.gridView.setNumColumns(numOfColumns);
						planHolder.gridView.setPadding(width / 9, 0, 0, 0);
						break;
					case 3:
						planHolder.gridView.setNumColumns(numOfColumns);
						break;
					case 4:
						int width2 = 0;
						Display display2 = context.getWindowManager().getDefaultDisplay();
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							width2 = display2.getWidth();
						} else {
							Point size = new Point();
							display2.getSize(size);
							width2 = size.x;
						}
						planHolder.gridView.setNumColumns(2);
						planHolder.gridView.setPadding(width2 / 9, 0, 0, 0);
						break;
				}
				// Four or more entries shrink the grid to 100 dp instead of the 200 dp set
				// earlier.
				if (numOfColumns > 3) {
					int height = Math.round(100 * context.getResources()
							.getDisplayMetrics().density);
					ViewGroup.LayoutParams params = planHolder.gridView
							.getLayoutParams();
					params.height = height;
					planHolder.gridView.setLayoutParams(params);
				}
				// Relies on planAdapters being built in the same order as plans, one adapter per
				// group.
				planHolder.gridView.setAdapter(planAdapters.get(position));
			}
		}
		return planItem;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Any scroll state change, including the first touch, stops the purchase hint on rows bound
	 * afterwards.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		canShowPurchaseHint = false;
	}

	/**
	 * Each handled case casts objEvData to a Vector; the method returns 2 for every event class.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int onEvent(int eventClass, Object objEvData) {
		int result;
		Vector<Object> vecEvData;
		switch (eventClass) {
			case 101: // plan list loaded
				if (objEvData != null) {
					Vector<Object> response = (Vector<Object>) objEvData;
					// items and hasActivePlan are reset on each load, so a load without active
					// subscriptions draws no row as active.
					items = new ArrayList<Object>();
					hasActivePlan = false;
					// Active subscriptions are read from element 1 only when the fragment's plan
					// id is 0.
					if (response.elementAt(1) != null && fragment != null
							&& fragment.getPlanId() == 0) {
						Vector<ContentSubscription> alredyAvailablePlans = (Vector<ContentSubscription>) response
								.elementAt(1);
						String lastName = "";
						String lastDuration = "";
						if (alredyAvailablePlans != null) {

							hasActivePlan = true;
							activePlanFound = hasActivePlan;
							activePlanCount = 0;

							for (int i = 0; i < alredyAvailablePlans.size(); i++) {
								ContentSubscription cp = alredyAvailablePlans
									.elementAt(i);
								String name = cp.getPlanType();
								String duration = cp.getNetworkType();
								String description = "";
								// A failing getPlanCode leaves the description empty instead of
								// aborting the load.
								try {

									description = cp.getPlanCode();
								} catch (Exception e) {
								}

								// a header entry starts each new type/duration group
								if (!lastName.equalsIgnoreCase(name)
									|| !lastDuration.equalsIgnoreCase(duration)) {
									// The header copies the renewal date and disable-click of the
									// group's first subscription; for example, subscriptions S/D,
									// S/D, V give header, sub, sub, header, sub and an
									// activePlanCount of 2.
									items
										.add(new PlanItem(-1, "", 0, 0, "", "S", 0, name, "", duration, cp.getRenewalDate(), cp.getDisableClick(), description));
									lastName = name;
									lastDuration = duration;
									activePlanCount++;
								}
								items.add(cp);
							}
						}
						bannerUrls = new String[]{
								"http://203.0.113.10/music_cm/data/BannerData/images/1415271407_arrahman_720.gif",
								"http://203.0.113.10/music_cm/data/BannerData/images/1415271572_Sholay_720.gif"};
					}
					if (response.elementAt(2) != null) {
						// This local plans shadows the field inside this block; the field itself
						// is assigned once the block closes.
						Vector<PlanItem> plans = (Vector<PlanItem>) response
								.elementAt(2);
						String lastName2 = "";
						String lastDuration2 = "";
						for (int i = 0; i < plans.size(); i++) {
							PlanItem item = plans.get(i);
							// The show flag is compared case-sensitively, unlike the plan type and
							// network type.
							if (item.getShow().equals("S")) {
								String name = item.getPlanType();
								String duration = item.getNetworkType();
								String description = "";
								try {
									description = item.getPlanCode();
								} catch (Exception e) {
								}
								// The last-seen values restart empty here, so the first shown plan
								// gets its own header even when it matches the last active group;
								// the split below drops such repeats.
								if (!lastName2.equalsIgnoreCase(name)
										|| !lastDuration2
												.equalsIgnoreCase(duration)) {
									items.add(new PlanItem(-1, "", 0, 0, "",
											"S", 0, name, "", duration, "", 0,
											description));
									lastName2 = name;
									lastDuration2 = duration;
								}
								items.add(item);
							}
						}
						bannerUrls = new String[]{
								"http://203.0.113.10/music_sb/data/BannerData/images/1415103197_90sspecial_720.gif",
								"http://203.0.113.10/music_cm/data/BannerData/images/1415272122_arianagrande_720.gif",
								"http://203.0.113.10/music_cm/data/BannerData/images/1416231660_bollywoodchartbusters_720.gif",
								"http://203.0.113.10/music_cm/data/BannerData/images/1416231598_hottestsongvideos_720.gif",
								"http://203.0.113.10/music_cm/data/BannerData/images/1416231534_sunnyleonevideos_720.gif",
								"http://203.0.113.10/music_cm/data/BannerData/images/1416283392_bollywoodclassicsongscollection_720.gif"};
					}

					// With neither list present the loading indicator is hidden, but processing
					// continues and refreshPlans still runs on whatever rows result.
					if (response.elementAt(1) == null
							&& response.elementAt(2) == null) {
						fragment.hideLoadingOnUi();
					}
					if (response.elementAt(5) != null) {
						songPacks = new ArrayList<PlanItem>();
						Vector<PlanItem> plans = (Vector<PlanItem>) response
								.elementAt(5);
						for (int i = 0; i < plans.size(); i++) {
							PlanItem item = plans.get(i);
							if (item.getShow().equals("S")) {
								songPacks.add(item);
							}
						}
					}

					// Splits items by plan type and network type into three groups; entries of any
					// other pair, and their headers, are dropped.
					plans = new ArrayList<ArrayList<Object>>();
					ArrayList<Object> daily = new ArrayList<Object>();
					ArrayList<Object> weekly = new ArrayList<Object>();
					ArrayList<Object> value = new ArrayList<Object>();
					// Ends up as the bucket of the last active subscription in items, which
					// decides which group is listed first.
					int category = 0;
					for (int i = 0; i < items.size(); i++) {
						if (items.get(i) instanceof ContentSubscription) {
							ContentSubscription temp = (ContentSubscription) items
									.get(i);
							if (temp.getPlanType().equalsIgnoreCase("S")
									&& temp.getNetworkType().equalsIgnoreCase("D")) {
								category = 0;
								daily.add(temp);

							} else if (temp.getPlanType().equalsIgnoreCase("S")
									&& temp.getNetworkType().equalsIgnoreCase("W")) {
								category = 1;
								weekly.add(temp);

							} else if (temp.getPlanType().equalsIgnoreCase("V")) {
								category = 2;
								value.add(temp);

							}
						} else {
							PlanItem temp = (PlanItem) items.get(i);
							if (temp.getPlanType().equalsIgnoreCase("S")
									&& temp.getNetworkType().equalsIgnoreCase("D")) {
								// A header is kept only as a group's first element, so both
								// sources share one header; for example, header, active sub,
								// header, plan, plan for S and D becomes header, active sub, plan,
								// plan.
								if (!(temp.getPlanId() == -1 && daily.size() != 0))
									daily.add(temp);

							} else if (temp.getPlanType().equalsIgnoreCase("S")
									&& temp.getNetworkType().equalsIgnoreCase("W")) {
								if (!(temp.getPlanId() == -1 && weekly.size() != 0))
									weekly.add(temp);

							} else if (temp.getPlanType().equalsIgnoreCase("V")) {
								if (!(temp.getPlanId() == -1 && value.size() != 0))
									value.add(temp);

							}
						}

					}
					markSelectedPlan(hasActivePlan, category);
					// For example, if the last active subscription is S with W the order is
					// weekly, daily, value, while without active plans it is daily, weekly, value;
					// empty groups are skipped either way.
					if (hasActivePlan) {
						switch (category) {
							case 0: // Daily
								if ((daily != null) && (daily.size() != 0))
									plans.add(daily);

								if ((weekly != null) && (weekly.size() != 0))
									plans.add(weekly);

								if ((value != null) && (value.size() != 0))
									plans.add(value);

								break;
							case 1: // Weekly
								if ((weekly != null) && (weekly.size() != 0))
									plans.add(weekly);

								if ((daily != null) && (daily.size() != 0))
									plans.add(daily);

								if ((value != null) && (value.size() != 0))
									plans.add(value);

								break;
							case 2: // Value
								if ((value != null) && (value.size() != 0))
									plans.add(value);

								if ((daily != null) && (daily.size() != 0))
									plans.add(daily);

								if ((weekly != null) && (weekly.size() != 0))
									plans.add(weekly);

								break;
							default:
								break;
						}
					} else {
						if ((daily != null) && (daily.size() != 0))
							plans.add(daily);

						if ((weekly != null) && (weekly.size() != 0))
							plans.add(weekly);

						if ((value != null) && (value.size() != 0))
							plans.add(value);
					}

					// Builds one fresh grid adapter per group with its row index, replacing the
					// earlier ones so planAdapters stays aligned with plans.
					if (this.plans != null) {
						if (planAdapters != null) {
							planAdapters.clear();
						}
						for (int i = 0; i < this.plans.size(); i++) {
							SubscriptionGridAdapter planAdapter = new SubscriptionGridAdapter(
									fragment.getActivity(),
									SubscriptionPlanAdapter.this, fragment,
									this.plans.get(i), i);
							planAdapters.add(planAdapter);
						}

					}
					// The refresh comes only after plans and planAdapters are both rebuilt.
					fragment.refreshPlans(bannerUrls);

				} else {
					fragment.hideLoadingOnUi();
				}
				break;

			case 110: // unsubscribe response
				vecEvData = (Vector<Object>) objEvData;
				// Element 0 holds the result as a string; 0 re-enables plan checking on the
				// now-playing service when an activity is attached, and shows a toast either way.
				result = Integer.parseInt((String) vecEvData.get(0));
				if (result == 0) {
					FragmentActivity activity = fragment.getActivity();
					if (activity != null) {
						NowPlayingConnection.getInstance(activity)
								.getNowPlayingService().setPlanCheckEnabled(true);
					}
					ToastHelper
							.showToastOnMainThread("Unsubscribe request sent successfully");
				}
				break;

			case 1101: // value pack activation response
				vecEvData = (Vector<Object>) objEvData;
				if (objEvData != null) {

					result = Integer.parseInt((String) vecEvData.get(0));
					if (result == 0) {
						Activity activity = fragment.getActivity();
						if (activity != null) {
							// The toast goes to the UI thread through PlanRunnable; if the
							// fragment has no activity, nothing is shown.
							activity.runOnUiThread(new PlanRunnable(
									SubscriptionPlanAdapter.this));
						}
					}
				}
				break;

		}
		return 2;
	}

	// Currently does nothing with the active plan information.
	private void markSelectedPlan(boolean hasActivePlan, int category) {
	}

}
