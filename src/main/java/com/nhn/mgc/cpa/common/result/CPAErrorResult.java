/*
 * Code and message pair with no setters, created only through newInstance, which CPAException
 * subclasses return from toErrorResult.
 */
package com.nhn.mgc.cpa.common.result;

public class CPAErrorResult {
	private String code;
	private String message;
	
	private CPAErrorResult(String code, String message) {
		this.code = code;
		this.message = message;
	}
	
	public static CPAErrorResult newInstance(String code, String message) {
		return new CPAErrorResult(code, message);
	}

	public String getCode() {
		return code;
	}
	
	public String getMessage() {
		return message;
	}
}
