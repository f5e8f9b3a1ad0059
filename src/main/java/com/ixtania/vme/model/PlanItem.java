package com.ixtania.vme.model;

/**
 * A plan offered by get_all_plan.php / get_plan_list_change.php (plan_to_display, plan_to_upsell_*);
 * also used as a group header (id -1) in the subscription lists.
 */
public class PlanItem {

	private long planId;
	private String planName;
	private int price;
	private int duration;
	private String message;
	private String show;
	private long elvetoId;
	private String planType;
	private String apiUrl;
	private String networkType;
	private String updatePlan;
	private int disableClick;
	private String planNewType;

	public PlanItem(long planId, String planName, int price, int duration,
			String message, String show, long elvetoId, String planType,
			String apiUrl, String networkType, String updatePlan,
			int disableClick, String planNewType) {
		this.planId = planId;
		this.planName = planName;
		this.price = price;
		this.duration = duration;
		this.message = message;
		this.show = show;
		this.elvetoId = elvetoId;
		this.planType = planType;
		this.apiUrl = apiUrl;
		this.networkType = networkType;
		this.updatePlan = updatePlan;
		this.disableClick = disableClick;
		this.planNewType = planNewType;
	}

	public long getPlanId() {
		return planId;
	}

	public String getPlanName() {
		return planName;
	}

	public int getPrice() {
		return price;
	}

	public int getDurationDays() {
		return duration;
	}

	public String getMessage() {
		return message;
	}

	/** "S" when the plan is to be shown. */
	public String getShow() {
		return show;
	}

	/** "S" subscription, "V" value pack, "A" a-la-carte. */
	public String getPlanType() {
		return planType;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	/** "D" mobile data, "W" wifi. */
	public String getNetworkType() {
		return networkType;
	}

	/** Empty for offered plans; the renewal date when built from a ContentSubscription. */
	public String getValidityDate() {
		return updatePlan;
	}

	/** 1 when the plan row takes no taps. */
	public int getDisableClick() {
		return disableClick;
	}

	/** plan_new_type: "SX" exclusive offer, "SO" offer. */
	public String getPlanCode() {
		return planNewType;
	}
}
