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
}
