/*
 * Holds one subscribed plan as values fixed by the constructor, plus an expiry flag and expiry
 * message that only the two setters fill in afterwards. Several getters return a field under
 * another name: getDurationDays returns duration and getPlanCode returns planNewType.
 */
package com.ixtania.vme.model;

/**
 * A plan the user is subscribed to (get_all_plan.php subscription_check).
 */
public class ContentSubscription {

	private long planId;
	private long msisdn;
	private int downloadBalance;
	private int subscriptionStatus;
	private String renewalDate;
	private String planType;
	private String planName;
	private String message;
	private int price;
	private String streamAllowed;
	private String downloadAllowed;
	private String networkType;
	private int disableClick;
	private String planNewType;
	private int duration;
	/**
	 * Stays false unless setLimitedPlanExpire is called, so isExpired reports false for a plan
	 * built from the constructor alone.
	 */
	private boolean limitedPlanExpire;
	/**
	 * Null until setLimitedPlanExpireMsg is called; getExpiryMessage returns it as given.
	 */
	private String limitedPlanExpireMsg;

	public ContentSubscription(long planId, long msisdn, int downloadBalance,
			int subscriptionStatus, String renewalDate, String planType,
			String planName, String message, int price, String streamAllowed,
			String downloadAllowed, String networkType, int disableClick,
			String planNewType, int duration) {
		this.planId = planId;
		this.msisdn = msisdn;
		this.downloadBalance = downloadBalance;
		this.subscriptionStatus = subscriptionStatus;
		// The renewal date is kept as the raw string passed in, with no parsing, and
		// getRenewalDate returns it unchanged.
		this.renewalDate = renewalDate;
		this.planType = planType;
		this.planName = planName;
		this.message = message;
		this.price = price;
		this.streamAllowed = streamAllowed;
		this.downloadAllowed = downloadAllowed;
		this.networkType = networkType;
		this.disableClick = disableClick;
		this.planNewType = planNewType;
		this.duration = duration;
	}

	public void setLimitedPlanExpire(boolean limitedPlanExpire) {
		this.limitedPlanExpire = limitedPlanExpire;
	}

	public void setLimitedPlanExpireMsg(String limitedPlanExpireMsg) {
		this.limitedPlanExpireMsg = limitedPlanExpireMsg;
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

	/** "S" subscription, "V" value pack, "A" a-la-carte. */
	public String getPlanType() {
		return planType;
	}

	/** "D" mobile data, "W" wifi. */
	public String getNetworkType() {
		return networkType;
	}

	public String getRenewalDate() {
		return renewalDate;
	}

	/**
	 * Returns the flag as the raw int it was given, with no mapping to a boolean.
	 */
	public int getDisableClick() {
		return disableClick;
	}

	/** plan_new_type: "SX" exclusive offer, "SO" offer. */
	public String getPlanCode() {
		return planNewType;
	}

	public boolean isExpired() {
		return limitedPlanExpire;
	}

	public String getExpiryMessage() {
		return limitedPlanExpireMsg;
	}
}
