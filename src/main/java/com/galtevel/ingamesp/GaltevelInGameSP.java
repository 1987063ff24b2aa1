/*
 * Hosts in-game service UI on a full-screen RelativeLayout laid over the activity's content. It
 * forwards calls to the banner, exit popup, floating menu, coupon, offer wall, agreement and
 * web-view components. The layout is attached on the UI thread, so it may not be on screen yet
 * when the constructor returns. The exit popup and floating menu must be created with
 * initExitPopup and initFloatingMenu first; until then their request, show and hide methods do
 * nothing. Several actions need a non-empty CoreConstants.USER_KEY, and static flags in
 * CoreConstants suppress the first notice call and the first banner call.
 */
package com.galtevel.ingamesp;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.ingamesp.agree.AgreeViewListener;
import com.galtevel.ingamesp.agree.Agreement;
import com.galtevel.ingamesp.banner.FullBannerListener;
import com.galtevel.ingamesp.banner.FullBannerView;
import com.galtevel.ingamesp.cwebview.CWebViewController;
import com.galtevel.ingamesp.exitpopup.ExitPopup;
import com.galtevel.ingamesp.exitpopup.ExitPopupListener;
import com.galtevel.ingamesp.floating.GaltevelFloating;
import com.galtevel.ingamesp.floating.FloatingListener;
import com.galtevel.ingamesp.offerwall.OfferWallHelper;

public class GaltevelInGameSP
{
	/**
	 * Built from the SDK major, minor and build numbers.
	 */
	public static final String Version = GaltevelInGameSPConstants.SDK.VERSION;

	private Activity mActivity;
	private RelativeLayout mMainLayout;

	/**
	 * The banner currently in mMainLayout; showFullBanner replaces it on each call.
	 */
	private FullBannerView mAdFull = null;
	private ExitPopup mExitPopup = null;
	private GaltevelFloating mFloatingMenu = null;

	public GaltevelInGameSP(Activity activity)
	{
		mAdFull = null;
		mExitPopup = null;
		mFloatingMenu = null;

		mActivity = activity;
		mMainLayout = new RelativeLayout(mActivity.getApplicationContext());
		// Posted to the UI thread because adding views must happen there.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity.addContentView(mMainLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			}
		});
	}

	public void destroy()
	{
		if (mExitPopup != null)
		{
			mExitPopup.destroy();
		}

		if (mFloatingMenu != null)
		{
			mFloatingMenu.destroy();
		}

		if (mAdFull != null)
		{
			// Removal and destroy run on the UI thread because they change the view hierarchy.
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mMainLayout.removeView(mAdFull);
					mAdFull.destroy();
				}
			});
		}
	}

	public Activity getActivity()
	{
		return mActivity;
	}

	public RelativeLayout getMainLayout()
	{
		return mMainLayout;
	}

	/**
	 * True only when a banner exists and its canGoBack returns false; with no banner it is false.
	 */
	public boolean closeFullBanner()
	{
		return mAdFull != null && ! mAdFull.canGoBack();
	}

	/**
	 * Calling this again destroys the previous popup before creating its replacement.
	 */
	public void initExitPopup(ExitPopupListener popupListener)
	{
		if (mExitPopup != null)
		{
			mExitPopup.destroy();
		}

		mExitPopup = new ExitPopup(mActivity, popupListener);
	}

	public void initFloatingMenu(int locationType, int locationY, FloatingListener fmNetworkListener)
	{
		// The floating menu is a singleton, so every GaltevelInGameSP shares it.
		mFloatingMenu = GaltevelFloating.getInstance();
		mFloatingMenu.initialize(this, locationType, locationY, fmNetworkListener);
	}

	public void requestExitPopupInfo()
	{
		if (mExitPopup != null)
		{
			mExitPopup.requestPromotionInfo();
		}
	}

	public void requestFloatingMenuInfo()
	{
		if (mFloatingMenu != null)
		{
			// If the user type fails to parse, for example a non-numeric string, the exception is
			// printed and 0 is sent.
			int nUserType = 0;
			try{
				nUserType = Integer.parseInt(Common.getUserType(mActivity));
				Log.d("", "UserType=" + nUserType);
			}catch (Exception ex){ex.printStackTrace();}
			mFloatingMenu.requestInfo(CoreConstants.PLATFORM_ID, CoreConstants.MARKET_ID, nUserType);
		}
	}

	public void sendLogForOfferWall(int runningTypeId)
	{
		OfferWallHelper.sendLaunchLog(mActivity, runningTypeId);
	}

	public void showAgreement(AgreeViewListener listener)
	{
		Agreement.getInstance().showAgreement(mActivity, listener);
	}

	public void showCoupon()
	{
		// Null or empty key only logs a warning and shows nothing.
		if (CoreConstants.USER_KEY != null && CoreConstants.USER_KEY.length() > 0)
		{
			// 쿠폰 화면 실행
			CWebViewController.getInstance().showCoupon(mActivity, CoreConstants.PLATFORM_ID, CoreConstants.USER_KEY, CoreConstants.USER_ID, CoreConstants.MARKET_ID);
		}
		else
		{
			CLog.w("", "Failed to call showCouponWebView() : UserKey is empty");
		}
	}

	public void showExitPopup()
	{
		if (mExitPopup != null)
		{
			mExitPopup.show();
		}
	}

	public void showFloatingMenu()
	{
		if (mFloatingMenu != null && CoreConstants.IsFloatingVisible)
		{
			mFloatingMenu.show();
		}
	}

	public void showNewsWebViewWithNotice()
	{
		// The first call after start only sets the shared flag and shows nothing; later calls open
		// the notice view.
		if (! CoreConstants.IsNoticeVisibleOnAppStarted)
		{
			CoreConstants.IsNoticeVisibleOnAppStarted = true;
		}
		else
		{
			// 공지 WebView 창 출력
			CWebViewController.getInstance().showNewsWebViewWithNotice(mActivity, CoreConstants.MARKET_ID);
		}
	}

	public void showOfferWall()
	{
		if (CoreConstants.USER_KEY != null && CoreConstants.USER_KEY.length() > 0)
		{
			OfferWallHelper.showOfferWall(mActivity, CoreConstants.PUBLISH_ID, CoreConstants.PLATFORM_ID, CoreConstants.USER_KEY, CoreConstants.USER_ID);
		}
		else
		{
			CLog.w("", "Failed to call showOfferWall(int) : UserKey is empty");
		}
	}

	/**
	 * A null listener is logged and nothing is shown. The first call after start sets the shared
	 * flag and reports closeFullBannerNothing(bannerType) without a banner. Later calls destroy
	 * the old banner, then on the UI thread remove it, add a new one and start its load.
	 */
	public void showFullBanner(final String bannerType, final FullBannerListener fullBannerListener)
	{
		if (fullBannerListener == null)
		{
			CLog.e("", "Failed to call showAdFullBanner, fullBannerListener is null");
		}
		else
		{
			if (!CoreConstants.IsBannerVisibleOnAppStarted)
			{
				CoreConstants.IsBannerVisibleOnAppStarted = true;
				fullBannerListener.closeFullBannerNothing(bannerType);
			}
			else
			{
				if (mAdFull != null)
				{
					mAdFull.destroy();
				}

				mActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// mAdFull still refers to the old banner here, because the replacement is
						// assigned only below.
						if (mAdFull != null)
						{
							mMainLayout.removeView(mAdFull);
						}

						mAdFull = new FullBannerView(mActivity, CoreConstants.USER_KEY, bannerType, CoreConstants.MARKET_ID, CoreConstants.PLATFORM_ID);
						mAdFull.setAdFullListener(fullBannerListener);

						mMainLayout.addView(mAdFull);

						// 배너 보여주기
						mAdFull.asyncLoadAd();
					}
				});
			}
		}
	}

	/**
	 * Uses "VIP" as the click action.
	 */
	public void showVipWebView()
	{
		showVipWebView("VIP");
	}

	/**
	 * Builds VIP_URL?GID=game&Uno=userKey&Mcnc=carrier&LN=language. With an empty or null user key
	 * it does nothing and logs nothing.
	 */
	public void showVipWebView(String clickAction)
	{
		if (CoreConstants.USER_KEY != null && CoreConstants.USER_KEY.length() > 0)
		{
			StatusUtils statusUtils = new StatusUtils(mActivity);
			String carrierCode = statusUtils.getCarrierCode();

			StringBuilder pagerUrlBuilder = new StringBuilder(CoreConstants.BaseURL.VIP_URL);
			pagerUrlBuilder.append("?");
			pagerUrlBuilder.append("GID=").append(CoreConstants.GAME_ID).append("&");
			pagerUrlBuilder.append("Uno=").append(CoreConstants.USER_KEY).append("&");
			pagerUrlBuilder.append("Mcnc=").append(carrierCode).append("&");
			pagerUrlBuilder.append("LN=").append(Common.getLanguageName(mActivity));

			CLog.d("", pagerUrlBuilder.toString());

			CWebViewController.getInstance().showWebPageWebView(mActivity, pagerUrlBuilder.toString(), clickAction);
		}
	}

	public void showWebPageWebView(String targetURL)
	{
		CWebViewController.getInstance().showWebPageWebView(mActivity, targetURL);
	}

	public void showWebPageWebView(String targetURL, String clickAction)
	{
		CWebViewController.getInstance().showWebPageWebView(mActivity, targetURL, clickAction);
	}

	public void hideFloatingMenu()
	{
		if (mFloatingMenu != null)
		{
			mFloatingMenu.hide();
		}
	}
}
