/*
 * Holds one product's state from two sources: applyDetails copies display data and type, and
 * applyPurchase copies a purchase's fields, while PurchaseManager sets verification. The type
 * string drives the subscription flag and the state drives purchased. purchaseTime together with
 * period gives the expiry that isExpired checks.
 */
package com.quavotro.lib.purchase;

import android.text.TextUtils;

import com.a.a.a.a.m;
import com.a.a.a.a.o;

import java.util.Calendar;

/**
 * In-app product or subscription with its details, purchase and verification state.
 */
public class Subscription {
    protected boolean subscription;
    protected boolean purchased;
    protected String productId;
    protected String displayName;
    protected String title;
    protected String type;
    protected String price;
    /**
     * -1 means no period; the two-argument constructor marks any other value as a subscription,
     * and isExpired treats 0 as one month and every other value as twelve.
     */
    protected int period = -1;
    private String orderId;
    private String developerPayload;
    private long purchaseTime;
    /**
     * -1 until a purchase is applied; only 0 sets purchased and satisfies isProductOwned.
     */
    private int state = -1;
    private String receipt;
    private String signature;
    private String data;
    private String extraData;
    /**
     * 0 is unverified for isVerified; PurchaseManager writes 1 with a push key and 2 after the
     * server confirms.
     */
    private int verification = 0;
    private boolean enabled = true;
    private boolean pending;

    public Subscription(String productId) {
        this.productId = productId;
    }

    public Subscription(String productId, int packId) {
        this.productId = productId;
        this.period = packId;
        if (this.period != -1) {
            setType("subs");
        }
    }

    public void applyPurchase(m purchase) {
        // The id and type are overwritten too, so a purchase can switch the subscription flag.
        setProductId(purchase.d());
        setType(purchase.a());
        setReceipt(purchase.g());
        setOrderId(purchase.b());
        setData(purchase.i());
        setDeveloperPayload(purchase.c());
        setPurchaseTime(purchase.f());
        setState(purchase.e());
        setSignature(purchase.j());
        setExtraData(purchase.h());
    }

    public void applyDetails(o details) {
        setDisplayName(details.d());
        setTitle(details.e());
        setType(details.b());
        setPrice(details.c());
    }

    private static String stripSuffix(String itemName) {
        // Keeps the text before the first '(', e.g. "Pro (App)" becomes "Pro " with its trailing
        // space, and "(App)" becomes ""; null, empty or names without '(' are returned unchanged.
        if (!TextUtils.isEmpty(itemName)) {
            String[] parts = itemName.split("\\(");
            if (parts.length > 1) {
                return parts[0];
            }
        }
        return itemName;
	}

	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = stripSuffix(displayName);
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
        // A null or empty type leaves the subscription flag as it was.
        if (!TextUtils.isEmpty(this.type)) {
            this.subscription = this.type.equals("subs");
        }
	}

	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}

	public boolean isPurchased() {
		return purchased;
	}

    public boolean isSubscription() {
        return subscription;
    }

    public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getPeriod() {
		return period;
	}

	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public int getState() {
		return state;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getSignature() {
		return signature;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}

	public boolean isVerified() {
		return verification != 0;
	}

	public int getVerification() {
		return verification;
	}

	public void setVerification(int verification) {
		this.verification = verification;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

    public boolean isExpired() {
        // Non-subscriptions never expire. For a subscription, period 0 adds one month and any
        // other period, including -1, adds twelve; e.g. a purchase on 31 January with period 0
        // expires after the last day of February, since Calendar.add clamps the day.
        boolean expired = isSubscription() && System.currentTimeMillis() > addMonths(purchaseTime, period == 0 ? 1 : 12);
        return expired;
    }

    private static long addMonths(long time, int months) {
        // Uses the default time zone and locale for the month arithmetic.
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(time);
        now.add(Calendar.MONTH, months);
        return now.getTimeInMillis();
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setState(int state) {
        this.state = state;
        // purchased is derived here so it stays in step with state.
        this.purchased = state == 0;
    }
}
