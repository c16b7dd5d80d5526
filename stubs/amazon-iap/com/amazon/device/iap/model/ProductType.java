/* STAND-IN for Amazon's in-app purchasing SDK (see PurchasingService). */
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE, ENTITLED, SUBSCRIPTION
}
