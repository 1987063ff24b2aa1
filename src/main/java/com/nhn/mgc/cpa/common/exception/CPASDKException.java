/*
 * Checked exception that carries a CPASDKErrorType and reports it as a CPAErrorResult built from
 * that type's code and description.
 */
package com.nhn.mgc.cpa.common.exception;

import com.nhn.mgc.cpa.CPASDKErrorType;
import com.nhn.mgc.cpa.common.result.CPAErrorResult;

public class CPASDKException extends CPAException {

	private static final long serialVersionUID = 754221671371532120L;

	private CPASDKErrorType cpaSDKErrorType;

	public CPASDKException(CPASDKErrorType cpaSDKErrorType) {
		super();
		this.cpaSDKErrorType = cpaSDKErrorType;
	}

	public CPASDKException(CPASDKErrorType cpaSDKErrorType, String detailMessage) {
		super(detailMessage);
		this.cpaSDKErrorType = cpaSDKErrorType;
	}

	public CPASDKException(CPASDKErrorType cpaSDKErrorType, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.cpaSDKErrorType = cpaSDKErrorType;
	}
	
	@Override
	public CPAErrorResult toErrorResult() {
		// The detail message and cause given to a constructor do not reach the result, and a null
		// error type makes this call throw NullPointerException.
		return CPAErrorResult.newInstance(cpaSDKErrorType.getCode(), cpaSDKErrorType.getDesc());		
	}
	
}
