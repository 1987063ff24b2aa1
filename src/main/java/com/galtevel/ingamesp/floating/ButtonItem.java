/*
 * One floating-menu button built from a single server-supplied Data entry. It sizes itself from a
 * dp constant and shows the entry's bitmap, plus a top-right badge when the entry's alarm flag is
 * set. A click first clears the badge, saving the entry's sequence through AlarmPreference and
 * asking GaltevelFloating to refresh its alarm image. It then dispatches on ButtonCode to a web
 * page, offer wall, coupon or ad handler. clickAD is static and takes its context and entry as
 * arguments, so it needs no ButtonItem instance.
 */
package com.galtevel.ingamesp.floating;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.LogSender;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.ingamesp.GaltevelInGameSPConstants;
import com.galtevel.ingamesp.cwebview.CWebViewController;
import com.galtevel.ingamesp.floating.network.FloatingResultData;
import com.galtevel.ingamesp.util.LinkUtils;

import java.lang.reflect.Method;

public class ButtonItem extends RelativeLayout {
	/**
	 * Size in dp; the constructor multiplies it by the screen density to get pixels.
	 */
	public static final float BUTTON_SIZE = 72;
	private ImageView mButtonImageView;
	private ImageView mAlarmImageView;
	private FloatingResultData.Data mFloatingResultData;
	private Context mContext;
	private boolean mIsLeftMargin = false;

	public ButtonItem(Context context, FloatingResultData.Data floatingResultData, boolean isLeftMargin, float density) {
		super(context);
		mContext = context;
		mFloatingResultData = floatingResultData;
		mIsLeftMargin = isLeftMargin;
		// Adding 0.5 before truncating rounds to the nearest pixel: density 1.5 gives 108.0 → 108,
		// and density 1.33 gives 95.76 + 0.5 = 96.26 → 96.
		int buttonSize = (int) (BUTTON_SIZE * density + 0.5f);
		
		// These are LinearLayout params, so the side margin takes effect only when this view sits
		// inside a LinearLayout.
		LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(buttonSize, buttonSize);
		int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
		// The 8dp gap goes on one side only, chosen by the caller through isLeftMargin.
		if (mIsLeftMargin) {
			rl.leftMargin = margin;
		} else {
			rl.rightMargin = margin;
		}
		
		this.setLayoutParams(rl);
		

		// With null data the button stays an empty, unclickable box of the computed size.
		if (null != floatingResultData) {
			mButtonImageView = new ImageView(context);
			mButtonImageView.setOnClickListener(mListener);
			mButtonImageView.setImageBitmap(floatingResultData.bitmap);
			
			addView(mButtonImageView);

			if(floatingResultData.getAlarm())// 알람이 있을경우
			{
				mAlarmImageView = new ImageView(context);
				// The badge drawable is resolved by name at runtime through getId, not through a
				// compiled resource constant.
				mAlarmImageView.setImageResource(getId("galtevel_floating_alarm", "drawable"));
				RelativeLayout.LayoutParams rlAlarm = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rlAlarm.addRule(ALIGN_PARENT_TOP);
				rlAlarm.addRule(ALIGN_PARENT_RIGHT);
				addView(mAlarmImageView, rlAlarm);
			}
		}
	}

	public static void clickAD(Context context, FloatingResultData.Data floatingResultData) {
		// LinkType 1 opens the offer wall and 2 or 3 open Link in a web activity. Any other value
		// opens nothing, but the ad log below is still attempted.
		switch (floatingResultData.LinkType) {
		case 1:
			GaltevelFloating.mGaltevelInGameSP.showOfferWall();
			break;
		case 2:
		case 3:
			LinkUtils.getInstance().startWebActivity(context, floatingResultData.Link);
			break;
		}
		
		int type = 0;
		// Only ICON_AD (log type 9) and BANNER_AD (log type 8) send an ad log with the entry's
		// AdvertisingNo; every other code only logs a warning and returns.
		switch (floatingResultData.ButtonCode) {
		case GaltevelFloating.ButtonCode.ICON_AD:	// 배너
			type = 9;
			break;
		case GaltevelFloating.ButtonCode.BANNER_AD:	// 팝업
			type = 8;
			break;
		default:
			CLog.w("", "Not send LogData : ButtonCode=" + floatingResultData.ButtonCode);
			return;
		}
		// 11:배너, 12:팝업만 AD로그를 남김
		LogSender.send(context, type, floatingResultData.AdvertisingNo, 3);
	}

	private View.OnClickListener mListener = new View.OnClickListener() {
		public void onClick(View view) {
			// mAlarmImageView is set to null below, so the badge is cleared only on the first
			// click.
			if (null != mAlarmImageView) {
				// Storing this sequence makes a later isDiff for the same button and sequence
				// return false.
				AlarmPreference.storeSequence(mContext, mFloatingResultData.ButtonCode, mFloatingResultData.Sequence);
				removeView(mAlarmImageView);
				mAlarmImageView = null;
				mFloatingResultData.setAlarm(false);
				// The entry's flag is cleared before this refresh, so any check of it during the
				// refresh already sees no alarm.
				GaltevelFloating.getInstance().setAlarmImage();
			}
			
			String link = mFloatingResultData.Link;

			switch (mFloatingResultData.ButtonCode) {
			// 계정
			case GaltevelFloating.ButtonCode.MY_INFO:
				try {
					// GaltevelAuth is looked up by reflection, so this module builds and runs without
					// it. If the class is absent, the exception is printed and the click does
					// nothing.
					Class<?> galtevelAuthClass = Class.forName("com.galtevel.auth.GaltevelAuth");
					Object galtevelAuth 		= galtevelAuthClass.getMethod("getInstance").invoke(null);
					Method method 			= galtevelAuthClass.getMethod("showMyInfoWebView");
					method.invoke(galtevelAuth);
				} catch(Exception e) {
					e.printStackTrace();
					break;
				}
				break;
			// 공지
			case GaltevelFloating.ButtonCode.NOTICE:
				GaltevelFloating.mGaltevelInGameSP.showNewsWebViewWithNotice();
				break;
			// 커뮤니티, 구글+, 설문조사, 페이스북
			case GaltevelFloating.ButtonCode.FACEBOOK:
				GaltevelFloating.mGaltevelInGameSP.showWebPageWebView(link, "FACEBOOK");
				break;
			case GaltevelFloating.ButtonCode.COMMUNITY:
				GaltevelFloating.mGaltevelInGameSP.showWebPageWebView(link, "COMMUNITY");
				break;
			case GaltevelFloating.ButtonCode.GOOGLE_PAGE:
				GaltevelFloating.mGaltevelInGameSP.showWebPageWebView(link, "GOOGLE+");
				break;
			case GaltevelFloating.ButtonCode.SURVEY:
				GaltevelFloating.mGaltevelInGameSP.showWebPageWebView(link, "SURVEY");
				break;
			case GaltevelFloating.ButtonCode.CALREZA_GAME_PAGE:
				GaltevelFloating.mGaltevelInGameSP.showWebPageWebView(link, "CALREZA MOBILE");
				break;
			// FAQ, 친구 초대
			case GaltevelFloating.ButtonCode.CUSTOM_SUPPORT:
				// Support is the only case that goes straight to CWebViewController, with
				// full-sensor orientation and the FAQ link that getFaqLink resolves.
				CWebViewController.getInstance().showWebPageWebView(mContext, getFaqLink(link), "CUSTOMER SUPPORT", ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				break;
			case GaltevelFloating.ButtonCode.FRIEND_INVITE:
				StatusUtils statusUtils = new StatusUtils(mContext);
				// The invite page URL comes from fixed core settings and the user's current state,
				// not from the entry's Link; appendQueryParameter encodes each value.
				String url = CoreConstants.BaseURL.FLOATING_FRIEND_INVITE_URL + "/Invite/MyInvite?";
				Uri.Builder uri = Uri.parse(url).buildUpon();
				uri.appendQueryParameter("GameId", String.valueOf(CoreConstants.GAME_ID));
				uri.appendQueryParameter("LanguageCode", statusUtils.getLanguageName());
				uri.appendQueryParameter("OS", String.valueOf(GaltevelInGameSPConstants.OSType));
				uri.appendQueryParameter("MarketId", String.valueOf(CoreConstants.MARKET_ID));
				uri.appendQueryParameter("UserNo", String.valueOf(CoreConstants.USER_KEY));
				uri.appendQueryParameter("WorldCode", String.valueOf(CoreConstants.WorldCode));
				uri.appendQueryParameter("ServerCode", String.valueOf(CoreConstants.ServerCode));
				uri.appendQueryParameter("CharKey", String.valueOf(CoreConstants.CharKey));
				GaltevelFloating.mGaltevelInGameSP.showWebPageWebView(uri.build().toString(), "INVITE FRIENDS");
				break;
			case GaltevelFloating.ButtonCode.OFFERWALL:
				// 오퍼월
				GaltevelFloating.mGaltevelInGameSP.showOfferWall();
				break;
			case GaltevelFloating.ButtonCode.VIP:
				// VIP하트컬렉션
				GaltevelFloating.mGaltevelInGameSP.showVipWebView();
				break;
			case GaltevelFloating.ButtonCode.COUPON:
				//쿠폰
				GaltevelFloating.mGaltevelInGameSP.showCoupon();
				break;
			// BANNER_AD has no case here, so clicking such a button falls to default and does
			// nothing; clickAD handles ICON_AD.
			case GaltevelFloating.ButtonCode.ICON_AD:
				// 광고 배너
				clickAD(mContext, mFloatingResultData);
				break;
			default:
			}

		}
	};

	// 스키마 링크가 없을경우 http링크가 들어감
	private String getFaqLink(String faqLink) {
		String link;
		// A null or empty link, or the literal text "null", falls back to the FAQ list page built
		// from the language name and GAME_ID.
		if ((null == faqLink) || ("".equals(faqLink)) || (faqLink.equals("null"))) {
			link = CoreConstants.BaseURL.FAQ_URL + "/" + Common.getLanguageName(mContext) + "/" + CoreConstants.GAME_ID
					+ "/Faq/List";
		} else {
			link = addCSLinkParameter(faqLink);
		}
		return link;
	}

	/**
	 * Appends six device and user parameters and keeps any query the link already has; a null
	 * USER_ID is sent as an empty GameNickName. A null or empty link comes back unchanged.
	 */
	private String addCSLinkParameter(String link) {
		String paramUrl = link;
		
		if ((link != null) && (link.length() > 0)) {
			Uri uri = Uri.parse(link);
			StatusUtils statusUtils = new StatusUtils(mContext);
			Uri.Builder uriBuilder = uri.buildUpon();

			uriBuilder.appendQueryParameter("PlatformId", String.valueOf(CoreConstants.PLATFORM_ID));
			uriBuilder.appendQueryParameter("OsVer", statusUtils.getOSVersion());
			uriBuilder.appendQueryParameter("OsType", String.valueOf(GaltevelInGameSPConstants.OSType));
			uriBuilder.appendQueryParameter("UserKey", CoreConstants.USER_KEY);
			uriBuilder.appendQueryParameter("DeviceModel", statusUtils.getModel());
			uriBuilder.appendQueryParameter("GameNickName", (CoreConstants.USER_ID == null) ? "" : CoreConstants.USER_ID);

			paramUrl = uriBuilder.build().toString();
		}
		return paramUrl;
	}

	private int getId(String name, String defType){
		// getIdentifier returns 0 when no resource of that name and type exists in the app
		// package.
		return mContext.getResources().getIdentifier(name, defType, mContext.getPackageName());
	}
}
