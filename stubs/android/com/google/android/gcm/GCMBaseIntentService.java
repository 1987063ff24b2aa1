// Stand-in for the GCM client library's GCMBaseIntentService: it keeps the registration id that a
// REGISTRATION intent brings and hands registrations and messages to the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	/** The sender ids to register with; the no-argument constructor gives none. */
	protected String[] getSenderIds(Context context) {
		throw new IllegalStateException("sender id not set on constructor");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (GCMBroadcastReceiver.ACTION_REGISTRATION.equals(intent.getAction())) {
			String regId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (error != null) {
				onError(context, error);
			} else {
				String old = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, old);
			}
		} else if (GCMBroadcastReceiver.ACTION_RECEIVE.equals(intent.getAction())) {
			// Deleted-messages notices are dropped, whereas the library passes them to
			// onDeletedMessages.
			if (!"deleted_messages".equals(intent.getStringExtra("message_type"))) {
				onMessage(context, intent);
			}
		}
	}
}
