/* STAND-IN for Amazon's in-app purchasing SDK (see PurchasingService). */
package com.amazon.device.iap.model;

public class PurchaseResponse {

    public enum RequestStatus {
        SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED
    }

    private final RequestStatus status;

    public PurchaseResponse(RequestStatus status) {
        this.status = status;
    }

    public RequestStatus getRequestStatus() {
        return status;
    }

    /** Only a SUCCESSFUL purchase has a receipt, and the stand-in never gives one. */
    public Receipt getReceipt() {
        return null;
    }
}
