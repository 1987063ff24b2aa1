// Stand-in for Google Play services' GoogleAuthUtil: the stand-in caches no tokens, so there is
// nothing to invalidate.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {
	public static void invalidateToken(Context context, String token) {
	}
}
