/*
 * STAND-IN (see BillingHelper): the result of a billing request, a response code (0 = OK) and a
 * message.
 */
package com.android.vending.billing.util;

public class PurchaseData {

    private final int response;
    private final String message;

    public PurchaseData(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "PurchaseData: " + message + " (response " + response + ")";
    }
}
