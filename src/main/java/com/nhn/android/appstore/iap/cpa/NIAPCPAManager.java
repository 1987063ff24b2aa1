package com.nhn.android.appstore.iap.cpa;

import android.content.Context;
import android.content.Intent;

import com.nhn.mgc.cpa.CPACommonEventListener;

/**
 * Entry point that opens the CPA screen.
 */
public class NIAPCPAManager {

    private static final String APP_CODE = "appCode";
    private static NIAPCPAManager instance;

    /**
     * NIAPCPAManager instance를 반환한다.
     *
     * @return NIAPCPAManager instance 반환
     */
    public static NIAPCPAManager getInstance() {
        synchronized (NIAPCPAManager.class) {
            if (instance == null) {
                instance = new NIAPCPAManager();
            }
            return instance;
        }
    }

    /**
     * CPA 보상 요청을 시작할 메소드이다. Parameter인 Context로부터 CPA Activity가 실행되고
     * 그 안에서 WebView가 생성되고 로딩된다. Parameter인 listener로 받은 CPACommonEventListener
     * callback은 CPA 결과 처리에 사용된다. Parameter인 appCode는 CPA SDK 초기화에 사용된다.
     *
     * @param context  CPA Activity를 실행할 시작점의 Context
     * @param appCode  CPA 요청에 사용할 app_code
     * @param listener CPA 결과 처리를 위한 callback 객체
     */
    public void provideCPAGoalBenefit(Context context, String appCode, CPACommonEventListener listener) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as an application context,
        // start the screen.
        Intent intent = new Intent(context, NIAPCPAActivity.class);
        intent.putExtra(APP_CODE, appCode);
        // The listener is passed only by reference through the bridge, so this call and the screen
        // must run in the same process.
        NIAPCPAActivityEventListenerBridge bridge = new NIAPCPAActivityEventListenerBridge(listener);
        intent.putExtra(NIAPCPAActivityEventListenerBridge.EVENT_LISTENER_BRIDGE_KEY, bridge);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
