/*
 * Routes a link to the right screen based on its type code. Plain and promotion URLs go to
 * external viewer intents, and market links go to store apps. Notice, web page, coupon, personal
 * and offer-wall pages go to the shared CWebViewController. The seven-argument goLink blocks
 * offer-wall links and delegates to the nine-argument one. That switch falls back to opening the
 * URL in an external viewer when the type is unknown or a step throws. startMarketActivity maps
 * store URL prefixes to store-specific intents, with startWebActivity as the last resort for both.
 */
package com.galtevel.ingamesp.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.galtevel.core.common.CLog;
import com.galtevel.ingamesp.cwebview.CWebViewController;

import java.util.List;

public class LinkUtils {

    /**
     * Shared instance handed out by getInstance; the constructor is public too, so separate
     * instances can also be made, each holding only a constant.
     */
    private static LinkUtils linkInstance;

    /**
     * The nine-argument goLink has a case for each of these codes; any other value opens the URL
     * in an external viewer.
     */
    public final static int LINKTYPE_URL = 1; // 일반 link, webView
    public final static int LINKTYPE_MARKET = 2; // 마켓링크
    public final static int LINKTYPE_INGAME = 3; // 인게임 연동
    public final static int LINKTYPE_PROMOTION = 4; // 프로모션 연동
    public final static int LINKTYPE_EMPTY_URL = 5; // LinkURL 값이 공백인 경우
    public final static int LINKTYPE_NOTICE_WEBVIEW = 6; // 웹 페이지 이동(공지사항의 이미지를 클릭하였을 경우)
    public final static int LINKTYPE_WEBPAGE_WEBVIEW = 7; // 웹 페이지 이동(웹 페이지의 이미지를 클릭하였을 경우)
    public final static int LINKTYPE_COUPON_WEBVIEW = 8; // 쿠폰 선택 페이지
    public final static int LINKTYPE_PERSONAL_WEBVIEW = 9; //계정관리 페이지(쿼리 스트링 데이터 들어감.)
    public final static int LINKTYPE_OFFER_WALL = 10; //오퍼월.
    
    
    /**
     * Offer-wall ID passed by the seven-argument goLink; it never reaches showOfferWall because
     * that overload returns before delegating when the type is offer wall.
     */
    private final int NonePromotionID = -135456442;
    
    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized LinkUtils getInstance() {
        if (linkInstance == null) {
            linkInstance = new LinkUtils();
        }
        return linkInstance;
    }

    public LinkUtils() {
    }

    /**
     * Returns the galtevel_pkg query value, or null when the parameter is absent or parsing
     * throws; a link ending in ?galtevel_pkg=abc yields abc.
     */
    public String getGaltevelPKG(String strLink) {
        String strGaltevelPKG = null;

        try {
            Uri uri = Uri.parse(strLink);
            strGaltevelPKG = uri.getQueryParameter("galtevel_pkg");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strGaltevelPKG;
    }

    /**
     * Offer-wall links are dropped here because this overload has no offer-wall ID or unit name to
     * pass on.
     */
    public void goLink(Context context, int nLinkType, String strLinkURL, int i_app_id, String strUserKey, int nPFID, int nRewardCouponType) {
    	if(nLinkType == LINKTYPE_OFFER_WALL){
    		return;
    	}
        goLink(context, nLinkType, strLinkURL, i_app_id, strUserKey, nPFID, nRewardCouponType,NonePromotionID,null);
    }

    public void goLink(final Context context, int nLinkType, String strLinkURL, int i_app_id, String strUserKey, int nPFID, int nRewardCouponType,int nOfferWallID, String unitname) {
		try {
		// INGAME only logs and EMPTY_URL does nothing; neither opens anything.
		switch(nLinkType) {
    	case LINKTYPE_URL: {
                Uri uri = Uri.parse(strLinkURL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
    		break;
    	}
    	case LINKTYPE_MARKET:
    		// A URL matching none of the store prefixes makes startMarketActivity return false and
    		// opens externally; matched prefixes handle their own fallbacks.
    		if(startMarketActivity (context, strLinkURL) == false) {
    			startWebActivity (context, strLinkURL);
    		}
    		break;
    	case LINKTYPE_INGAME:
    		CLog.d("LinkUtils","PromotionLink : " + strLinkURL);
    		break;
    	case LINKTYPE_PROMOTION: {
    			// Uses & when the URL already has a query and ? otherwise, with the values
    			// inserted as given. For key K and PFID 7, page?a=1 becomes page?a=1&UK=K&PFID=7,
    			// and page becomes page?UK=K&PFID=7.
    			String START_URL =  strLinkURL + (strLinkURL.indexOf("?")>=0 ? "&" : "?") + "UK=" + strUserKey + "&PFID=" + nPFID;

                Uri uri = Uri.parse(START_URL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
    		break;
    	}
    	case LINKTYPE_EMPTY_URL:
    		break;
    	case LINKTYPE_WEBPAGE_WEBVIEW:    		
    		CWebViewController.getInstance().showWebPageWebView(context,strLinkURL);

    		break;
    	case LINKTYPE_NOTICE_WEBVIEW:
    		CWebViewController.getInstance().showNewsWebViewWithBanner(context,strLinkURL);
    		break;
    	case LINKTYPE_COUPON_WEBVIEW:	
    		CWebViewController.getInstance().showCouponWebViewForBanner(context, nPFID, strUserKey,"", strLinkURL, nRewardCouponType);
    		break;
    	case LINKTYPE_PERSONAL_WEBVIEW:    		
    		// Same query building as the promotion case, but the page opens inside the web view
    		// instead of an external app.
    		CWebViewController.getInstance().showWebPageWebView(context,strLinkURL + (strLinkURL.indexOf("?")>=0 ? "&" : "?") + "UK=" + strUserKey + "&PFID=" + nPFID);
    		break;
    	case LINKTYPE_OFFER_WALL:
    		// userkey가 비어 있으면 띄우지 않음
    		if(strUserKey == null || strUserKey.length() <=0) return;

    		CWebViewController.getInstance().showOfferWall(context, nOfferWallID, nPFID, strUserKey, unitname);
    		
    		break;
    		default:
    			// Unknown type codes are treated as plain URLs.
    			startWebActivity (context, strLinkURL);
    			break;
    			
    	}
		} catch (Exception e) {
			e.printStackTrace();
			startWebActivity(context, strLinkURL);
		}
	}
    
    /**
     * 광고url에 브라우저로 띄우기 값 존재유무 파싱
     * @param strLinkUrl
     * @return boolean true = browser로 띄워야함.
     */
    public boolean isBrowserLink(String strLinkUrl) throws Exception{
		Uri uri = Uri.parse(strLinkUrl);
		
		String strBrowser = uri.getQueryParameter("browser");
	
		if (strBrowser != null && strBrowser.equals("true")) {
			return true;
		}
		
		return false;
	}

    /**
     * Builds a javascript: URL. When a web view loads it, it creates a hidden POST form carrying
     * uk and pfid, submits the form to the target address and removes it. The three values are
     * placed inside single-quoted script strings as given.
     */
    private String getBannerPromotionUrl(String to, String UK, int PFID) {
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:");
        builder.append("var to = '" + to + "';");
        builder.append("var p = {");
        builder.append("uk:'" + UK + "', ");
        builder.append("pfid:'" + String.valueOf(PFID) + "'");
        builder.append("};");
        builder.append("var sendForm = document.createElement('form');");
        builder.append("sendForm.method='post' ;");
        builder.append("sendForm.action = to;");
        builder.append("for (var k in p) {");
        builder.append("var inputElement = document.createElement('input') ;");
        builder.append("inputElement.setAttribute('type', 'hidden');");
        builder.append("inputElement.setAttribute('name', k) ;");
        builder.append("inputElement.setAttribute('value', p[k]);");
        builder.append("sendForm.appendChild(inputElement) ;");
        builder.append("}");
        builder.append("document.body.appendChild(sendForm) ;");
        builder.append("sendForm.submit() ;");
        builder.append("document.body.removeChild(sendForm) ;");
        return builder.toString();
    }

    /**
     * True when any running process name equals packageName exactly.
     */
    public boolean isRunningApp(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for (int i = 0; i < procInfos.size(); i++) {
            if (procInfos.get(i).processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when the package is not installed, because getPackageInfo throws
     * NameNotFoundException. It also returns false when the launch fails: a package with no
     * launcher activity gives a null launch intent, and that failure lands in the general handler
     * before bReturn is set.
     */
    public boolean startApp(Context context, String packageName) {
        boolean bReturn = false;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

            if (pi != null) {
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
                bReturn = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("", e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bReturn;
    }

    public boolean startMarketActivity(Context context, String strURL) {
        Uri uri = Uri.parse(strURL);

        if (strURL != null && strURL.startsWith("market://")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (strURL != null && strURL.startsWith("https://play.google.com")) {
            try {
                // market://details?id=패키지명
                String PackageName = uri.getQueryParameter("id");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=" + PackageName));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                startWebActivity(context, strURL);
            }
        } else if (strURL != null && strURL.startsWith("http://m.tstore.co.kr")) {
            try {
                // The param query value is used as the product ID inside an explicit intent to one
                // store app's component, so the launch fails if that app is absent.
                String PackageName = uri.getQueryParameter("param");

                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
                intent.setAction("COLLAB_ACTION");
                intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
                intent.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/" + PackageName + "/" + "0").getBytes());
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                startWebActivity(context, strURL);
            }
        } else if (strURL != null && strURL.startsWith("cstore://")) {
            try {
                // Initial your intent with action and type
                String ContentType = uri.getQueryParameter("CONTENT_TYPE");
                // Missing query parameters become null extras; the fallback web URL is built from
                // P_TYPE and P_ID alone.
                String PType = uri.getQueryParameter("P_TYPE");
                String PID = uri.getQueryParameter("P_ID");
                String NID = uri.getQueryParameter("N_ID");

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("vnd.kt.olleh.storefront/detail.kt.olleh.storefront");
                intent.putExtra("CONTENT_TYPE", ContentType);
                intent.putExtra("P_TYPE", PType);
                intent.putExtra("P_ID", PID);
                intent.putExtra("N_ID", NID);
                intent.putExtra("IS_UPDATE", false);
                // Start intent
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                String strLinkURL = "http://market.olleh.com/appDetail?";
                strLinkURL += ("ptype=" + uri.getQueryParameter("P_TYPE"));
                strLinkURL += ("&pid=" + uri.getQueryParameter("P_ID"));
                startWebActivity(context, strLinkURL);
            }
        } else if (strURL != null && strURL.startsWith("ozstore://")) {
            try {
                // PID is the text after the last equals sign; a URL ending in PID=123 gives 123,
                // and a URL with no equals sign gives the whole URL. Newer API levels use an
                // action intent, older ones an explicit component.
                String PID = "";
                String[] strArray = strURL.split("=");
                if (strArray.length > 0) {
                    PID = strArray[strArray.length - 1];
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    Intent intent = new Intent("ozstore.external.linked");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("ozstore://STORE/PID=" + PID));
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClassName("android.lgt.appstore", "android.lgt.appstore.Store");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("payload", "PID=" + PID);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                String[] strArray = strURL.split("=");
                String PID = "";
                if (strArray.length > 0) {
                    PID = strArray[strArray.length - 1];
                }
                startWebActivity(context, "http://adp.uplus.co.kr:8002/web/appraisal/appraisal_main.dn?pid=" + PID);
            }
        } else if (strURL != null && strURL.startsWith("http://nstore.naver.com")) {
            try {
                // http://nstore.naver.com/appstore/web/detail.nhn?productNo=50000579
                // appstore://?productNo=50000579&version=2&action=view
                String productNo = uri.getQueryParameter("productNo");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("appstore://?productNo=" + productNo + "&version=2&action=view"));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();

                startWebActivity(context, strURL);
            }
        } else if (strURL != null && strURL.startsWith("onestore://")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Errors such as a null URL or no handling app are logged and never thrown, so callers can use
     * this as a last-resort fallback. The new-task flag lets it start from a non-activity context.
     */
    public void startWebActivity(Context context, String strLinkURL) {
        try {
            Uri uri = Uri.parse(strLinkURL);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            CLog.d("Exception", "Request URL : " + strLinkURL);
            e.printStackTrace();
        }
    }
}
