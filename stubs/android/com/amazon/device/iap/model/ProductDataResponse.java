// Stand-in for Amazon In-App Purchasing v2's ProductDataResponse (the project asks for none).
package com.amazon.device.iap.model;

public final class ProductDataResponse {
}
