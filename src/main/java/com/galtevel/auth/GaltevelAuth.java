/*
 * Coordinates sign-in for a game client: login, join and account conversion by ID and password,
 * guest, Facebook, Google Play or a stored access token, plus logout and fetching which login
 * methods are enabled. Each entry point records the context and GUI listener, then sends a request
 * through HttpHelper. Login replies go to mHttpHelperListener. Join and convert replies go to
 * mJoinHttpHelperListener, which branches on mRequestType as set by the calling method. On
 * success, tokens and user info are saved through Utils, Common and AuthCommon and reported to
 * GaltevelAuthListener. Errors show AlertDialogs and usually clear the social tokens.
 * setAuthListener must run first, because it is the only place the two reply listeners are built.
 */
package com.galtevel.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.galtevel.auth.common.AuthCommon;
import com.galtevel.auth.common.AuthConstants;
import com.galtevel.auth.common.DelayOnClickListenerForDialog;
import com.galtevel.auth.googleplus.GooglePlayController;
import com.galtevel.auth.googleplus.SocialLoginListener;
import com.galtevel.auth.network.AuthResultData;
import com.galtevel.auth.network.HttpHelper;
import com.galtevel.ingamesp.agree.network.HttpHelper.HttpHelperListener;
import com.galtevel.ingamesp.agree.network.HttpHelper.ResultData;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Crypto;
import com.galtevel.core.common.Utils;
import com.galtevel.core.text.Text;
import com.galtevel.core.text.TextIndex;
import com.galtevel.facebook.FacebookController;
import com.galtevel.ingamesp.cwebview.CWebViewController;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Process-wide singleton whose fields are shared by every flow, so starting a second request
 * before the first reply arrives overwrites mContext, mRequestType, the GUI listener and the
 * social listeners the first reply will use.
 */
public class GaltevelAuth extends BaseGaltevelAuth {

    private static final String TAG = "GaltevelAuth";
	/**
	 * Created eagerly, so the null check in getInstance only creates an instance if this field has
	 * been cleared.
	 */
	private static GaltevelAuth mInstance = new GaltevelAuth();
	/**
	 * Replaced by most entry points through setCurrentContext, and used for dialogs, stored
	 * preferences and intents, so later dialogs appear on whichever context was set last.
	 */
	private Context mContext;
	/**
	 * Written only by the join and convert methods (111, 113, 114, 121, 123, 124) just before
	 * their request, and read only in mJoinHttpHelperListener.onSuccess; login methods leave the
	 * last value in place.
	 */
	private int mRequestType;

	/**
	 * Each clearToken call on these controllers is guarded by a null check, so either one may be
	 * left unset.
	 */
	public GooglePlayController mGooglePlayController;
	public FacebookController mFacebookController;
	/**
	 * Replaced on every Facebook or Google Play flow; the new listener decides which HTTP listener
	 * receives the social token.
	 */
	public SocialLoginListener mFacebookListener;
	public SocialLoginListener mGooglePlayListener;
	/**
	 * Called without null checks in most reply and dialog callbacks, so it must be set through
	 * setAuthListener before any request completes.
	 */
	public GaltevelAuthListener mGaltevelAuthListener;
	private LoginGUIListener mLoginGUIListener;
	/**
	 * Both stay null until setAuthListener calls makeHttpHelperListener.
	 */
	private HttpHelperListener mHttpHelperListener;
	private HttpHelperListener mJoinHttpHelperListener;

	/**
	 * Kept from joinByGaltevel and convertByGaltevel so that cases 111 and 121 of the join
	 * listener can log in again with the same credentials; nothing here clears them.
	 */
	private String galtevelId;
	private String galtevelPw;

	private GaltevelAuth() {
	}

	/**
	 * A null view is ignored, and any exception from addView is swallowed after logging, so a
	 * failed add only means the toast is not shown.
	 */
	private void addLayoutFromWM(View v, WindowManager wm, WindowManager.LayoutParams wmParams) {
	    if(v != null) {
	        try {
	            CLog.d(TAG, "addLayoutFromWM:"+v.toString()+","+v.hashCode());
	            // Locking on the view pairs with removeLayoutFromWM, so adding and removing the
	            // same view cannot interleave across threads.
	            synchronized(v) {
	                wm.addView(v, wmParams);
	            }
	        } catch (Exception e) {
	        }
	    }
	}

	public static synchronized GaltevelAuth getInstance() {
		if (GaltevelAuth.mInstance == null) {
			GaltevelAuth.mInstance = new GaltevelAuth();
		}

		return GaltevelAuth.mInstance;
	}

	/**
	 * Returns null if the body cannot be parsed, so callers must check for null. The success
	 * handlers send a null result down their failure path.
	 */
	private AuthResultData getLoginData(ResultData data) {
		// If the body is null or empty, Gson returns null without throwing, so callers see null in
		// that case as well as on a parse error.
		AuthResultData authResultData = new AuthResultData();

		try {
			Gson gson = new Gson();
			authResultData = gson.fromJson(data.resultBody, AuthResultData.class);
		} catch (Exception e) {
			e.printStackTrace();
			authResultData = null;
		}

		return authResultData;
	}

	/**
	 * Reads the nested ub block. Type 1 uses template 44 with only the reason; any other type uses
	 * template 17 with reason and days. Example: reason "spam", days "7", type 2 gives template 17
	 * with OOOO replaced by spam and @@@ by 7, then a newline, Text.values[18], a newline and the
	 * email.
	 */
	private String getMessageUserBlock(AuthResultData authData) {
		String ret = "";

		if (authData.ub.type != 1) {
			// The markers are replaced as plain text, so any character in the reason is kept.
			ret = Text.values[17].replace("OOOO", authData.ub.reason).replace("@@@", authData.ub.days) + "\n" + Text.values[18] + "\n" + authData.ub.email;
		} else {
			ret = Text.values[44].replace("OOOO", authData.ub.reason) + "\n" + Text.values[18] + "\n" + authData.ub.email;
		}
		return ret;
	}

	/**
	 * Same layout as getMessageUserBlock but reads the top-level fields, and days is turned into
	 * text with +"", so a days value of 3 replaces @@@ with "3".
	 */
	private String getMessageUserBlockByFailure(AuthResultData authData) {
		String ret = "";

		if (authData.type != 1) {
			ret = Text.values[17].replace("OOOO", authData.reason).replace("@@@", authData.days+"") + "\n" + Text.values[18] + "\n" + authData.email;
		} else {
			ret = Text.values[44].replace("OOOO", authData.reason) + "\n" + Text.values[18] + "\n" + authData.email;
		}
		return ret;
	}

	/**
	 * Each call replaces both listeners, so requests already sent keep the old instances while new
	 * requests get the new ones.
	 */
	private void makeHttpHelperListener() {
		mHttpHelperListener = new HttpHelperListener() {

			@Override
			public void onFailure(ResultData data) {
				// Result codes 8 and 13 keep the social tokens; every other path here clears them
				// before showing its popup.
				CLog.i();

				AuthResultData authData = getLoginData(data);

				// An unreadable body gets the generic failure popup with code 1 and the raw
				// resultMsg.
				if (authData == null) {
				    if(mFacebookController != null) {
	                    mFacebookController.clearToken();
				    }
				    if(mGooglePlayController != null) {
	                    mGooglePlayController.clearToken();
				    }
					showErrorPopup(Text.values[49], Text.values[50], 1, data.resultMsg);
				} else {
					if (authData.result == 2) {
					    if(mFacebookController != null) {
		                    mFacebookController.clearToken();
					    }
					    if(mGooglePlayController != null) {
		                    mGooglePlayController.clearToken();
					    }
						// The popup reports back through the listeners only when HttpHelper's
						// static requestType is 104; otherwise it just closes with no callback.
						if(HttpHelper.requestType==104) {
							showErrorPopup("", Text.values[10], 1, data.resultMsg);
						} else {
							showErrorPopupNoListener("", Text.values[10], 1, data.resultMsg);
						}

					} else if (authData.result == 8) {

						// The title and text come from the server reply itself, and the failure is
						// reported with code 3.
						showErrorPopup(authData.title, authData.content, 3, data.resultMsg);

					} else if (authData.result == 13) {

						// Code 4 marks the block message built from the top-level fields of the
						// failure reply.
						showErrorPopup(Text.values[16], getMessageUserBlockByFailure(authData), 4, data.resultMsg);

					} else {
                        if(mFacebookController != null) {
                            mFacebookController.clearToken();
                        }
                        if(mGooglePlayController != null) {
                            mGooglePlayController.clearToken();
                        }
						showErrorPopup(Text.values[49], Text.values[50], 1, data.resultMsg);

					}
				}
			}

			@Override
			public void onSuccess(ResultData data) {
				CLog.i();

				// A parse failure or an unhandled result code is passed to onFailure of this same
				// listener, which parses the body again and chooses its own popup.
				AuthResultData authData = getLoginData(data);
				if (authData == null) {
					onFailure(data);
					return;
				}
				CLog.d("loginData.result", authData.result+"");
				// The data is saved before the toast because showLoginToast reads the user id that
				// saveLoginData just stored.
				if (authData.result == 0) {
					saveLoginData(mContext, authData);
					if(mLoginGUIListener!=null) mLoginGUIListener.onSuccess();
					showLoginToast();
					mGaltevelAuthListener.onLoginSuccess(authData.st, authData.getEtJson(), authData.sinfo.utype);
				} else if (authData.result == 9) {
					// Results 9 and 14 on the success path read the nested insp and ub objects,
					// unlike results 8 and 13 on the failure path, which read top-level fields.
					showErrorPopup(authData.insp.title, authData.insp.content, 3, data.resultMsg);
				} else if (authData.result == 14) {

					showErrorPopup(Text.values[16], getMessageUserBlock(authData), 4, data.resultMsg);

				} else {
				    onFailure(data);
				}

			}
		};

		// Every popup this listener shows except the generic one leaves the GUI and auth listeners
		// uninformed, because showErrorPopupNoListener attaches no callbacks.
		mJoinHttpHelperListener = new HttpHelperListener() {

			@Override
			public void onFailure(ResultData data) {
				CLog.i();

				// Any transport or parse failure of a join or convert clears both social tokens,
				// so the next social attempt starts without a cached token.
				if(mFacebookController != null) {
	                mFacebookController.clearToken();
				}
	            if(mGooglePlayController != null) {
	                mGooglePlayController.clearToken();
	            }

				showErrorPopupNoListener(Text.values[23], Text.values[27], 1, data.resultMsg);
			}

			@Override
			public void onSuccess(ResultData data) {
				CLog.i();

				AuthResultData joinData = getLoginData(data);
				if (joinData == null) {
					onFailure(data);
					return;
				}
				CLog.d("loginData.result", joinData.result+"");
				// Only result 0 looks at mRequestType. 113, 114, 123 and 124 save the reply and
				// report onReboot at once. 111 and 121 start a second login. Any other value does
				// nothing.
				if (joinData.result == 0) {
					switch (mRequestType) {
					case 123:
						saveLoginData(mContext, joinData);
                        if(mLoginGUIListener!=null) mLoginGUIListener.onSuccess();
						mGaltevelAuthListener.onReboot(joinData.st, joinData.getEtJson(), joinData.sinfo.utype);
						break;

					case 124:
						saveLoginData(mContext, joinData);
                        if(mLoginGUIListener!=null) mLoginGUIListener.onSuccess();
						mGaltevelAuthListener.onReboot(joinData.st, joinData.getEtJson(), joinData.sinfo.utype);
						break;

					case 113:
						saveLoginData(mContext, joinData);
                        if(mLoginGUIListener!=null) mLoginGUIListener.onSuccess();
						mGaltevelAuthListener.onReboot(joinData.st, joinData.getEtJson(), joinData.sinfo.utype);
						break;

					case 114:
						saveLoginData(mContext, joinData);
	                    if(mLoginGUIListener!=null) mLoginGUIListener.onSuccess();
	                    mGaltevelAuthListener.onReboot(joinData.st, joinData.getEtJson(), joinData.sinfo.utype);
						break;

					// A join by ID and password does not return a usable session by itself. A
					// second request logs in with the stored galtevelId and galtevelPw, and only that
					// reply's data is saved.
					case 111:
						HttpHelper.getInstance().requestLoginByGaltevel(mContext, new HttpHelperListener() {

							@Override
							public void onFailure(ResultData data) {

	                            if(mFacebookController != null) {
	                                mFacebookController.clearToken();
	                            }
	                            if(mGooglePlayController != null) {
	                                mGooglePlayController.clearToken();
	                            }

	                            showErrorPopupNoListener(Text.values[23], Text.values[23], 1, data.resultMsg);
							}

							@Override
							public void onSuccess(ResultData data) {
								// This joinData shadows the outer one, so only the second login's
								// reply is saved and reported.
								final AuthResultData joinData = getLoginData(data);
								if (joinData == null || joinData.result != 0) {
									// This calls the inner listener's own onFailure, so a
									// follow-up login that returns a non-zero result clears the
									// tokens and shows a popup with no callbacks.
									onFailure(data);
									return;
								}
        						saveLoginData(mContext, joinData);
        						// The dialog has only a positive button, and both pressing it and
        						// cancelling lead to the same onSuccess and onReboot calls, so
        						// either way the flow ends in onReboot.
        						showPopupDialog("", Text.values[30], null, null, Text.values[7], new DelayOnClickListenerForDialog() {
        							@Override
        							public void delayOnClick(DialogInterface dialog, int which) {
                                        if(mLoginGUIListener!=null) mLoginGUIListener.onSuccess();
        								mGaltevelAuthListener.onReboot(joinData.st, joinData.getEtJson(), joinData.sinfo.utype);
        							}
        						}, new DialogInterface.OnCancelListener() {
        							@Override
        							public void onCancel(DialogInterface dialog) {
        								CLog.e("", "");
                                        if(mLoginGUIListener!=null) mLoginGUIListener.onSuccess();
        								mGaltevelAuthListener.onReboot(joinData.st, joinData.getEtJson(), joinData.sinfo.utype);
        							}
        						}, true);
							}

						},
						galtevelId,
						galtevelPw,
						CoreConstants.GAME_ID + "");
						break;
					case 121:
						// Same follow-up as case 111. The conversion reply is not saved here, only
						// the login reply that follows it.
						HttpHelper.getInstance().requestLoginByGaltevel(mContext, new HttpHelperListener() {

							@Override
							public void onFailure(ResultData data) {

	                            if(mFacebookController != null) {
	                                mFacebookController.clearToken();
	                            }
	                            if(mGooglePlayController != null) {
	                                mGooglePlayController.clearToken();
	                            }
	                            showErrorPopupNoListener(Text.values[23], Text.values[23], 1, data.resultMsg);
							}

							@Override
							public void onSuccess(ResultData data) {
								final AuthResultData joinData = getLoginData(data);
								if (joinData == null || joinData.result != 0) {
									onFailure(data);
									return;
								}
        						saveLoginData(mContext, joinData);
        						showPopupDialog("", Text.values[30], null, null, Text.values[7], new DelayOnClickListenerForDialog() {
        							@Override
        							public void delayOnClick(DialogInterface dialog, int which) {
                                        if(mLoginGUIListener!=null) mLoginGUIListener.onSuccess();
        								mGaltevelAuthListener.onReboot(joinData.st, joinData.getEtJson(), joinData.sinfo.utype);
        							}
        						}, new DialogInterface.OnCancelListener() {
        							@Override
        							public void onCancel(DialogInterface dialog) {
        								CLog.e("", "");
                                        if(mLoginGUIListener!=null) mLoginGUIListener.onSuccess();
        								mGaltevelAuthListener.onReboot(joinData.st, joinData.getEtJson(), joinData.sinfo.utype);
        							}
        						}, true);
							}

						},
						galtevelId,
						galtevelPw,
						CoreConstants.GAME_ID + "");
						break;
					}

				} else if (joinData.result == 9) {

					// Unlike the login listener, the title here is a fixed text and only the
					// content comes from the server.
					showErrorPopupNoListener(Text.values[12], joinData.insp.content, 3, data.resultMsg);

				} else if (joinData.result == 14) {

					showErrorPopupNoListener(Text.values[16], getMessageUserBlock(joinData), 4, data.resultMsg);
				} else if (joinData.result == 19) {

				    // Each handled error code from here to 2601 clears both social tokens and
				    // shows a fixed message. Results 20 and 22 share one message, and code 1 is
				    // passed but unused by showErrorPopupNoListener.
				    if(mFacebookController != null) {
                        mFacebookController.clearToken();
                    }
                    if(mGooglePlayController != null) {
                        mGooglePlayController.clearToken();
                    }
					showErrorPopupNoListener(Text.values[36], Text.values[21], 1, data.resultMsg);

				} else if (joinData.result == 32) {

				    if(mFacebookController != null) {
                        mFacebookController.clearToken();
                    }
                    if(mGooglePlayController != null) {
                        mGooglePlayController.clearToken();
                    }
					showErrorPopupNoListener(Text.values[38], Text.values[41], 1, data.resultMsg);

				} else if (joinData.result == 15) {

				    if(mFacebookController != null) {
                        mFacebookController.clearToken();
                    }
                    if(mGooglePlayController != null) {
                        mGooglePlayController.clearToken();
                    }
					showErrorPopupNoListener(Text.values[36], Text.values[36], 1, data.resultMsg);

				} else if (joinData.result == 20 || joinData.result == 22) {

				    if(mFacebookController != null) {
                        mFacebookController.clearToken();
                    }
                    if(mGooglePlayController != null) {
                        mGooglePlayController.clearToken();
                    }
					showErrorPopupNoListener(Text.values[36], Text.values[32], 1, data.resultMsg);

				} else if (joinData.result == 12) {

                    if(mFacebookController != null) {
                        mFacebookController.clearToken();
                    }
                    if(mGooglePlayController != null) {
                        mGooglePlayController.clearToken();
                    }

                    showErrorPopupNoListener(Text.values[23], Text.values[24], 1, data.resultMsg);

				} else if (joinData.result == 35) {

				    if(mFacebookController != null) {
                        mFacebookController.clearToken();
                    }
                    if(mGooglePlayController != null) {
                        mGooglePlayController.clearToken();
                    }

					showErrorPopupNoListener("", Text.values[76], 1, data.resultMsg);

				} else if (joinData.result == 36) {

				    if(mFacebookController != null) {
                        mFacebookController.clearToken();
                    }
                    if(mGooglePlayController != null) {
                        mGooglePlayController.clearToken();
                    }

					showErrorPopupNoListener("", Text.values[77], 1, data.resultMsg);

				} else if (joinData.result == 37) {

				    if(mFacebookController != null) {
                        mFacebookController.clearToken();
                    }
                    if(mGooglePlayController != null) {
                        mGooglePlayController.clearToken();
                    }

					showErrorPopupNoListener("", Text.values[87], 1, data.resultMsg);

				}  else if (joinData.result == 2) {

                    if(mFacebookController != null) {
                        mFacebookController.clearToken();
                    }
                    if(mGooglePlayController != null) {
                        mGooglePlayController.clearToken();
                    }

                    showErrorPopupNoListener("", Text.values[10], 1, data.resultMsg);

                } else if (joinData.result == 2601) {

                    if(mFacebookController != null) {
                        mFacebookController.clearToken();
                    }
                    if(mGooglePlayController != null) {
                        mGooglePlayController.clearToken();
                    }

                    showErrorPopupNoListener("", Text.values[80], 1, data.resultMsg);
                } else {
				    // Codes not listed above end in this listener's onFailure, which shows the
				    // generic join failure popup.
				    onFailure(data);
				}

			}
		};
	}

	/**
	 * Builds a JSON object by string concatenation, encrypts it with Crypto.encryptWebAESToString
	 * and URL-encodes the result as the form field i. ct is whole seconds, so 1,234,567 ms becomes
	 * "1234".
	 */
	private String makePostData() {
		Crypto crypto = new Crypto();
	    long seconds = System.currentTimeMillis()/1000;

		// at, ct, fat and n are quoted strings, fat is always empty, and gid and mid are written
		// as bare numbers.
		String input = "{\"at\":\""+Utils.getInstance().loadAccessToken(mContext)+"\"," +
						"\"ct\":\""+Long.toString(seconds)+"\"," +
						"\"fat\":\"\"," +
						"\"n\":\""+AuthCommon.getNationCode(mContext)+"\"," +
						"\"gid\":"+CoreConstants.GAME_ID+"," +
						"\"mid\":"+CoreConstants.MARKET_ID+"}";
		String encryptedInput = crypto.encryptWebAESToString(input);
		String ret = "";
		try {
			// If encoding throws, ret stays empty, so the caller posts an empty body.
			ret = "i="+URLEncoder.encode(encryptedInput, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * removeViewImmediate detaches at once; an exception, such as for a view that was never
	 * attached, is swallowed, so a failed add followed by the delayed remove stays silent.
	 */
	private void removeLayoutFromWM(View v, WindowManager wm) {
	    if(v != null) {
	        try {
	            CLog.d(TAG, "removeLayoutFromWM:"+v.toString()+","+v.hashCode());
	            synchronized(v) {
	                    wm.removeViewImmediate(v);
	            }
	        } catch (Exception e) {
	        }
	    }
	}

	/**
	 * The access token is overwritten only when the reply carries a non-empty one, so a reply
	 * without it keeps the stored token. The session and ext tokens are always overwritten, even
	 * with null.
	 */
	private void saveLoginData(Context context, AuthResultData loginData) {

		if (loginData.at != null && !"".equals(loginData.at))
		    Utils.getInstance().saveAccessToken(context, loginData.at);
		Utils.getInstance().saveSessionToken(context, loginData.st);
		Utils.getInstance().saveExtToken(context, loginData.getEtJson());

		// parseInt runs before any user info is stored, so a non-numeric utype throws
		// NumberFormatException after the tokens are saved but before the user type, id and number
		// are.
		int loginType = Integer.parseInt(loginData.sinfo.utype);

		Common.setUsertype(context, loginData.sinfo.utype);
		// The id is first set to sinfo.id; type 3 then replaces it with fname and type 4 with
		// gname. Example: utype "4" stores gname as the user id and also saves et.gat. Other types
		// keep sinfo.id.
		Common.setUserId(mContext, loginData.sinfo.id);
		AuthCommon.setUserNo(context, loginData.sinfo.no+"");

		switch (loginType) {
		case 3:
			Common.setUserId(mContext, loginData.sinfo.fname);
			AuthCommon.setFacebookName(context, loginData.sinfo.fname);
			break;

		case 4:
			Common.setUserId(mContext, loginData.sinfo.gname);

			AuthCommon.saveGoogleToken(context, loginData.et.gat);
			AuthCommon.setGooglePlusName(context, loginData.sinfo.gname);

			break;
		}

	}

	/**
	 * Shows the view as a non-focusable panel at the top of the window of mOriginalContext, then
	 * removes it after 2000 ms, so key input stays with the window below.
	 */
	private void showAndHideToast(final View toast){

		final WindowManager windowManager = (WindowManager) mOriginalContext.getSystemService(Context.WINDOW_SERVICE);



		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT
		);
		params.gravity = Gravity.TOP;

		addLayoutFromWM(toast, windowManager, params);

		// postDelayed uses the view's own handler, so the removal runs on the UI thread two
		// seconds later even if the add failed.
		toast.postDelayed(new Runnable() {
			@Override
			public void run() {
				removeLayoutFromWM(toast, windowManager);
			}
		}, 2000);

	}

	private void showLoginToast() {
		// The label is the user id that saveLoginData just stored, which for types 3 and 4 is the
		// social name.
		final LoginToastView loginToastView = new LoginToastView(mOriginalContext, Common.getUserId(mContext));
		showAndHideToast(loginToastView);
	}

	private void showLogoutToast(){
		// Built with mContext and an empty name; showToastLogout is called before the view is
		// added.
		final LoginToastView loginToastView = new LoginToastView(mContext, "");
		loginToastView.showToastLogout();
		showAndHideToast(loginToastView);
	}

	/**
	 * The same listener is attached to every button that is shown. A null button label leaves that
	 * button out. The cancel listener only fires when the dialog is cancelable.
	 */
	private void showPopupDialog(String title, String message, String negativeButtonMessage, String neutralButtonMessage, String positiveButtonMessage, DelayOnClickListenerForDialog listener, DialogInterface.OnCancelListener cancelListener, boolean cancelable) {

		AlertDialog.Builder alertDialog;

		// The Builder constructor that takes a theme exists from API 11, so API 10 and below fall
		// back to the default theme.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			alertDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			alertDialog = new AlertDialog.Builder(mContext);
		}

		alertDialog.setTitle(title);
		alertDialog.setCancelable(cancelable);
		alertDialog.setMessage(message);

		if (negativeButtonMessage != null) {
			alertDialog.setNegativeButton(negativeButtonMessage, listener);
		}

		if (neutralButtonMessage != null) {
			alertDialog.setNeutralButton(neutralButtonMessage, listener);
		}

		if (positiveButtonMessage != null) {
			alertDialog.setPositiveButton(positiveButtonMessage, listener);
		}

		// A null cancel listener is allowed, and then cancelling just closes the dialog.
		alertDialog.setOnCancelListener(cancelListener);

		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because mContext need not be an Activity; SINGLE_TOP reuses
	 * the activity if it is already on top. The login type extra tells it which social flow to
	 * run.
	 */
	private void startAuthActivity(int loginType) {

		Intent intent = new Intent(mContext, GaltevelAuthActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(AuthConstants.LOGIN_INTENT_TYPE, loginType);
		mContext.startActivity(intent);

	}

	/**
	 * Opens the member screen with IS_JOIN false, using the given context rather than mContext.
	 */
	private void startConvertActivity(Context context) {

		Intent intent = new Intent(context, GaltevelMemberActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(AuthConstants.IS_JOIN, false);

		context.startActivity(intent);

	}

    private void startLoginGUIActivity(Context context) {

        Intent intent = new Intent(context, GaltevelLoginGUIActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);

    }

	/**
	 * Unity entry points post their work to the UI thread, since the dialogs and views they open
	 * must be created there.
	 */
	public void checkCertificationByUnity(final Activity activity) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				checkAutoLogin();
			}
		});

	}

	/**
	 * Sets 121 before sending, so a successful conversion is followed by a login with the stored
	 * id and password. The current user number is sent along with the new credentials.
	 */
	@Override
	protected void convertByGaltevel(Context context, String id, String password, String email, LoginGUIListener listener) {
		mRequestType = 121;

		CLog.i();
		setCurrentContext(context);
		setLoginGUIListener(listener);

		this.galtevelId = id;
		this.galtevelPw = password;

		HttpHelper.getInstance().requestConvertByGaltevel(context, mJoinHttpHelperListener,
				AuthCommon.getUserNo(mContext),
				id,
				password,
				email,
				CoreConstants.GAME_ID+"");
	}

	/**
	 * Sets 123 so the join listener saves and reports onReboot directly. The Facebook token is
	 * sent together with the stored access token to identify the account being converted.
	 */
	@Override
	protected void convertByFaceBook(Context context, LoginGUIListener listener) {
		mRequestType = 123;

		CLog.i();
		setCurrentContext(context);
		setLoginGUIListener(listener);

		// The social listener is only created when an auth listener exists, because the callbacks
		// report through mGaltevelAuthListener. Otherwise nothing starts.
		if(mGaltevelAuthListener==null) {
			CLog.e(TAG, "mGaltevelAuthListener == null!!!!");
		} else {
			mFacebookListener = new SocialLoginListener() {

				@Override
				public void onFailure(int errorcode) {
					CLog.i();
					showErrorPopup(Text.values[49], Text.values[50], 1, "Facebook client error");
				}

				@Override
				public void onSuccess(String socialToken, String socialId) {
					CLog.i();
                    HttpHelper.getInstance().requestConvertByFacebook(mContext, mJoinHttpHelperListener, socialToken, Utils.getInstance().loadAccessToken(mContext), CoreConstants.GAME_ID+"");
				}
			};
			startAuthActivity(AuthConstants.LOGIN_INTENT_TYPE_FACEBOOK);
		}
	}

	/**
	 * Sets 124 and, like the Facebook conversion, sends the social token with the stored access
	 * token; the Google social id is passed as well.
	 */
	@Override
	protected void convertByGooglePlay(Context context, LoginGUIListener listener) {
		mRequestType = 124;

		CLog.i();
		setCurrentContext(context);
		setLoginGUIListener(listener);

		if(mGaltevelAuthListener==null) {
			CLog.e(TAG, "mGaltevelAuthListener == null!!!!");
		} else {
			mGooglePlayListener = new SocialLoginListener() {

				@Override
				public void onFailure(int errorcode) {

	                // Codes other than 0 and 10002 offer the Google Play services install popup
	                if(errorcode != 0 && errorcode != 10002) {
	                    showGoogleErrorPopup(Text.values[49], Text.values[TextIndex.TEXT_INSTALL_LATEST_GOOGLE_PLAY_GAMES], 1, "Googleplay client error");
	                } else {
	                    showErrorPopup(Text.values[49], Text.values[50], 1, "Googleplay client error");
	                }

				}

				@Override
				public void onSuccess(String socialToken, String socialId) {

					HttpHelper.getInstance().requestConvertByGoogle(mContext, mJoinHttpHelperListener,
                            socialToken, Utils.getInstance().loadAccessToken(mContext),
                            CoreConstants.GAME_ID+"", socialId);
				}

			};
			startAuthActivity(AuthConstants.LOGIN_INTENT_TYPE_GOOGLE);

		}

	}

	/**
	 * Returns whatever context was set last, which may differ from the one passed to an earlier
	 * entry point.
	 */
	@Override
    protected Context getCurrentContext() {
    	return this.mContext;
    }

	/**
	 * Reads the controller without a null check, so mGooglePlayController must be set before this
	 * is called.
	 */
	public GoogleApiClient getGoogleApiClient() {
		return mGooglePlayController.mGoogleApiClient;
	}

	@Override
    protected LoginGUIListener getLoginGUIListener(){
    	return mLoginGUIListener;
    }

	public String getUserNo(Context context) {
		return AuthCommon.getUserNo(context);
	}

	public String getUserType(Context context) {
		return Common.getUserType(context);
	}

	/**
	 * An empty stored token counts the same as no token.
	 */
	@Override
	protected boolean hasAccessToken() {
		CLog.i();

		String accessToken = Utils.getInstance().loadAccessToken(mContext);
		if (accessToken == null || "".equals(accessToken)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * initAuth runs on the UI thread with the activity as context.
	 */
	public void initAuthByUnity(final Activity activity, final GaltevelAuthListener listener) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				initAuth(activity, listener);
			}
		});

	}

	/**
	 * Type "4" is the same user type that saveLoginData handles as a Google Play login.
	 */
	@Override
	protected boolean isGooglePlayUser() {
		String usertype = Common.getUserType(mContext);
		CLog.i("", "UserType : "+usertype);
		if ("4".equals(usertype)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets 111; the credentials are kept in fields before the request because the success path
	 * logs in again with them.
	 */
	@Override
	protected void joinByGaltevel(Context context, String id, String password, String email, LoginGUIListener listener) {
		mRequestType = 111;

		CLog.i();
		setCurrentContext(context);
		setLoginGUIListener(listener);

		this.galtevelId = id;
		this.galtevelPw = password;
		HttpHelper.getInstance().requestJoinByGaltevel(context, mJoinHttpHelperListener, id, password, email, CoreConstants.GAME_ID+"");

	}

	/**
	 * Sets 113 and reuses the Facebook login flow, but with the join listener, so the reply is
	 * handled as a join.
	 */
	@Override
	protected void joinByFaceBook(Context context, LoginGUIListener listener) {
		mRequestType = 113;

	    CLog.i();
	    loginByFaceBook(context, listener, mJoinHttpHelperListener);
	}

	@Override
	protected void joinByGooglePlay(Context context, LoginGUIListener listener) {
		mRequestType = 114;

	    CLog.i();
	    loginByGooglePlay(context, listener, mJoinHttpHelperListener);
	}

	/**
	 * Uses the current mContext and leaves the GUI listener unchanged, so a listener set by an
	 * earlier flow can receive onSuccess from this login.
	 */
	@Override
	protected void loginByAccessToken() {
		CLog.i();
		HttpHelper.getInstance().requestToken(mContext, mHttpHelperListener,
				Utils.getInstance().loadAccessToken(mContext),
				CoreConstants.GAME_ID+"");
	}

	@Override
	protected void loginByGaltevel(Context context, String id, String password, LoginGUIListener listener) {
		CLog.i();
		setCurrentContext(context);
		setLoginGUIListener(listener);

		HttpHelper.getInstance().requestLoginByGaltevel(context, mHttpHelperListener, id, password, CoreConstants.GAME_ID + "");
	}

	@Override
	protected void loginByFaceBook(Context context, LoginGUIListener listener) {
	    CLog.i();
	    loginByFaceBook(context, listener, mHttpHelperListener);
	}

	/**
	 * httpListener decides whether the server reply is treated as a login or a join. mRequestType
	 * is not touched here, so the join paths must set it before calling in.
	 */
	protected void loginByFaceBook(Context context, LoginGUIListener listener, final HttpHelperListener httpListener) {
		CLog.i();
		setCurrentContext(context);
		setLoginGUIListener(listener);

		if(mGaltevelAuthListener==null) {
			CLog.e(TAG, "mGaltevelAuthListener == null!!!!");
		} else {

			mFacebookListener = new SocialLoginListener() {

				@Override
				public void onFailure(int errorcode) {
					showErrorPopup(Text.values[49], Text.values[50], 1, "Facebook client error");

				}

				@Override
				public void onSuccess(String socialToken, String socialId) {
					HttpHelper.getInstance().requestLoginByFacebook(mContext, httpListener, socialToken, CoreConstants.GAME_ID + "");
				}
			};
			startAuthActivity(AuthConstants.LOGIN_INTENT_TYPE_FACEBOOK);

		}
	}

	@Override
	protected void loginByGooglePlay(Context context, LoginGUIListener listener) {
	    CLog.i();
	    loginByGooglePlay(context, listener, mHttpHelperListener);
	}

	/**
	 * Same as the Facebook variant; a failure code of 0 or 10002 shows the generic popup, and any
	 * other code offers the install popup.
	 */
	protected void loginByGooglePlay(Context context, LoginGUIListener listener, final HttpHelperListener httpListener) {
		CLog.i();
		setCurrentContext(context);
		setLoginGUIListener(listener);

		if (mGaltevelAuthListener == null) {
			CLog.e(TAG, "mGaltevelAuthListener == null!!!!");
		} else {

			mGooglePlayListener = new SocialLoginListener() {

				@Override
				public void onFailure(int errorcode) {

	                // Codes other than 0 and 10002 offer the Google Play services install popup
	                if(errorcode != 0 && errorcode != 10002) {
	                    showGoogleErrorPopup(Text.values[49], Text.values[TextIndex.TEXT_INSTALL_LATEST_GOOGLE_PLAY_GAMES], 1, "Googleplay client error");
	                } else {
	                    showErrorPopup(Text.values[49], Text.values[50], 1, "Googleplay client error");
	                }

				}

				@Override
				public void onSuccess(String socialToken, String socialId) {
					HttpHelper.getInstance().requestLoginByGoogle(mContext, httpListener, socialToken, CoreConstants.GAME_ID + "", socialId);
				}

			};
			startAuthActivity(AuthConstants.LOGIN_INTENT_TYPE_GOOGLE);

		}
	}

	/**
	 * Uses mContext as is and leaves the GUI listener unchanged.
	 */
	@Override
	protected void loginByGuest() {

		CLog.i();
		HttpHelper.getInstance().requestLoginGuest(mContext, mHttpHelperListener, CoreConstants.GAME_ID+"");

	}

	/**
	 * On failure nothing local is cleared; only the banner and notice flags are reloaded from
	 * storage.
	 */
	@Override
	public void logout(final Context context) {

		setCurrentContext(context);

		HttpHelper.getInstance().requestLogout(context, new HttpHelperListener() {

			@Override
			public void onFailure(ResultData data) {
				CLog.e("", "logout error");

				CoreConstants.IsBannerVisibleOnAppStarted = AuthCommon.getIsBannerVisible(context);
				CoreConstants.IsNoticeVisibleOnAppStarted = AuthCommon.getIsNoticeVisible(context);

			}

			@Override
			public void onSuccess(ResultData data) {

			    // If any step throws, the rest of the clearing is skipped, but the flags, the
			    // toast and onLogoutSuccess still run after the catch.
			    try {
	                Utils.getInstance().removeAccessToken(context);
	                Utils.getInstance().removeSessionToken(context);
	                Utils.getInstance().removeExtToken(context);
	                Utils.getInstance().removeFacebookToken(context);
	                Common.setUserId(context, "");
	                AuthCommon.setFacebookName(context, "");
	                Common.setUsertype(context, "");
	                AuthCommon.removeGoogleToken(context);
	                AuthCommon.setGooglePlusName(context, "");
					if (mGooglePlayController != null) {
						mGooglePlayController.clearToken();
					}

					if (mFacebookController != null) {
						mFacebookController.clearToken();
					}
					    } catch (Exception e) {
			        e.printStackTrace();
			    }

				CoreConstants.IsBannerVisibleOnAppStarted = AuthCommon.getIsBannerVisible(context);
				CoreConstants.IsNoticeVisibleOnAppStarted = AuthCommon.getIsNoticeVisible(context);

				showLogoutToast();
				// Called without a null check, so setAuthListener must have run before logout
				// completes.
				mGaltevelAuthListener.onLogoutSuccess();

			}
		}, CoreConstants.GAME_ID+"");
	}

	public void logoutByUnity(final Activity activity) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				logout(activity);
			}
		});

	}

	/**
	 * Only the Google API client is disconnected; the Facebook controller is left as it is.
	 */
	public void onDestroyByDisconnect() {

		if (mGooglePlayController != null) {
			if (mGooglePlayController.mGoogleApiClient != null) {
				CLog.w();
				mGooglePlayController.mGoogleApiClient.disconnect();
			}
		}

	}

	/**
	 * The negative button, labelled Text.values[7], starts the guest login. The positive button,
	 * Text.values[8], matches no case and only closes the dialog. Passing no cancel listener means
	 * cancelling does nothing.
	 */
	public void openGuestLoginPopup() {
		showPopupDialog("Guest Log-in", Text.values[6], Text.values[7], null, Text.values[8], new DelayOnClickListenerForDialog() {
			@Override
			public void delayOnClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON_NEGATIVE:
					loginByGuest();
					break;
				}

			}
		}, null, true);
	}

	@Override
	protected void requestAuthInfo(final Context context) {
		// All four flags are turned off first, so after a successful reply only the methods it
		// lists remain enabled.
		AuthCommon.setUseGaltevelLogin(context, false);
		AuthCommon.setUseGuestLogin(context, false);
		AuthCommon.setUseFacebookLogin(context, false);
		AuthCommon.setUseGoogleLogin(context, false);

		HttpHelper.getInstance().requestAuthInfo(context, new HttpHelperListener() {

			@Override
			public void onFailure(ResultData data) {
				CLog.i("AuthList", "failed");
				// If the request fails, all four methods are enabled so the user still has a way
				// to log in.
				AuthCommon.setUseGaltevelLogin(context, true);
				AuthCommon.setUseGuestLogin(context, true);
				AuthCommon.setUseFacebookLogin(context, true);
				AuthCommon.setUseGoogleLogin(context, true);
				mGaltevelAuthListener.onInitAuthFailed();
			}

			@Override
			public void onSuccess(ResultData data) {
				AuthResultData authData = getLoginData(data);

				if (authData == null) {
					onFailure(data);
				} else {
					// 서버에서 넘어오는 값은 콤마(',')로 구분되어 있으므로 구조를 만든다.
					String Auth = authData.Auth;

					if (Auth != null && !"".equals(Auth)) {

						// The server sends a comma-separated list such as "1,3". That turns on the
						// Galtevel and Facebook logins. Unknown entries are ignored, and entries are
						// not trimmed, so " 3" matches nothing.
						String[] authList = Auth.split(",");

						for (String auth : authList) {
							if (auth.equals("1")) {
								AuthCommon.setUseGaltevelLogin(context, true);
							} else if (auth.equals("2")) {
								AuthCommon.setUseGuestLogin(context, true);
							} else if (auth.equals("3")) {
								AuthCommon.setUseFacebookLogin(context, true);
							} else if (auth.equals("4")) {
								AuthCommon.setUseGoogleLogin(context, true);
							}
						}
						// Banner, notice and floating settings are updated only when the Auth list
						// is non-empty; otherwise the earlier values remain.
						CLog.i("Banner", ""+authData.Banner);
						CLog.i("Notice", ""+authData.Notice);

						AuthCommon.setIsBannerVisible(context, authData.Banner);
						AuthCommon.setIsNoticeVisible(context, authData.Notice);
						CoreConstants.IsBannerVisibleOnAppStarted = authData.Banner;
						CoreConstants.IsNoticeVisibleOnAppStarted = authData.Notice;
						CoreConstants.IsFloatingVisible = authData.Floating;
					} else {
						// 내려오는 값이 없다면 4가지 로그인 방식을 모두 보여주도록 한다.
						AuthCommon.setUseGaltevelLogin(context, true);
						AuthCommon.setUseGuestLogin(context, true);
						AuthCommon.setUseFacebookLogin(context, true);
						AuthCommon.setUseGoogleLogin(context, true);
					}

					// The first argument is the guest flag. The second is true if any
					// account-based login (Galtevel, Facebook or Google) is enabled.
					mGaltevelAuthListener.onInitAuthSuccess(AuthCommon.getUseGuestLogin(mContext),
							(AuthCommon.getUseGaltevelLogin(mContext) || AuthCommon.getUseFacebookLogin(mContext) || AuthCommon.getUseGoogleLogin(mContext)));
				}
			}
		}, CoreConstants.GAME_ID);
	}

	/**
	 * Throws NullPointerException when no context has been set, so setContext must come first. It
	 * then rebuilds both reply listeners.
	 */
	@Override
	public void setAuthListener(GaltevelAuthListener authListener) {

		if (mContext == null) {
			throw new NullPointerException("Galtevel Context is null!!");
		}
		this.mGaltevelAuthListener = authListener;
		makeHttpHelperListener();

	}

    public void setContext(Context context){
        setCurrentContext(context);
    }

	@Override
    protected void setCurrentContext(Context context) {
    	this.mContext = context;
    }

	@Override
    protected void setLoginGUIListener(LoginGUIListener listener) {
    	this.mLoginGUIListener = listener;
    }

	/**
	 * The context argument is ignored; the market id is global and is read by makePostData as mid.
	 */
	@Deprecated
	public void setMarketId(Context context, int marketId) {

		CoreConstants.MARKET_ID = marketId;

	}

	@Override
	public void showConvertMember() {
		startConvertActivity(mContext);
	}

	/**
	 * Shows a single negative button. Pressing it or cancelling both report onFailure to the GUI
	 * listener, if one is set, and to the auth listener with resultCode and resultMsg.
	 */
	public void showErrorPopup(String title, String message, final int resultCode, final String resultMsg) {
        showPopupDialog(title, message, Text.values[7], null, null, new DelayOnClickListenerForDialog() {

            @Override
            public void delayOnClick(DialogInterface dialog, int which) {
                if (mLoginGUIListener != null) mLoginGUIListener.onFailure();
                mGaltevelAuthListener.onFailure(resultCode, resultMsg);
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CLog.e("", "");
                if (mLoginGUIListener != null) mLoginGUIListener.onFailure();
                mGaltevelAuthListener.onFailure(resultCode, resultMsg);
            }
        }, true);
	}

	/**
	 * No callback is attached, so closing this popup never notifies mLoginGUIListener or
	 * mGaltevelAuthListener. resultCode and resultMsg are not used.
	 */
	public void showErrorPopupNoListener(String title, String message, final int resultCode, final String resultMsg) {

		showPopupDialog(title, message, Text.values[7], null, null, null, null, true);

	}

	/**
	 * The button reports the failure first and then opens the Play Store page for Google Play
	 * services. If no app can open that link, the exception is caught and only logged. Cancelling
	 * reports the failure without opening the store.
	 */
	public void showGoogleErrorPopup(String title, String message, final int resultCode, final String resultMsg) {

	    showPopupDialog(title, message, Text.values[TextIndex.TEXT_INSTALL], null, null, new DelayOnClickListenerForDialog() {

	        @Override
	        public void delayOnClick(DialogInterface dialog, int which) {
	            if (mLoginGUIListener != null) {
	                mLoginGUIListener.onFailure();
	            }

	            mGaltevelAuthListener.onFailure(resultCode, resultMsg);

	            try {
	                Intent intent = new Intent(Intent.ACTION_VIEW);
	                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                intent.setData(Uri.parse("market://details?id=com.google.android.gms"));
	                mContext.startActivity(intent);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CLog.e("", "");
                if (mLoginGUIListener != null) mLoginGUIListener.onFailure();
                mGaltevelAuthListener.onFailure(resultCode, resultMsg);
            }
        }, true);
    }


	/**
	 * Switches mContext to mOriginalContext before the dialog is built, because showPopupDialog
	 * creates its builder from mContext.
	 */
	@Override
	public void showGuestLoginView() {

		CLog.i();
		setCurrentContext(mOriginalContext);
		openGuestLoginPopup();
	}

	public void showGuestLoginViewByUnity(final Activity activity) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showGuestLoginView();
			}
		});

	}


    /**
     * Uses whatever context was set last; the GUI activity is started with NEW_TASK so a
     * non-Activity context also works.
     */
    @Override
    public void showLoginView() {
        CLog.i();

        startLoginGUIActivity(mContext);
    }

	/**
	 * A stored user type of "2" is sent to the convert screen instead of the web view. Otherwise
	 * the URL is the auth base URL plus the language name and "/User/MyInfo", posted with the
	 * encrypted data from makePostData.
	 */
	@Override
	public void showMyInfoWebView() {
		CLog.i();

		if ("2".equals(Common.getUserType(mContext))) {
			showConvertMember();
			return;
		}

        String url = CoreConstants.BaseURL.AUTH_WEB_URL + "/" + Common.getLanguageName(mContext) + "/User/MyInfo";

		CWebViewController.getInstance().showMyInfoWebView(mContext, url, Text.values[88], makePostData());

	}
}
