/*
 * Provides the shared start-up and auto-login flow for an authentication client whose concrete
 * join, login and convert steps are left to a subclass. initAuth stores the caller's context,
 * hands over the listener, requests auth info and then starts the log sender. checkAutoLogin later
 * restores that stored context and uses it to choose between Google Play login and access-token
 * login. initAuth must run before checkAutoLogin, because the stored context is only set there.
 */
package com.galtevel.auth;

import android.content.Context;

import com.galtevel.auth.common.AuthLogSender;

public abstract class BaseGaltevelAuth implements IGaltevelAuth {

    protected Context mOriginalContext;

    @Override
    public void initAuth(Context context, GaltevelAuthListener listener) {
    	// Kept apart from the current context so that checkAutoLogin can restore it, even if
    	// setCurrentContext is later called with another context.
    	mOriginalContext = context;
        setCurrentContext(context);
        setAuthListener(listener);
        requestAuthInfo(context);

        setGA(context);
    }

    
    /**
     * An exception from the log sender setup is printed and swallowed, so it does not stop
     * initAuth from completing.
     */
    private void setGA(Context context){
    	try {
			AuthLogSender.init(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    

    @Override
    public void checkAutoLogin() {
    	
    	setCurrentContext(mOriginalContext);

    	// Google Play login is used unless a stored access token belongs to a non-Google-Play
    	// user; only that case logs in with the token.
    	if (hasAccessToken() == false) {
    		loginByGooglePlay(getCurrentContext(), getLoginGUIListener());
    	} else {
    		if(isGooglePlayUser()) {
    			loginByGooglePlay(getCurrentContext(), getLoginGUIListener());
    		} else {
    			loginByAccessToken();
    		}
    	}
    	
    
    }

    abstract protected Context getCurrentContext();
    abstract protected void requestAuthInfo(Context context);
    abstract protected void setCurrentContext(Context context);
    abstract protected void setLoginGUIListener(LoginGUIListener listener);
    
    abstract protected boolean hasAccessToken();
    abstract protected boolean isGooglePlayUser();
    abstract protected LoginGUIListener getLoginGUIListener();
    abstract protected void loginByAccessToken();
    abstract protected void joinByGaltevel(Context context, String id, String password, String email, LoginGUIListener listener);
    abstract protected void loginByGaltevel(Context context, String id, String password, LoginGUIListener listener);
    abstract protected void joinByFaceBook(Context context, LoginGUIListener listener);
    abstract protected void loginByFaceBook(Context context, LoginGUIListener listener);
    abstract protected void joinByGooglePlay(Context context, LoginGUIListener listener);
    abstract protected void loginByGooglePlay(Context context, LoginGUIListener listener);
    abstract protected void convertByGaltevel(Context context, String id, String password, String email, LoginGUIListener listener);
    abstract protected void convertByFaceBook(Context context, LoginGUIListener listener);
    abstract protected void convertByGooglePlay(Context context, LoginGUIListener listener);
    abstract protected void loginByGuest();
}
