/*
 * Receives the result of a product-info request as one string.
 */
package com.galtevel.pay;

@SuppressWarnings("unused")
public interface IProductCallback {

    /**
     * @param result Result
     */
    void onResponse(String result);
}
