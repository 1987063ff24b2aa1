// Stand-in for Amazon In-App Purchasing v2's PurchaseUpdatesResponse (the project asks for none).
package com.amazon.device.iap.model;

public final class PurchaseUpdatesResponse {
}
