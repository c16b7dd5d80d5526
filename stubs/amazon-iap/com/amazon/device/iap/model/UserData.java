/* STAND-IN for Amazon's in-app purchasing SDK (see PurchasingService): the store's user. */
package com.amazon.device.iap.model;

public class UserData {

    private final String userId;

    public UserData(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
