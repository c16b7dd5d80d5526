package com.rentatec.navigator_select.http.chromium;

import java.io.Serializable;

/**
 * One product (licensed feature) of the feature list the content server delivers
 * (feature_list.xml): its key, activation state and expiry date.
 */
public class ChromiumProductInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String activationState;
    private String expirationDate;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getActivationState() {
        return activationState;
    }

    public void setActivationState(String activationState) {
        this.activationState = activationState;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }
}
