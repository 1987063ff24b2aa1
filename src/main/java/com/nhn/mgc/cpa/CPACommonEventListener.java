/*
 * Callbacks that end a CPA flow: result data on success, an error result, or a cancel.
 */
package com.nhn.mgc.cpa;

import android.os.Bundle;

import com.nhn.mgc.cpa.common.result.CPAErrorResult;

/**
 * Outcome of a CPA flow.
 */
public interface CPACommonEventListener {
	public void onSuccess(Bundle resultData);

	public void onError(CPAErrorResult result);

	public void onCancel();
}
