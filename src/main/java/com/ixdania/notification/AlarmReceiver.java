/*
 * Static helpers called from Unity, plus a broadcast receiver that shows local notifications. Many
 * helpers take UnityPlayer.currentActivity, query the platform (Play billing, signing
 * certificates, telephony, network interfaces, CPU info, storage paths, SDK level, system UI) and
 * reply through UnitySendMessage to the AndroidManager GameObject with a string. startAlarm
 * schedules a broadcast back to this class carrying name, title and label extras; onReceive first
 * hands the intent to the partytrack referrer receiver, then turns those extras into a
 * notification that opens the Unity activity. initINAPP must have bound and connected before
 * getSkuDetails runs, because mService is set only in onServiceConnected.
 */
package com.ixdania.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.unity3d.player.UnityPlayer;

import it.partytrack.sdk.ReferrerReceiver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver
{
    /**
     * Rebuilds the component and request code that startAlarm used; PendingIntent matching ignores
     * extras, so name, title and label need not be repeated to find the alarm.
     */
    public static void CancelAlarm(int id)
    {
    	Activity context = UnityPlayer.currentActivity;
        
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AlarmReceiver.class);
        
        PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, 0);
        
        if(pi != null)
        {
        	// Removing it from AlarmManager stops the scheduled fire; pi.cancel then voids the
        	// PendingIntent itself.
        	am.cancel(pi);
        	
        	pi.cancel();
        }
    }
   
    /**
     * This setter and the tracking helpers below forward Unity strings to the AppsFlyer singleton.
     */
    public static void setAppId(String msg){
    	AppsFlyerLib.getInstance().setAppId(msg);
    }
    
    public static void StartTracking(String msg){
    	Activity activity = UnityPlayer.currentActivity;
    	
    	// msg is passed as the second startTracking argument, which AppsFlyer takes as its dev
    	// key, and the Application rather than the activity is the context.
    	AppsFlyerLib.getInstance().startTracking(activity.getApplication(), msg);
    }
    
    public static void trackEvent_TUTORIAL(String msg){
    	Activity activity = UnityPlayer.currentActivity;
    	
    	Map<String, Object> eventValue = new HashMap<String, Object>();
       // The success flag goes as the string TRUE, not a boolean, and msg becomes the content id
       // of the tutorial event.
       eventValue.put("af_success", "TRUE");
       eventValue.put("af_content_id", msg);
       AppsFlyerLib.getInstance().trackEvent(activity, "af_tutorial_completion", eventValue);
    }
    
    public static void trackEvent_LV(String msg){
    	Activity activity = UnityPlayer.currentActivity;
    	
    	Map<String, Object> eventValue = new HashMap<String, Object>();
	    // The level travels as the raw Unity string.
	    eventValue.put("af_level", msg);
	    AppsFlyerLib.getInstance().trackEvent(activity, "af_level_achieved", eventValue);
    }
    
    public static void trackEvent_PURCHASE(String name, String currency, String value){
    	
    	Activity activity = UnityPlayer.currentActivity;
    	
    	Map<String, Object> eventValue = new HashMap<String, Object>();
    	eventValue.put("af_content_id", name ); 
    	eventValue.put("af_currency",  currency); 
    	// Revenue stays the string received from Unity, e.g. "1.99", with no numeric parsing here.
    	eventValue.put("af_revenue", value);
    	AppsFlyerLib.getInstance().trackEvent(activity, "af_purchase", eventValue);
    }

    public static void initINAPP(int ver){
    	Log.d("Unity", "initINAPP 1");
    	Activity activity = UnityPlayer.currentActivity;
        // Setting the package on the bind intent targets the Play Store billing service; binding
        // completes asynchronously, so mService is still null when this method returns.
        Intent serviceIntent =  new Intent("com.android.vending.billing.InAppBillingService.BIND");
        Log.d("Unity", "initINAPP 2");
       serviceIntent.setPackage("com.android.vending");
       Log.d("Unity", "initINAPP 3");
    	activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    	Log.d("Unity", "initINAPP 4");
    }
    
    /**
     * Written only by the connection callbacks below: non-null from onServiceConnected until
     * onServiceDisconnected.
     */
    static IInAppBillingService mService;
     
   static ServiceConnection mServiceConn = new ServiceConnection() {
       @Override
       public void onServiceDisconnected(ComponentName name) {
       mService = null;
      Log.d("Unity", "onServiceDisconnected 22 = " + name);  
       }
       
       @Override
       public void onServiceConnected(ComponentName name, IBinder service) {
       // Wraps the binder in the AIDL proxy that getSkuDetails calls.
       mService = IInAppBillingService.Stub.asInterface(service);
       Log.d("Unity", "onServiceConnected 1" + name);
       }
     };

     /**
      * Queries one product id; reply code 0 means OK, and each DETAILS_LIST entry is a JSON string
      * whose productId, price, price_currency_code and price_amount_micros are sent to Unity
      * joined by @.
      */
     public static void getSkuDetails(String msg){
    	 Activity activity = UnityPlayer.currentActivity;
    	     ArrayList<String> skuList = new ArrayList<String> ();
    	     skuList.add(msg);
    	     Bundle querySkus = new Bundle();
    	     querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
    	     Bundle skuDetails = null;
    	    
    	     try {
				Log.d("Unity", "getPackageName = " +activity.getPackageName() );
				// Billing API version 3 with product type inapp.
				skuDetails = mService.getSkuDetails(3, activity.getPackageName(), "inapp", querySkus);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    	     	if(skuDetails.getInt("RESPONSE_CODE")==0){ 

    	     		  ArrayList<String> skuDetailsJsonList = skuDetails.getStringArrayList("DETAILS_LIST"); 
    	                   for (String thisResponse : skuDetailsJsonList) { 
    	                       JSONObject object = null;
								try {
									object = new JSONObject(thisResponse);
								} catch (JSONException e) {
									e.printStackTrace();
								} 
								try {
									     String sku = object.getString("productId");
	    	                           	String price = object.getString("price");
	    	                           	String currency = object.getString("price_currency_code");
	    	                           	// Micros are millionths of the currency unit: a price of
	    	                           	// 1.99 arrives as 1990000.
	    	                           	String price_micros = object.getString("price_amount_micros");
	    	                           	
	    	                           	Log.d("Unity", "price = " +sku + "@" + price + "@"+ currency + "@" + price_micros);
	    	                           	// Example payload: gem_pack@$1.99@USD@1990000, sent once
	    	                           	// per entry in the details list.
	    	                           	UnityPlayer.UnitySendMessage("AndroidManager", "getSkuDetails",sku + "@" + price +"@"+ currency + "@" + price_micros );
								} catch (JSONException e) {
									e.printStackTrace();
								} 
    	                  } 
    	     	}
     }

     /**
      * 인증을 위한 keyhash 발급
      * @param msg
      */
     public static void printKeyHash(String msg){
 		Activity activity = UnityPlayer.currentActivity;
 		// Stays null if any lookup or digest step throws, and null is then what gets passed to
 		// UnitySendMessage.
 		String keyhash = null;
 		try {
 			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
 			Log.e("Package Name=", activity.getApplicationContext().getPackageName());
 			// With several signing certificates each hash is logged, but only the last one
 			// computed is sent.
 			for (Signature signature : info.signatures) {
 				MessageDigest md = MessageDigest.getInstance("SHA");
 				md.update(signature.toByteArray());
 				// SHA is SHA-1, giving 20 bytes, which encode to 28 Base64 characters plus the
 				// trailing newline that Base64.DEFAULT adds.
 				keyhash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
 				Log.e("Key Hash=", keyhash);
 			}
 		} catch (PackageManager.NameNotFoundException e) {
 			Log.e("Name not found", e.toString());
 		}
 		catch (NoSuchAlgorithmException e) {
 			Log.e("No such an algorithm", e.toString());
 		} catch (Exception e) {
 			Log.e("Exception", e.toString());
 		}
 		
 		UnityPlayer.UnitySendMessage("AndroidManager", "printKeyHash", keyhash);
 	}
     
    /**
     * 통신사 코드와 서명 인증서 해시를 Unity로 전달
     * @param msg
     */
    public static void getMNC(String msg){
    	Activity activity = UnityPlayer.currentActivity;
    	// getNetworkOperator gives the three-digit MCC followed by the two- or three-digit MNC, or
    	// an empty string when no operator is registered.
    	String networkOperator = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
    	Log.d("Unity", "mnc" + networkOperator);
    	UnityPlayer.UnitySendMessage("AndroidManager", "ReadMNC", networkOperator);
    	PackageManager pm = activity.getPackageManager();
    	String packageName = activity.getPackageName();
    	try {
    		// Only the first signing certificate is hashed here, whereas printKeyHash walks all of
    		// them.
    		Signature signature = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0];
    		try {
    			MessageDigest md = MessageDigest.getInstance("SHA1");
    			md.update(signature.toByteArray());
    			// ReadCERT is sent only when both lookups succeed; on either exception Unity
    			// receives ReadMNC alone.
    			UnityPlayer.UnitySendMessage("AndroidManager", "ReadCERT", Base64.encodeToString(md.digest(), Base64.DEFAULT));
    		} catch (NoSuchAlgorithmException e) {
    			Log.e("Unity", "ReadCERT MessageDigest:" + e.toString());
    		}
    	} catch (PackageManager.NameNotFoundException e) {
    		Log.e("Unity", "ReadCERT getPackageInfo:" + e.toString());
    	}
    }
     
   	/**
   	 * IP 주소 체크
   	 * @param msg
   	 */
   	public static void getLocalIpAddress(String msg){
   	   	//unity에 보내줄 LocalIP 
   	   	String localIP = "N/A";
   	   	
   	   	try{
   			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
   			 
   			    NetworkInterface intf = en.nextElement();
   			    
   			    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
   			    	InetAddress inetAddress = enumIpAddr.nextElement();
   			    	
   			    	if (!inetAddress.isLoopbackAddress()) {
   			    		if(localIP.equals("N/A"))
   			    		{
   			    			localIP = inetAddress.getHostAddress();
   			    		}
   			    		else if(intf.getName().startsWith("eth"))
   			    		{
   			    			localIP = inetAddress.getHostAddress();
   			    		}
   			    	}
   			    }
   			}
   	   	}
   	   	catch (SocketException ex) {
   			// On SocketException the value found so far, or N/A, is still sent below.
   			Log.e("Unity", "getLocalIpAddress Exception:" + ex.toString());
   		}
   		
   		Log.d("Unity", "LocalIP" + localIP);
   		UnityPlayer.UnitySendMessage("AndroidManager", "ReadLocalIPAddress", localIP);
   	}
  
    /**
     * Unity에서 호출하는 CPU사양 체크 
     * @param ver
     */
     public static void readOSinfo(int ver){
		// CPU 버전 정보 확인하여 unity 로 전달 
    	 String deviceCPUInfo = "";
    	 
    	 try {

    	        // Reads /proc/cpuinfo by running cat in a child process and collecting its
    	        // standard output in 1024-byte chunks.
    	        String[] cmd ={"/system/bin/cat","/proc/cpuinfo"};
    	        ProcessBuilder bd = new ProcessBuilder(cmd);
    	        if(null == bd)
    	        	Log.d("Unity", "null == cmd");
    	        Process proc = bd.start();
    	        if(null == proc)
    	        	Log.d("Unity", "null == process");

    	        InputStream in = proc.getInputStream();
    	        
    	        if(null == in)
    	        	Log.d("Unity", "null == in");
    	        
    	        try {
    	            byte[] buffer = new byte[1024];
    	            int readBytes;
    	            while ((readBytes = in.read(buffer)) != -1) {
    	                deviceCPUInfo += new String(buffer, 0, readBytes);
    	            }
    	        } finally {
    	            // The finally block closes the stream and destroys the process even when a
    	            // read throws.
    	            in.close();
    	            proc.destroy();
    	        }
    	    } catch (IOException ex) {
    	        // After an IOException whatever was read so far, possibly nothing, is still
    	        // filtered and sent.
    	        ex.printStackTrace();
    	    }
    	 
    	// 다른 스트링 값과 비교하기 위해 널 문자를 제거한다.	 
    	 String filteredStr = "";
    	 for(char ch : deviceCPUInfo.toCharArray()) {
    		  if(ch != (char)0) {
    		    filteredStr += ch;
    		  }
    		}
    	
		UnityPlayer.UnitySendMessage("AndroidManager", "CheckAndroidInfo", filteredStr);
	}
   
	/**
	 * Unity 에서 호출하는 펑션인지 테스트용 펑션 
	 * @param ver
	 */
    public static void GetVer(int ver){
        	Log.d("Unity", "GetVerGetVerGetVerGetVer = " + Integer.toString(Build.VERSION.SDK_INT));
        	// The API level is sent as a decimal string, e.g. 19 on a KitKat device.
        	UnityPlayer.UnitySendMessage("AndroidManager", "AndroidVer", Integer.toString(Build.VERSION.SDK_INT));
    }
    
    /**
     * Both directory helpers ignore msg and send an absolute path: this one the app's internal
     * files directory, the next the external storage root.
     */
    public static void GetINDataDirection(String msg){
		UnityPlayer.UnitySendMessage("AndroidManager", "getINDataDirection",  UnityPlayer.currentActivity.getFilesDir().toString());
	}
	
    public static void GetOutDataDirection(String msg){
		UnityPlayer.UnitySendMessage("AndroidManager", "getOutDataDirection", Environment.getExternalStorageDirectory().toString());
	}

    /**
     * 몰입 모드로 시스템 UI(내비게이션 바, 상태 표시줄)를 숨긴다
     * @param ver
     */
    public static void toggleHideyBar(int ver){
    	Activity activity = UnityPlayer.currentActivity;
    	// Layout flags that let the content extend under the system bars.
    	activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    	// Flags accumulate by API level: on API 19 the value is LOW_PROFILE, HIDE_NAVIGATION,
    	// FULLSCREEN and IMMERSIVE_STICKY together, while on API 16 the last one is left out.
    	int newUiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    		newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    		newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    		newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    	activity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }
    
    /**
     * 단말정보 유효성 체크 
     */
  	public static void CheckRooting(){
	    
	    // Starts as rooted; only an exception from running su sets false, and only then are the
	    // file paths checked.
	    boolean isrooted = true;
	    
	    try 
	    {
	       // If exec succeeds an su binary was found and started; the process is destroyed at
	       // once.
	       Runtime.getRuntime().exec("su").destroy();
	    } 
	    catch (Exception e) 
	    {
	        isrooted = false;
	    }
        if (!isrooted) 
	    {
           File[] paths = createFiles( RootFilesPath );
           checkRootingFiles( paths );
        }
	}

	public static final String ROOT_PATH = Environment.getExternalStorageDirectory() + "";   
	public static final String ROOTING_PATH_1 = "/system/bin/su";
	public static final String ROOTING_PATH_2 = "/system/xbin/su";
	public static final String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
	public static final String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";

    /**
     * Each entry joins the external storage path with one of the four paths above.
     */
    public static String[] RootFilesPath = new String[] { ROOT_PATH + ROOTING_PATH_1,
    					ROOT_PATH + ROOTING_PATH_2,
    					ROOT_PATH + ROOTING_PATH_3,
    					ROOT_PATH + ROOTING_PATH_4};
    
    /**
     * Returns true as soon as one non-null entry exists as a regular file; null entries are
     * skipped, directories do not count since isFile is required, and an empty array gives false.
     */
    private static boolean checkRootingFiles(File... rootingFile)
	{
		boolean fileExists = false;
		for( File file : rootingFile )
		{
			if( file != null )
			{
				if( file.exists() && file.isFile() )
				{
					fileExists = true;
					break;
				}
				else
				{
					fileExists = false;
				}
			}
		}
		return fileExists;
	}
	
	private static File[] createFiles( String[] paths )
	{
		// One File per path in the same order; constructing a File does not touch the disk.
		File[] resultFiles = new File[paths.length];
		for( int i = 0; i < paths.length; i++ )
		{
			resultFiles[i] = new File( paths[i] );
		}
		return resultFiles;
	}
	
	/**
	 * Schedules a one-shot broadcast to this receiver sec seconds from now, carrying the
	 * notification texts as extras.
	 */
	public static void startAlarm(int id, String name, String title, String label, int sec)
    {
    	Log.i("Unity", "startAlarm...");
    	
        Activity activity = UnityPlayer.currentActivity;
        
        Calendar cal = Calendar.getInstance();
        
        // Adds the offset to current wall time: sec 3600 fires an hour later, and 0 or a negative
        // value gives a time already passed, which AlarmManager delivers right away.
        cal.add(Calendar.SECOND, sec);
       
        long fireTime = cal.getTimeInMillis();
       
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        
        Intent intent = new Intent(activity, AlarmReceiver.class);
        
        intent.putExtra("name", name);
        intent.putExtra("title", title);
        intent.putExtra("label", label);
       
        // The id becomes the request code, so calls with the same id replace each other's alarm
        // and its texts.
        PendingIntent pi = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT); 
       
        // RTC_WAKEUP takes wall-clock milliseconds, matching fireTime, and wakes the device if it
        // is asleep.
        am.set(AlarmManager.RTC_WAKEUP, fireTime, pi);
    }

   
	@Override
    public void onReceive(Context context, Intent intent) {
    	// The partytrack referrer receiver gets the intent before any alarm handling below.
    	ReferrerReceiver referrerReceiver = new ReferrerReceiver();
    	referrerReceiver.onReceive(context, intent);
    	
           Log.d("Unity", "Alarm Recieved!");
           
           NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
           
           Bundle extras = intent.getExtras();
           Class<?> startClass = null;
        
           try {
			// The notification's tap target is loaded by name; if that class is absent, nothing is
			// shown.
			startClass = context.getClassLoader().loadClass("com.unity3d.player.UnityPlayerNativeActivity");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
        
        PackageManager pm = context.getPackageManager();

        try {
		       // Returns early without a notification if looking up the app's own package throws.
		       pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		    } 
           catch (PackageManager.NameNotFoundException e1) {
		       e1.printStackTrace();
		       return;
		    }
        
        // The icon is the drawable named luna_pushicon, looked up at run time; getIdentifier
        // returns 0 when no such resource exists.
        int iconId = context.getResources().getIdentifier("luna_pushicon", "drawable", context.getPackageName());
        long[] vibrate = {0, 100};    
        // The name extra becomes the ticker text, while title and label fill the expanded view
        // below; all three come from the intent startAlarm built.
        Notification notif = new Notification(iconId, (String)extras.get("name"), System.currentTimeMillis());    
        notif.flags |= Notification.FLAG_AUTO_CANCEL;
        notif.defaults = Notification.DEFAULT_VIBRATE;
        
       
        // Math.random() lies in [0,1), so the ID runs from 1 to 10000; 0.42315 gives 4231 + 1 =
        // 4232. Random IDs make separate notifications instead of replacing one another, unless
        // two draws collide.
        int notificationID=(int)(Math.random() * 10000) + 1;
        
        // The ID doubles as the request code, so each notification's tap intent is a separate
        // PendingIntent even though every one targets the same activity.
        PendingIntent pi = PendingIntent.getActivity(context, notificationID, new Intent(context, startClass), 0);
      
        notif.setLatestEventInfo(context, (String)extras.get("title"), (String)extras.get("label"), pi);
        
        
        Log.i("Unity", "notify("+notificationID+") with " + (String)extras.get("title") + ", " + (String)extras.get("label"));
        
        
     
        nm.notify(notificationID, notif);
    }   
}
