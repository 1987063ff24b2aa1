/*
 * Static facade for a game SDK. Its nested classes Core, InGameSP, Auth, Push and Pay forward each
 * call to the matching module and log it first. The shared state is the static activity field,
 * which Core.initCore sets and which later calls pass along. initCore is therefore the first call
 * to make. InGameSP and Pay build their module objects from activity when each nested class is
 * first initialized, and other methods read activity at call time.
 */
package com.galtevel.sdk;

import android.app.Activity;

import com.galtevel.auth.GaltevelAuth;
import com.galtevel.auth.GaltevelAuthListener;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.permission.PermissionUtil;
import com.galtevel.ingamesp.GaltevelInGameSP;
import com.galtevel.ingamesp.agree.AgreeViewListener;
import com.galtevel.ingamesp.banner.FullBannerListener;
import com.galtevel.ingamesp.exitpopup.ExitPopupListener;
import com.galtevel.ingamesp.floating.FloatingListener;
import com.galtevel.pay.GaltevelPay;
import com.galtevel.pay.IPayCallback;
import com.galtevel.pay.IProductCallback;
import com.galtevel.pay.PayInfo;
import com.galtevel.push.GaltevelPush;
import com.galtevel.push.GaltevelPushListener;

/**
 * @hide 
 * 
 * <b>Introduction</b>
 * <p>GaltevelSDK를 이용하여 Application을 개발하기 위한 장을 도와 준다.
 * <p>Inner Interface로는 {@link Version}, {@link Core}, {@link Auth}, {@link InGameSP}, {@link Pay}, {@link Push}을 가지고 있다. 
 * 
 **/
public class GaltevelSDK
{
    // ==========================================================
    // Constants
    // ==========================================================
	@SuppressWarnings("unused")
    private static final String tag					= "GaltevelSDK";

    // ==========================================================
    // Properties
    // ==========================================================
    protected static Activity activity				= null;
    
    /**
     * Private so the facade is used only through its static nested classes.
     */
    private GaltevelSDK()
    {

    }
    
    interface Version 
    {
        /**
         * Major.Minor.Build_Status
         */
        int Major = 2;
        int Minor = 7;
        int Build = 1;
        @SuppressWarnings("unused")
        String Status = null;
        /**
         * Built when the interface is initialized: with Status null it is 2.7.1, and Status beta
         * would make it 2.7.1_beta.
         */
        String Name = Major + "." + Minor + "." + Build + (Status == null ? "" : "_" + Status);
    }
    
    /**
     * Core SDK를 사용하기 위한 Interface
     **/
    public static class Core
    {
        // ==========================================================
        // Constructors
        // ==========================================================
        protected Core() 
        {
            
        }
        
        // ==========================================================
        // Functions
        // ==========================================================    

        /**
         * Core SDK의 정보를 이용하여 사용자의 퍼미션 체크를 한다.
         **/
        public static void requestPermissions(int requestCode, String[] permissions
                , String description, String descriptionButton
                , PermissionUtil.PermissionRequsetCallback callback)
        {
            // Every facade method except initCore begins with this bare CLog.d() call before
            // forwarding.
            CLog.d();
            // Passes the activity stored by initCore, so it relies on initCore having run.
            PermissionUtil.request(activity, requestCode, permissions, description,
                    descriptionButton, callback);
        }
        
        /**
         * 사용자의 상태를 설정하는 함수
         **/
        public static void setUserInfo(String userKey, String userId, int worldCode, int serverCode, String charKey) 
        {
            CLog.d();
            // Forwards the five user fields unchanged; unlike setLanguage it needs no activity.
            Common.setUserInfo(userKey, userId, worldCode, serverCode, charKey);
        }
        
        /**
         * print log 기능을 사용할지 여부 설정
         **/
        public static void setDebug(boolean c)
        {
            CLog.d();
            Common.setDebug(c);
        }
        
        public static void setLanguage(String language)
        {
            CLog.d();
            // Uses the stored activity, so initCore has to have run first.
            Common.setLanguageName(activity, language);
        }
        
        public static void setLive(boolean flag)
        {
            CLog.d();
            // Forwarded to Common unchanged, with no activity.
            Common.setLive(flag);
        }
        
        public static String getStringPlayerPrefs(String key, String def)
        {
            CLog.d();
            // Reads the value through the stored activity, with def handed over for the lookup.
            return Common.getStringPlayerPrefs(activity, key, def);
        }
        
        /**
         * Sets the shared activity before anything else, so later facade calls, and the static
         * initializers of InGameSP and Pay, see it. It then starts Common with the given ids and
         * the orientation and language.
         */
        public static void initCore(Activity activity, int gameId
                , int orientation, String language, int platformId, int marketId, int publishId)
        {
            GaltevelSDK.activity = activity;
            Common.initCore(activity,gameId,orientation,language,platformId,marketId,publishId);
            
            // Posted to the UI thread: loading AsyncTask there makes its static setup happen on
            // that thread before the activation call, and any loading failure is swallowed so the
            // activation still runs.
            activity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    try 
                    {
                        Class.forName("android.os.AsyncTask");
                    }
                    catch (Throwable ignore) 
                    {
                        // ignored
                    }
                    
                    Common.activeAppFacebook(activity);
                }
            });
            // Debug
            if (CoreConstants.GAME_ID == -1 || CoreConstants.MARKET_ID == -1 || CoreConstants.PLATFORM_ID == -1)
                CLog.e(tag, "GAME_ID, MARKET_ID, PLATFORM_ID are wrong");
            
            // Any positive publish id sends an offer-wall log entry of type 1, which the inline
            // comment marks as an access.
            if (publishId > 0)   // 오퍼월
            {
                // If InGameSP has not been used yet, this call triggers its static initialization,
                // and IGS is built with the activity stored just above.
                InGameSP.sendLogForOfferWall(1);        // 접속
            }
            
            //사용하는 galtevel sdk 버전 표시
            CLog.d("", "===============================");
            // Prints the label from Version.Name, for instance 2.7.1, between two separator lines.
            CLog.d("", "GaltevelSDK Ver :" + Version.Name);
            CLog.d("", "===============================");
        }
    }
    
    /**
     * InGame Service Provider SDK를 사용하기 위한 Interface
     **/
    public static class InGameSP
    {
        // ==========================================================
        // Constructors
        // ==========================================================
        static GaltevelInGameSP IGS = new GaltevelInGameSP(activity);
        
        /**
         * IGS is created once, when InGameSP is first initialized, from whatever activity holds at
         * that moment; a later initCore with a different activity does not rebuild it. Every
         * method here is static and forwards to IGS.
         */
        protected InGameSP()
        {

        }
        
        // ==========================================================
        // Functions
        // ==========================================================
        /**
         * SDK를 종료한다.
         **/
        public static void destroy()
        {
            CLog.d();
            IGS.destroy();
        }
        
        /**
         * 회원 약관 동의창을 보여준다.
         **/
        public static void showAgreement(AgreeViewListener l)
        {
            CLog.d();
            IGS.showAgreement(l);
        }
        
        /**
         * GaltevelSDK Notice WebView을 보여준다.
         **/
        public static void showNoticeWebView()
        {
            CLog.d();
            // Forwards to the news web view in its notice form; showWebView below takes a
            // caller-chosen URL instead.
            IGS.showNewsWebViewWithNotice();
        }
        
        /**
         * GaltevelSDK Coupon WebView을 보여준다.
         **/
        public static void showCouponWebView()
        {
            CLog.d();
            IGS.showCoupon();
        }
        
        /**
         * GaltevelSDK WebView(URL Include)을 보여준다.
         **/
        public static void showWebView(String url)
        {
            CLog.d();
            IGS.showWebPageWebView(url);
        }
        
        /**
         * GaltevelSDK WebView(URL, Title Include)을 보여준다.
         **/
        public static void showWebViewWithTitle(String url, String title)
        {
            CLog.d();
            // Uses the two-argument overload; showWebView above passes only the URL.
            IGS.showWebPageWebView(url, title);
        }
        
        /**
         * VIP 페이지 WebView을 보여준다.
         **/
        public static void showVipWebView()
        {
            CLog.d();
            IGS.showVipWebView();
        }
        
        /**
         * 플로팅 메뉴의 사용을 위해 초기화를 수행한다.
         **/
        public static void initFloatingMenu(int locationType, int locationY, FloatingListener l)
        {
            CLog.d();
            // locationType, locationY and the listener pass through to IGS unchanged.
            IGS.initFloatingMenu(locationType, locationY, l);
        }
        
        /**
         * 플로팅 메뉴 정보 데이터를 요청한다.
         **/
        public static void requestFloatingMenuInfo()
        {
            CLog.d();
            IGS.requestFloatingMenuInfo();
        }
        
        /**
         * 플로팅 메뉴를 보여준다.
         **/
        public static void showFloatingMenu()
        {
            CLog.d();
            IGS.showFloatingMenu();
        }
        
        /**
         * 플로팅 메뉴를 감춘다.
         **/
        public static void hideFloatingMenu()
        {
            CLog.d();
            IGS.hideFloatingMenu();
        }
        
        /**
         * 종료 팝업의 사용을 위해 초기화를 수행한다.
         **/
        public static void initExitPopup(ExitPopupListener l)
        {
            CLog.d();
            // The listener goes to IGS unchanged.
            IGS.initExitPopup(l);
        }
        
        /**
         * 종료 팝업 정보 데이터를 요청한다.
         **/
        public static void requestExitPopupInfo()
        {
            CLog.d();
            IGS.requestExitPopupInfo();
        }
        
        /**
         * 게임 종료시 종료 팝업을 띄운다.
         **/
        public static void showExitPopup()
        {
            CLog.d();
            IGS.showExitPopup();
        }
        
        /**
         * 오퍼월 WebView 페이지를 보여준다.
         **/
        public static void showOfferWall()
        {
            CLog.d();
            IGS.showOfferWall();
        }
        
        /**
         * 오퍼월 로그를 전송한다.
         **/
        public static void sendLogForOfferWall(int type)
        {
            CLog.d();
            // initCore sends type 1 through this same path when publishId is positive.
            IGS.sendLogForOfferWall(type);
        }
        
        /**
         * 풀 배너를 표시한다.
         */
        public static void showFullBanner(String bannerType, FullBannerListener l){
            CLog.d();
            // The banner type string and listener pass through unchanged.
            IGS.showFullBanner(bannerType,l);		
        }
        
        /**
         * 풀 배너 창을 닫는다.
         */
        public static boolean closeFullBanner() {
            CLog.d();
            // Returns the boolean IGS gives for the close attempt.
            return IGS.closeFullBanner();
        }
    }
    
    /**
     * 인증 SDK를 사용하기 위한 Interface
     **/
    public static class Auth
    {
        // ==========================================================
        // Constructors
        // ==========================================================
        static GaltevelAuth galtevelAuth = GaltevelAuth.getInstance();
        
        /**
         * galtevelAuth comes from getInstance once, when Auth is first initialized, without an
         * activity; initAuth and logout pass the current activity per call instead.
         */
        protected Auth()
        {

        }
        
        // ==========================================================
        // Functions
        // ==========================================================
        /**
         * 인증에 관한 SDK 초기화
         */
        public static void initAuth(GaltevelAuthListener l)
        {
            CLog.d();
            // Hands over the stored activity; of the other Auth methods only logout passes one
            // too.
            galtevelAuth.initAuth(activity, l);
        }
        
        /**
         * 사용자의 상태정보를 이용하여 자동 로그인 실행
         */
        public static void checkAutoLogin()
        {
            CLog.d();
            // Passes no activity, so it works with whatever initAuth gave the module.
            galtevelAuth.checkAutoLogin();
        }
        
        /**
         * Guest 사용자를 대체한다.
         */
        public static void showConvertMember()
        {
            CLog.d();
            galtevelAuth.showConvertMember();
        }
        
        /**
         * Guest 사용자 로그인창을 표시한다.
         */
        public static void showGuestLoginView()
        {
            CLog.d();
            galtevelAuth.showGuestLoginView();
        }
        
        /**
         * 액토즈 로그인창을 띄운다.
         */
        public static void showLoginView()
        {
            CLog.d();
            galtevelAuth.showLoginView();
        }
        
        /**
         * 회원 정보 WebView를 표시한다.
         */
        public static void showMyInfoWebView()
        {
            CLog.d();
            galtevelAuth.showMyInfoWebView();
        }

        /**
         * 사용자의 로그아웃하는 기능
         **/
        public static void logout()
        {
            CLog.d();
            // Reads activity at call time, so it uses the activity from the latest initCore.
            galtevelAuth.logout(activity);
        }
    }
    
    /**
     * 푸시 SDK를 사용하기 위한 Interface
     **/
    public static class Push
    {
        // ==========================================================
        // Constructors
        // ==========================================================
        static GaltevelPush galtevelPush = GaltevelPush.getInstance();
        
        /**
         * galtevelPush comes from getInstance when Push is first initialized. Every Push method
         * except the two listener accessors passes the activity current at the time of the call.
         */
        protected Push()
        {

        }
        
        // ==========================================================
        // Functions
        // ==========================================================
        /**
         * GCM을 사용하기 위한 Sender ID를 설정하여 GCM를 등록한다.
         **/
        public static void registerGCM(String SenderId)
        {
            CLog.d();
            // The sender id is forwarded as given together with the stored activity.
            galtevelPush.registerGCM(activity,SenderId);
        }
        
        /**
         * Push 토큰을 획득한다.
         **/
        public static String getPushToken()
        {
            CLog.d();
            // Returns the module's token for the stored activity as is.
            return galtevelPush.getPushToken(activity);
        }
        
        /**
         * 푸시의 활성화 상태를 확인한다.
         **/
        public static boolean isPushEnable()
        {
            CLog.d();
            return galtevelPush.isPushEnable(activity);
        }
        
        /**
         * 푸시의 활성화 상태를 수정한다.
         **/
        public static void updateGaltevelPush(String Tag, boolean Flag)
        {
            CLog.d();
            // Tag and Flag pass through unchanged with the stored activity.
            galtevelPush.updateGaltevelPush(activity, Tag, Flag);
        }
        
        /**
         * 푸시 리스너를 반환한다.
         **/
        public static GaltevelPushListener getGaltevelPushListener() 
        {
            CLog.d();
            return galtevelPush.getGaltevelPushListener();
        }
        
        /**
         * 푸시 리스너를 설정한다.
         **/
        public static void setGaltevelPushListener(GaltevelPushListener l)
        {
            CLog.d();
            // Stored in the module; getGaltevelPushListener returns it from there.
            galtevelPush.setGaltevelPushListener(l);
        }
        
    }
    
    /**
     * 결제 SDK를 사용하기 위한 Interface
     **/
    public static class Pay
    {
        // ==========================================================
        // Constructors
        // ==========================================================
        static GaltevelPay pay			= new GaltevelPay(activity);
        
        /**
         * pay is built when Pay is first initialized, from the activity held then, so initCore has
         * to run before any Pay method is first used.
         */
        protected Pay()
        {

        }
        
        public static void initPay(int payMarketId, String appCode, String apiPublicKey, boolean isTestPay, boolean isSaveEnabled)
        {
            CLog.d();
            // All five settings go to the payment module unchanged; pay, subscribe and the other
            // methods below go through this same instance.
            pay.initPay(payMarketId, appCode, apiPublicKey, isTestPay, isSaveEnabled);
        }
        
        public static void deletePayInfo(String transId)
        {
            CLog.d();
            // Takes a single transaction id per call.
            pay.deletePayInfo(transId);
        }
        
        public static PayInfo[] getUnfinishedPayInfos()
        {
            CLog.d();
            // Returns the module's array as it comes back.
            return pay.getUnfinishedPayInfos();
        }
        
        public static void pay(String productId, String productInfo, String option, IPayCallback l)
        {
            CLog.d();
            // Marks the purchase ONE_TIME and passes the product info, option and callback through
            // unchanged.
            pay.pay(productId, GaltevelPay.ProductType.ONE_TIME, productInfo, option, l);
        }
        
        public static void subscribe(String productId, String option, IPayCallback l)
        {
            CLog.d();
            // Subscriptions always send an empty product info.
            pay.pay(productId, GaltevelPay.ProductType.SUBSCRIPTION, "", option, l);
        }
        
        public static void requestProductInfo(String[] productId, IProductCallback l)
        {
            CLog.d();
            // The whole id array goes out in one call to the plural requestProductInfos, with a
            // single callback.
            pay.requestProductInfos(productId, l);
        }
    }
}
