// Stand-in for Google+ PlusShare: the deep-link id that a Google+ post carries in its intent.
package com.google.android.gms.plus;

import android.content.Intent;

public final class PlusShare {
	public static String getDeepLinkId(Intent intent) {
		return intent.getData() == null ? null : intent.getData().getQueryParameter("deep_link_id");
	}
}
