package com.galtevel.pay;

@SuppressWarnings("unused")
public interface IPayInterface {

    /**
     * Results are passed straight to the game's IPayCallback by GaltevelPay.pay.
     */
    interface PayCallback {
        /**
         * @param orderId      OrderId
         * @param receipt      Receipt
         * @param optionResult OptionResult
         */
        void onSuccess(String orderId, String receipt, String optionResult);

        /**
         * @param errorCode       ErrorCode
         * @param errorDetailCode ErrorCode of Market Sdk
         * @param errorMsg        ErrorMessage
         */
        void onFailed(int errorCode, String errorDetailCode, String errorMsg);
    }

    /**
     * initialize
     *
     * @param payMarketId MarketId
     * @param appCode     AppCode
     * @param isTestPay   IsTestPay
     */
    void initialize(int payMarketId, String appCode, String apiPublicKey, boolean isTestPay);


    /**
     * GaltevelPay calls this on the UI thread, with productInfo and option turned from null into
     * empty strings.
     */
    void pay(String productId, int productType, String productInfo, String option, PayCallback callback);

    void requestProductInfos(String[] mProductList, IProductCallback productCallback);
}
