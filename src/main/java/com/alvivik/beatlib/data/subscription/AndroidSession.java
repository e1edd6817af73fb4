/*
 * Carries the subscription check as a Jackson bean. The no-argument constructor and the getter and
 * setter pairs let it be written as a request body and read back, and unknown properties are
 * skipped.
 */
package com.alvivik.beatlib.data.subscription;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A subscription check posted to the server: who asks, for which product and purchase, and whether
 * it is paid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AndroidSession {

    /**
     * Reads 0 until set, as an int field defaults.
     */
    private int userId;
    private String packageName;
    private String subscriptionId;
    private String purchaseToken;
    /**
     * Exposed through isPaid, so Jackson names the property "paid"; it is false until set.
     */
    private boolean paid;

    public AndroidSession() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }
}
