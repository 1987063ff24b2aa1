/*
 * Checked exception that holds a CPAResultTypeCode and converts it to a CPAErrorResult, following
 * the same pattern as CPASDKException but reading the code's getDescription.
 */
package com.nhn.mgc.cpa.common.exception;

import com.nhn.mgc.cpa.CPAResultTypeCode;
import com.nhn.mgc.cpa.common.result.CPAErrorResult;

public class CPAWebViewException extends CPAException {
	
	
	private static final long serialVersionUID = 754221671371532120L;

	private CPAResultTypeCode cpaResultTypeCode;
	
	public CPAWebViewException(CPAResultTypeCode cpaResultTypeCode) {
		super();
		this.cpaResultTypeCode = cpaResultTypeCode;
	}

	public CPAWebViewException(CPAResultTypeCode cpaResultTypeCode, String detailMessage) {
		super(detailMessage);
		this.cpaResultTypeCode = cpaResultTypeCode;
	}

	public CPAWebViewException(CPAResultTypeCode cpaResultTypeCode, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.cpaResultTypeCode = cpaResultTypeCode;
	}


	@Override
	public CPAErrorResult toErrorResult() {
		// Only the stored result code feeds the error result, so the detail message and cause stay
		// on the exception alone; a null code throws NullPointerException here.
		return CPAErrorResult.newInstance(cpaResultTypeCode.getCode(), cpaResultTypeCode.getDescription());		
	}

}
