/*
 * Supplies the content for an exit popup shown by ExitPopupActivity. The constructor loads a
 * bundled default banner that matches the orientation and language. requestPromotionInfo() then
 * clears the current banner and sends two server requests. The E1 reply triggers an image
 * download, and the image and its item are stored together under mBannerLock. The E2 reply is kept
 * as the more-game item. show() hands this instance to ExitPopupActivity through a static field,
 * and destroy() recycles the bitmaps.
 */
package com.galtevel.ingamesp.exitpopup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.text.Text;
import com.galtevel.ingamesp.banner.image.DownloadBitmap;
import com.galtevel.ingamesp.banner.network.ApiClientUtils;
import com.galtevel.ingamesp.banner.network.ApiResult;
import com.galtevel.ingamesp.banner.network.PromotionItem;
import com.galtevel.ingamesp.banner.network.PromotionListener;

import java.io.IOException;
import java.io.InputStream;

public class ExitPopup {
	final Activity mActivity;
	/**
	 * Guards mBannerBitmap, so that recycling the old bitmap and assigning the new one happen as
	 * one step.
	 */
	final Object mBannerLock = new Object();

	volatile Bitmap mBannerBitmap;
	volatile PromotionItem mBannerItem;

	Bitmap mDefaultBitmap;

	ExitPopupListener mListener;

	volatile PromotionItem mMoreGameItem;
	
	/**
	 * Orientation type that the cached mDefaultBitmap was loaded for; it is -1 before the first
	 * load.
	 */
	int orientationTypeForDefaultBanner = -1;

	public ExitPopup(Activity activity, ExitPopupListener listener) {
		this.mActivity = activity;
		this.mListener = listener;

		loadDefaultBannerImage(CoreConstants.ORIENTATION_TYPE);
	}

	/**
	 * Recycles the previous download before replacing it. Bitmap and item are set under the same
	 * lock, so a reader holding the lock sees them as a pair.
	 */
	private void changeBannerImageAndPromotionItem(Bitmap bitmap,
			PromotionItem bannerItem) {
		synchronized (mBannerLock) {
			if (mBannerBitmap != null) {
				mBannerBitmap.recycle();
			}

			mBannerBitmap = bitmap;

			mBannerItem = bannerItem;
		}
	}

	/**
	 * Clears only the bitmap and leaves mBannerItem set, which is why requestPromotionInfo() nulls
	 * the item separately.
	 */
	private void destroyBannerImage() {
		synchronized (mBannerLock) {
			if (mBannerBitmap != null) {
				mBannerBitmap.recycle();
			}

			mBannerBitmap = null;
		}
	}

	/**
	 * For example, a GAME_ID of 123 and type "E1" give "123_E1".
	 */
	private String getBannerCode(String type) {
		return CoreConstants.GAME_ID + "_" + type;
	}

	/**
	 * The download starts on the UI thread, so the Handler built there receives its result on that
	 * thread. A message with a null obj leaves the current banner unchanged.
	 */
	private void loadBannerInfo(final PromotionItem bannerItem) {
		CLog.d("ExitPopup","loadBannerInfo");
		mActivity.runOnUiThread(new Runnable() {

			@SuppressLint("HandlerLeak")
			@Override
			public void run() {
				CLog.d("ExitPopup","new DownloadBitmap");
				new DownloadBitmap(mActivity, bannerItem.IU, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						CLog.d("ExitPopup","DownloadBitmap handleMessage");
						if (msg != null && msg.obj != null) {
							Bitmap bitmap = (Bitmap) msg.obj;
							changeBannerImageAndPromotionItem(bitmap, bannerItem);
						}
					}
				}).execute();
			}
		});
	}

	/**
	 * File choice: type 10 follows the device's current configuration (landscape gives 986x432,
	 * otherwise 624x720). Type 2 gives 986x432, and any other type gives 624x720.
	 */
	private void loadDefaultBannerImage(int orientationTypeForDefaultBanner) {
		
		CLog.d("","OrientationType="+ orientationTypeForDefaultBanner);
		// The cached default is reused only while the orientation type is unchanged.
		if(mDefaultBitmap==null || this.orientationTypeForDefaultBanner != orientationTypeForDefaultBanner)
		{
			this.orientationTypeForDefaultBanner = orientationTypeForDefaultBanner;
			// The old default is recycled before the new orientation's image replaces it.
			if (mDefaultBitmap != null) {
				mDefaultBitmap.recycle();
				mDefaultBitmap = null;
			}
	
			InputStream stream = null;
			try {
				String name = "";
				if(orientationTypeForDefaultBanner == 10)
				{
					if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					{
						name = "exitpopup_default_banner_986x432";
					} else
					{
						name = "exitpopup_default_banner_624x720";
					}
				} else
				{
					if(orientationTypeForDefaultBanner == 2)
					{
						name = "exitpopup_default_banner_986x432";
					} else
					{
						name = "exitpopup_default_banner_624x720";
					}
				}
				// The asset path includes the current language, so a missing language file throws
				// IOException and leaves mDefaultBitmap null.
				stream = mActivity.getAssets().open("galtevel/ingamesp/image/"+ name + "_" +Text.getLanguage()+".jpg");
				mDefaultBitmap = BitmapFactory.decodeStream(stream);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * ORIENTATION_TYPE 1 maps to "V" and 2 maps to "H"; any other value sends a null image type.
	 * moregame chooses between the promotion endpoint and the exit-popup endpoint, and the call is
	 * made on the UI thread.
	 */
	private void requestPromotionInfo(final Context context, final String bannerType,
			final String bannerCode, final PromotionListener listener, final boolean moregame) {
		CLog.d();
		final int gameID = CoreConstants.GAME_ID;
		String imageType = null;
		
		switch (CoreConstants.ORIENTATION_TYPE) {
		case 1:
			imageType = "V";
			break;
		case 2:
			imageType = "H";
			break;
		default:
			break;
		}
		final String finalimageType = imageType;

		if (CoreConstants.IS_DEBUG)
			CLog.d("ExitPopup","BannerType=" + bannerType + ", UserKey="
					+ CoreConstants.USER_KEY + ", BannerCode=" + bannerCode
					+ ", ImageType=" + imageType + ", MarketID="
					+ CoreConstants.MARKET_ID + ", PlatformID="
					+ CoreConstants.PLATFORM_ID + ",Language="+Common.getLanguageName(context));

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(moregame)
				{
					new ApiClientUtils().requestPromotionInfo(context,
							listener, CoreConstants.USER_KEY, bannerCode, bannerType,
							finalimageType, gameID, CoreConstants.PLATFORM_ID,
							CoreConstants.MARKET_ID);
				} else
				{
					new ApiClientUtils().requestExitPopupInfo(context,
							listener, CoreConstants.USER_KEY, bannerCode, bannerType,
							finalimageType, gameID, CoreConstants.PLATFORM_ID,
							CoreConstants.MARKET_ID);					
				}
			}
		});
	}

	/**
	 * Releases the downloaded banner and then the default bitmap.
	 */
	public void destroy() {
		CLog.d();
		destroyBannerImage();
		if (mDefaultBitmap != null) {
			mDefaultBitmap.recycle();
		}
	}

	/**
	 * Reloads the default, which is re-read only when the orientation type changed, and drops the
	 * old banner and items before the two requests go out. The E1 and E2 requests are independent,
	 * and an empty result list leaves the matching field null.
	 */
	public void requestPromotionInfo() {
		CLog.d();
		// 배너 이미지 새로 로딩 할 때.
		loadDefaultBannerImage(CoreConstants.ORIENTATION_TYPE);
		destroyBannerImage();
		mBannerItem = null;
		mMoreGameItem = null;

		requestPromotionInfo(mActivity, "E1", getBannerCode("E1"), new PromotionAdapter() {
			@Override
			public void onSuccess(ApiResult result, int tag) {
				CLog.d("ExitPopup",result.toString());

				if (result.listOfPromotionItem.size() > 0) {
					final PromotionItem one = result.listOfPromotionItem.get(0);
					loadBannerInfo(one);
				}
			}
		}, false);
		
		requestPromotionInfo(mActivity, "E2", getBannerCode("E2"), new PromotionAdapter() {
			@Override
			public void onSuccess(ApiResult result, int tag) {
				CLog.d("ExitPopup",result.toString());

				if (result.listOfPromotionItem.size() > 0) {
					PromotionItem one = result.listOfPromotionItem.get(0);
					mMoreGameItem = one;
				}
			}
		}, true);
	}

	public void show() {
		CLog.d();
		// ExitPopupActivity reaches this instance through that static field, so the field is set
		// before the activity starts.
		ExitPopupActivity.exitPopup = this;
		Intent intent = new Intent(mActivity, ExitPopupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(intent);
	}

	/**
	 * Failures are only logged. After a failure the fields keep the nulls set by
	 * requestPromotionInfo(), and only the default banner is available.
	 */
	abstract class PromotionAdapter implements PromotionListener {
		@Override
		public void onFailure(int code, String message, int tag) {
			String codeText = "code=" + code;
			CLog.d("ExitPopup",codeText + ", message=" + message + ", tag=" + tag);
		}

		@Override
		public abstract void onSuccess(ApiResult result, int tag);
	}
}
