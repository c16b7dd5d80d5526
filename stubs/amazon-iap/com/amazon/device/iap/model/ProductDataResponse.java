/* STAND-IN for Amazon's in-app purchasing SDK (see PurchasingService): never sent. */
package com.amazon.device.iap.model;

public class ProductDataResponse {
}
