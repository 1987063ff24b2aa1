/*
 * Abstract checked exception for the SDK; each subclass must turn itself into a CPAErrorResult
 * code and message pair through toErrorResult.
 */
package com.nhn.mgc.cpa.common.exception;

import com.nhn.mgc.cpa.common.result.CPAErrorResult;

public abstract class CPAException extends Exception {

	private static final long serialVersionUID = 8424339883945232723L;

	public CPAException() {
		super();
	}

	public CPAException(String detailMessage) {
		super(detailMessage);
	}

	public CPAException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	public abstract CPAErrorResult toErrorResult();
	
}
