/*
 * Handles an incoming Google+ deep link: it reads the link id from the launching intent, starts
 * the activity the link names when that is allowed, and always finishes itself so it never stays
 * in the back stack.
 */
package com.galtevel.auth.googleplus;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.galtevel.core.common.CLog;
import com.google.android.gms.plus.PlusShare;

public class ParseDeepLinkActivity extends Activity
{	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        CLog.e("ParseDeepLinkActivity", "ParseDeepLinkActivity");
        
        // A null intent means no target qualified, and the activity just closes.
        Intent intent = processDeepLinkId(PlusShare.getDeepLinkId(getIntent()));
        
        if (intent != null)
            startActivity(intent);
        
        finish();
    }
 
    /**
     * Returns null for a null id, and unless the id contains "post" and its "main" query parameter
     * names an exported activity of this package.
     */
    private Intent processDeepLinkId(String deepLinkId)
    {
        if (deepLinkId == null) return null;
    	CLog.e("processDeepLinkId", deepLinkId);
    	
        Intent theIntent = null;
        Uri uri = Uri.parse(deepLinkId);
                
        String className = uri.getQueryParameter("main");
                
        // For example, the id "/post?main=X" gives className "X", which opens only if X is an
        // exported activity of this package.
        if (deepLinkId.contains("post") && className != null && isExportedActivity(className))
        {
        	try
        	{
				theIntent = new Intent().setClass(getApplicationContext(), Class.forName(className));
				// CLEAR_TOP with SINGLE_TOP reuses a running instance of the target through
				// onNewIntent and removes the activities above it, rather than stacking a new
				// copy.
				theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
        	catch (ClassNotFoundException e)
			{
				// The intent stays null, so nothing is started.
				e.printStackTrace();
			}
        }
        
        return theIntent;
    }

    private boolean isExportedActivity(String className)
    {
        try
        {
            // The component is looked up in this package only, so a class name from another app is
            // not found and is rejected.
            ActivityInfo info = getPackageManager().getActivityInfo(new ComponentName(getPackageName(), className), 0);
            return info.exported;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
 
}
