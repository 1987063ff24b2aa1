package com.nhn.mgc.cpa;

/**
 * Errors raised by the CPA SDK itself, as opposed to the server's CPAResultTypeCode.
 */
public enum CPASDKErrorType {

    /**
     * These codes start with S, which keeps SDK errors apart from the server's result codes.
     */
    INVALID_PARAMETERS("S001", "SDK 호출 파라미터가 유효하지 않습니다"),
    SDK_PROCESSING_ERROR("S002", "SDK 처리 중 오류가 발생했습니다");

    private String code;
    private String desc;

    private CPASDKErrorType(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return this.code;
    }

    public String getDesc() {
        return this.desc;
    }
}
