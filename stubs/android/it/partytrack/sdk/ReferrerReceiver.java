// Stand-in for PartyTrack's ReferrerReceiver (install-referrer tracking, not served): keeps the
// referrer of an INSTALL_REFERRER broadcast and ignores other broadcasts.
package it.partytrack.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
			context.getSharedPreferences("partytrack", Context.MODE_PRIVATE).edit()
					.putString("referrer", intent.getStringExtra("referrer")).commit();
		}
	}
}
