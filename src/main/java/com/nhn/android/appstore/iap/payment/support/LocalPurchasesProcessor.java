/*
 * Tracks local purchase records keyed by payment sequence and stored as JSON text through the
 * repository singleton. saveNewPurchase adds a sequence as READY and then trims the store to the
 * 20 highest keys. updateStatus or savePurchaseWhenCompleted later rewrite that record. "Latest"
 * and "oldest" come from the repository's TreeMap, so they follow the string order of the sequence
 * keys, not the time of insertion.
 */
package com.nhn.android.appstore.iap.payment.support;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class LocalPurchasesProcessor {
	
	private static final String TAG = "NIAP";
	
	/**
	 * Upper bound enforced by resizeOrderedPurchases after each new save; any entries past it are
	 * removed starting from the lowest key.
	 */
	private static final int MAX_SAVING_STACK_SIZE = 20;
	
	private Context context;
	
	public LocalPurchasesProcessor(Context context) {
		this.context = context;
	}
	
	/**
	 * Deletes the record with the highest key unless its status is COMPLETE, in which case that
	 * record is left in place and nothing else is tried.
	 */
	public void cancelLatestPurchase() {
		TreeMap<String, String> orderedPurchases = LocalSharedPreferencesRepository.getInstance().selectAllOrdered(context);
		
		// pollLastEntry returns null on an empty store, and then there is nothing to cancel.
		Map.Entry<String, String> latestPurchaseEntry = orderedPurchases.pollLastEntry();
		if (latestPurchaseEntry == null) return;
		String latestKey = latestPurchaseEntry.getKey();
		String latestValue = latestPurchaseEntry.getValue();
		
		Log.d(TAG, "[LocalPurchasesProcessor] latest payment sequence : " + latestKey);
		
		StoredLocalPurchase existed = StoredLocalPurchase.newInstanceFromJson(latestValue);
		if(existed.getStatus() == PurchaseStatus.COMPLETE) {
			Log.w(TAG,"[LocalPurchasesProcessor] status was already completed. skip cancel process..");
			return;
		}
		
		Log.d(TAG, "[LocalPurchasesProcessor] cancelLatestPurchase result : " + LocalSharedPreferencesRepository.getInstance().delete(context, latestKey));
	}
	
	/**
	 * Each call returns a newly built map, so changing it does not change storage.
	 */
	public Map<String, String> getAllPurchases() {
		return LocalSharedPreferencesRepository.getInstance().selectAllOrdered(context);
	}
	
	/**
	 * The repository returns "" for a missing key, so absence is detected with isEmpty and
	 * reported as null.
	 */
	public StoredLocalPurchase getPurchase(String paymentSeq) {
		String item = LocalSharedPreferencesRepository.getInstance().select(context, paymentSeq);
		if(TextUtils.isEmpty(item)) {
			Log.w(TAG, "[LocalPurchasesProcessor] payment sequence is not exists : " + paymentSeq);
			return null;
		}
		
		return StoredLocalPurchase.newInstanceFromJson(item);
	}
	
	public void removePurchase(String paymentSequence) {
		Log.d(TAG, "[LocalPurchasesProcessor] remove purchase : " + paymentSequence);
		Log.d(TAG, "[LocalPurchasesProcessor] removePurchase result : " + LocalSharedPreferencesRepository.getInstance().delete(context, paymentSequence) );
	}
	
	/**
	 * Example: with 23 stored keys, needRemoveCount is 3 and the three lowest keys are deleted,
	 * leaving 20. pollFirstEntry also shrinks the local map, so the last log shows 20.
	 */
	private void resizeOrderedPurchases() {
		TreeMap<String, String> orderedPurchases = LocalSharedPreferencesRepository.getInstance().selectAllOrdered(context);
		Log.d(TAG, "[LocalPurchasesProcessor] current size : " + orderedPurchases.size());
		if(orderedPurchases.size() <= MAX_SAVING_STACK_SIZE) {
			return;
		}
		
		Log.d(TAG, "[LocalPurchasesProcessor] do resizing!! original size : " + orderedPurchases.size());
		
		int needRemoveCount = orderedPurchases.size() - MAX_SAVING_STACK_SIZE;
		for(int i=0;i<needRemoveCount;i++) {
			Map.Entry<String, String> oldPurchaseEntry = orderedPurchases.pollFirstEntry();
			String oldKey = oldPurchaseEntry.getKey();
			removePurchase(oldKey);
		}
		
		Log.d(TAG, "[LocalPurchasesProcessor] after resized : " + orderedPurchases.size());
	}
	
	/**
	 * Empty or already stored sequences are rejected, so an existing record is never reset to
	 * READY. Trimming runs after the insert, so a new key that sorts lowest among 21 is itself
	 * removed.
	 */
	public void saveNewPurchase(String paymentSequence) {
		Log.d(TAG, "[LocalPurchasesProcessor] save new payment sequence : " + paymentSequence);
		
		if(TextUtils.isEmpty(paymentSequence)) {
			Log.e(TAG, "[LocalPurchasesProcessor] save new purchase has error occured! empty payment seq : " + paymentSequence);
			return;
		}
		
		String key = paymentSequence;
		String item = LocalSharedPreferencesRepository.getInstance().select(context, key);
		if(!TextUtils.isEmpty(item)) {
			Log.w(TAG, "[LocalPurchasesProcessor] it has already got payment sequence! sequence : " + paymentSequence);
			return;
		}
		
		StoredLocalPurchase data = StoredLocalPurchase.newInstanceWithStatus(PurchaseStatus.READY);
		savePurchasedValue(key, data);
		
		resizeOrderedPurchases();
	}
	
	/**
	 * The commit result is only logged; callers are not told about a failed write.
	 */
	private void savePurchasedValue(String key, StoredLocalPurchase data) {
		String value = data.toJsonText();
		Log.d(TAG, "[LocalPurchasesProcessor] saving data : " + value);
		
		boolean result = LocalSharedPreferencesRepository.getInstance().insert(context, key, value);
		Log.d(TAG, "[LocalPurchasesProcessor] saving result : " + result);
	}
	
	/**
	 * Works only on a record created earlier by saveNewPurchase; an unknown key is logged and
	 * ignored rather than created.
	 */
	public void savePurchaseWhenCompleted(String key, String purchaseResult, String signature) {
		Log.d(TAG, "[LocalPurchasesProcessor] mark completed : " + key + ", purchaseResult : " + purchaseResult);
		
		StoredLocalPurchase data = getPurchase(key);
		
		if(data == null) {
			Log.w(TAG, "[LocalPurchasesProcessor] payment sequence is not exists, updating purchase result is failed : " + key);
			return;
		}
		
		data.setStatus(PurchaseStatus.COMPLETE);
		data.setPurchaseResult(purchaseResult);
		data.setSignature(signature);
		
		savePurchasedValue(key, data);
	}
	
	/**
	 * Like savePurchaseWhenCompleted, it never creates a record; result and signature are kept as
	 * they were.
	 */
	public void updateStatus(String key, PurchaseStatus status) {
		Log.d(TAG, "[LocalPurchasesProcessor] update status for payment sequence : " + key + ", status : " + status.name());
		
		StoredLocalPurchase data = getPurchase(key);
		
		if(data == null) {
			Log.w(TAG, "[LocalPurchasesProcessor] payment sequence is not exists, updating status is failed : " + key);
			return;
		}
		
		data.setStatus(status);
		
		savePurchasedValue(key, data);
	}

}
