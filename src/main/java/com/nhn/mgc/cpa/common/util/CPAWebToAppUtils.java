/*
 * Builds web URLs from the configured web host and recognises web-to-app links.
 */
package com.nhn.mgc.cpa.common.util;

import android.net.Uri;
import android.text.TextUtils;

import com.nhn.mgc.cpa.common.config.CPAConfig;

public class CPAWebToAppUtils {
    private static final String WEB_TO_APP_SCHEME = "mgcweb2app";

    public static String getUrl(String pathAndQuery) {
        CPAConfig config = CPAConfig.getInstance();

        String host = config.getWebHost();

        return new StringBuilder(String.valueOf(host)).append(pathAndQuery).toString();
    }

    public static boolean isWebToAppUrlScheme(String url) {
        Uri uri = Uri.parse(url);
        // The comparison is case-sensitive, and a URL without a scheme yields false.
        return TextUtils.equals(WEB_TO_APP_SCHEME, uri.getScheme());
    }

}
