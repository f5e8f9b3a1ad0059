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
	private boolean limitedPlanExpire;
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
}
