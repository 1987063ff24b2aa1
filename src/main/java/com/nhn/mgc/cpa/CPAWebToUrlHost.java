/*
 * Lists the web URLs the CPA flow recognizes, each with a host name and a description, and
 * resolves an incoming URL or host back to its constant. CPACommonManager uses getByCpaWebToUrl to
 * decide which URLs get the web host prefix.
 */
package com.nhn.mgc.cpa;

public enum CPAWebToUrlHost {
    CPA_LOGIN("/cpa/CPARequestForLogin.nhn", "CPARequestForLogin", "CPA 최초로그인 보상"),
    /**
     * Shares its path constant with CPACommonManager, so the two values cannot drift apart.
     */
    CPA_GOAL(CPACommonManager.CPA_REQUEST_FOR_GOAL_URL, "CPARequestForGoal", "CPA 목표달성 webView"),
    CPA_GIVE_GOAL("/cpa/giveCPARequestForGoal.nhn", "giveCPARequestForGoal", "CPA 목표달성 보상"),
    PROFILE_SAVE_FINISH("mgcweb2app://getProfile?action=setProfile", "setProfileForm", "프로필 설정 저장하기"),
    LOGOUT("https://nid.naver.com/nidlogin.logout", "nidlogin", "마일리지에서 사용하는 nid 로그아웃");

    String url;
    String host;
    String desc;

    private CPAWebToUrlHost(String url, String host, String desc) {
        this.url = url;
        this.host = host;
        this.desc = desc;
    }

    public String getHost() {
        return host;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Exact, case-sensitive match on the host field; returns null when nothing matches.
     */
    public static CPAWebToUrlHost getByCpaWebToHost(String host) {
        for (CPAWebToUrlHost cpaWebToUrlHost : values()) {
            if (cpaWebToUrlHost.getHost().equals(host)) {
                return cpaWebToUrlHost;
            }
        }
        return null;
    }

    public static CPAWebToUrlHost getByCpaWebToUrl(String url) {
        // Logout URLs are rejected first, so LOGOUT is never returned by this method; url must be
        // non-null.
        if (url.startsWith(LOGOUT.getUrl())) {
            return null;
        } else if(url.equals(PROFILE_SAVE_FINISH.getUrl())){
            return PROFILE_SAVE_FINISH;
        } else {
            for (CPAWebToUrlHost cpaWebToUrlHost : values()) {
                if (url.endsWith((cpaWebToUrlHost.getUrl()))) {
                    return cpaWebToUrlHost;
                }
            }
            return null;
        }
    }

}
