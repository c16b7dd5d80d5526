/* STAND-IN for Amazon's in-app purchasing SDK (see PurchasingService): the user's receipts. */
package com.amazon.device.iap.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Always gives an empty receipt list and no further pages, whatever the status, unlike Amazon's
 * SDK.
 */
public class PurchaseUpdatesResponse {

    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestStatus status;
    private final UserData userData;

    public PurchaseUpdatesResponse(RequestStatus status, UserData userData) {
        this.status = status;
        this.userData = userData;
    }

    public RequestStatus getRequestStatus() {
        return status;
    }

    public UserData getUserData() {
        return userData;
    }

    public List<Receipt> getReceipts() {
        return new ArrayList<Receipt>();
    }

    public boolean hasMore() {
        return false;
    }
}
