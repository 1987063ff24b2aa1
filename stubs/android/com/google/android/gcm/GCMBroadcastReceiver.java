// Stand-in for the GCM client library's GCMBroadcastReceiver: it hands GCM intents to the app's GCM
// service, the service of this package whose intent filter takes the intent's action, or else, as
// the stock receiver does, <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	@Override
	public final void onReceive(Context context, Intent intent) {
		// No wake lock is taken here, unlike in the library.
		Intent service = new Intent(intent.getAction()).putExtras(intent).setPackage(context.getPackageName());
		ResolveInfo declared = context.getPackageManager().resolveService(service, 0);
		String className = declared != null ? declared.serviceInfo.name : context.getPackageName() + ".GCMIntentService";
		context.startService(service.setComponent(new ComponentName(context.getPackageName(), className)));
		setResult(android.app.Activity.RESULT_OK, null, null);
	}
}
