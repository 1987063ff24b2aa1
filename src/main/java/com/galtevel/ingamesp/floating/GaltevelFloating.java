/*
 * Shows a draggable floating button over the host Activity and, when it is tapped, a menu of
 * server-supplied icons plus an optional banner image. The call order is fixed. initialize stores
 * the activity, window manager, density ratio, main-thread handler, screen size and start
 * position. requestInfo then asks the server for the list, and mHttpListener sorts the reply into
 * the static FloatingData. ImageLoadThread caches and scales the images, and only then sets loaded
 * and reports to FloatingListener. show builds the windows on the main looper; the touch listener
 * drags and snaps the button, and taps or handler messages swap the menu in and out by moving the
 * shared iconLayoutPos and mWMParams.
 */
package com.galtevel.ingamesp.floating;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.LogSender;
import com.galtevel.ingamesp.GaltevelInGameSP;
import com.galtevel.ingamesp.floating.network.FloatingResultData;
import com.galtevel.ingamesp.floating.network.HttpHelper;
import com.galtevel.ingamesp.agree.network.HttpHelper.HttpHelperListener;
import com.galtevel.ingamesp.agree.network.HttpHelper.ResultData;
import com.galtevel.ingamesp.util.CommonUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class GaltevelFloating {
	public static final String TAG = "GaltevelFloating";
	public static int mPublishId;
	/**
	 * Width in dp of one menu icon slot; getMaxWidthDp multiplies it by the icon count per row.
	 */
	private static final int ICON_1_DP = 44;
	private static final int ALL_SPACE_DP = 16;
	/**
	 * Set by getMaxWidthDp and read when sizing and placing the menu, so it stays 0 until a server
	 * reply with icons has arrived.
	 */
	private static int mMaxWidthDp = 0;
	/**
	 * Either 8 (icons fit in one row) or 32 (two rows); showMenu lifts the menu by this many dp,
	 * and getMaxWidthDp picks the vertical drag limits by comparing against 8.
	 */
	private static int mOffsetHeightDp = 0;
	private static final int HEIGHT_SPACE_DP = 12;
	private static final int MONSTER_ICON_DP = 48;
	private static final int ICON_MENU_ID = 9772;
	/**
	 * Raw-pixel distance a drag must exceed on either axis before ACTION_UP is no longer treated
	 * as a tap.
	 */
	private static final int TOUCH_GAP_DELTA_VALUE = 40;
	private int SCREEN_MAX_HEIGHT;
	private int SCREEN_MAX_WIDTH;

	/**
	 * Lowest and highest y the button may take, in pixels; computed by getMaxWidthDp from the
	 * screen height, so they are 0 before the first successful reply.
	 */
	private int borderBottomY;
	private int borderTopY;

	/**
	 * Message codes for mHandler: HIDE_MONSTER_ICON tucks the button to its half image, HIDE_MENU
	 * closes the menu and puts the button back.
	 */
	private static final int HIDE_MONSTER_ICON = 1;
	private static final int HIDE_MENU = 3;

	static final String AlarmRes = "galtevel_floating_alarm";
	static final String AlarmMonsterRes = "galtevel_floating_alarm_monster";
	static final String MonsterLeftRes = "galtevel_floating_left";
	static final String MonsterLeftHalfRes = "galtevel_floating_left_half";
	static final String MonsterRightRes = "galtevel_floating_right";
	static final String MonsterRightHalfRes = "galtevel_floating_right_half";

	/**
	 * Sizes in xhdpi pixels; they are scaled by xhdpiRatio, so at 480 dpi a button becomes 72 *
	 * 1.5 = 108 px.
	 */
	static final float BUTTON_SIZE = 72;
	static final float BANNER_AD_WIDTH = 484;

	private Resources mRes;

	private LinearLayout mMenuAndBannerLayout;

	private Activity mActivity;
	private WindowManager mWindowManager;
	private RelativeLayout mIconLayout;
	private RelativeLayout mMenuOutsideLayout;
	private LinearLayout mRightLayout;
	private LinearLayout mFirstLayout;
	private LinearLayout mSecondLayout;
	private LinearLayout mMenuLayout;
	private LinearLayout mEmptyLayout;
	private LinearLayout mBannerLayout;

	private FloatingIcon mLeftBackIcon;
	private FloatingIcon mRightBackIcon;
	private FloatingIcon mMonsterIcon;

	/**
	 * Window for the button and the menu; FLAG_NOT_FOCUSABLE leaves key input with the game, and
	 * the constructor sets LEFT|TOP gravity so x and y count from the top-left corner.
	 */
	private final WindowManager.LayoutParams mWMParams = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
			LayoutParams.TYPE_APPLICATION_SUB_PANEL, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

	// Full-screen layer behind the menu that closes it when touched
	private final WindowManager.LayoutParams mWMDisplayParams = new WindowManager.LayoutParams(1, 1, LayoutParams.TYPE_APPLICATION_PANEL,
			LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

	/**
	 * Bound to the activity's main looper in initialize, so every posted runnable and message runs
	 * on the UI thread.
	 */
	private Handler mHandler;
	private int mBannerWidth = 0;
	private int mBannerHeight = 0;

	class Position {
		public int x = 0, y = 0;
	}

	/**
	 * Current top-left position of the button window in pixels; created in getScreenSize and moved
	 * by dragging, snapping and clamping.
	 */
	private Position iconLayoutPos;
	private FloatingListener mListener;
	private boolean isAlarm = false;

	/**
	 * Width the icon window is given while the menu is open; set in initMenuLayout as the left
	 * margin plus the container width.
	 */
	private int menuWidthWithMargin;

	public static GaltevelInGameSP mGaltevelInGameSP;

	/**
	 * Created eagerly, so getInstance only ever returns this one object.
	 */
	private static GaltevelFloating mInstance = new GaltevelFloating();

	public static synchronized GaltevelFloating getInstance() {
		if (mInstance == null) {
			mInstance = new GaltevelFloating();
		}

		return mInstance;
	}

	private GaltevelFloating() {
		mWMParams.gravity = Gravity.LEFT | Gravity.TOP;
	}

	interface ButtonCode {
		int MY_INFO = 1;
		int NOTICE = 2;
		int COMMUNITY = 3;
		int GOOGLE_PAGE = 4;
		int SURVEY = 5;
		int CUSTOM_SUPPORT = 6;
		int CALREZA_GAME_PAGE = 7;
		int OFFERWALL = 8;
		int VIP = 9;
		int COUPON = 10;
		int ICON_AD = 11;
		int BANNER_AD = 12;
		int FACEBOOK = 14;
		int FRIEND_INVITE = 15;
	}

	/**
	 * Static state shared between the network callback, the image thread and the UI thread; loaded
	 * is volatile so the UI thread sees the flag the worker thread sets only after every bitmap is
	 * ready.
	 */
	static class FloatingData {
		static FloatingResultData.Data[] icons = null;
		static FloatingResultData.Data bannerAD = null;
		static volatile boolean loaded = false;
	}

	float xhdpiRatio = 0;

	/**
	 * Runs when the list request finishes; each path first drops the previous data, so a failed
	 * refresh leaves nothing to show.
	 */
	HttpHelperListener mHttpListener = new HttpHelperListener() {

		@Override
		public void onSuccess(ResultData result) {

			clearFloatingData();

			FloatingResultData.Data[] datas = getFloatingData(result);
			if (datas == null) {
				mListener.onFailure();
				return;
			}
			ArrayList<FloatingResultData.Data> iconAD = new ArrayList<FloatingResultData.Data>();

			// Every menu code goes into the icon list, code 12 becomes the single banner, and a
			// later banner entry overwrites an earlier one; unknown codes are only logged but
			// still travel to ImageLoadThread in datas.
			for (FloatingResultData.Data data : datas) {
				switch (data.ButtonCode) {

				case ButtonCode.MY_INFO:
				case ButtonCode.NOTICE:
				case ButtonCode.COMMUNITY:
				case ButtonCode.GOOGLE_PAGE:
				case ButtonCode.SURVEY:
				case ButtonCode.CUSTOM_SUPPORT:
				case ButtonCode.CALREZA_GAME_PAGE:
				case ButtonCode.OFFERWALL:
				case ButtonCode.VIP:
				case ButtonCode.COUPON:
				case ButtonCode.ICON_AD:
				case ButtonCode.FACEBOOK:
				case ButtonCode.FRIEND_INVITE:
					iconAD.add(data);
					break;
				case ButtonCode.BANNER_AD:
					FloatingData.bannerAD = data;
					break;
				default:
					CLog.w(TAG, "Unknown ButtonCode");
				}
			}

			FloatingData.icons = iconAD.toArray(new FloatingResultData.Data[iconAD.size()]);
			// A reply holding only a banner or unknown codes ends here as a failure.
			if (FloatingData.icons == null || FloatingData.icons.length == 0) {
				CLog.d(TAG, "ResultData Length is 0");
				clearFloatingData();
				mListener.onFailure();
				return;
			}

			// getMaxWidthDp needs the icon count and the screen height from getScreenSize, so
			// initialize must have run before any reply arrives.
			getMaxWidthDp();

			// Keeps a saved start position inside the new drag limits, e.g. a start y of 10 px is
			// raised to borderTopY.
			if (borderTopY > iconLayoutPos.y)
				iconLayoutPos.y = borderTopY;
			else if (borderBottomY < iconLayoutPos.y)
				iconLayoutPos.y = borderBottomY;
			// Gets the full sorted array, banner included, so every entry's image is downloaded
			// and scaled.
			new ImageLoadThread(datas).start();
		}

		@Override
		public void onFailure(ResultData result) {
			clearFloatingData();
			mListener.onFailure();
		}
	};

	/**
	 * Worker thread that checks the language code, keeps one cache folder per language, downloads
	 * missing images, decodes them and then calls the listener from this thread, not the UI
	 * thread.
	 */
	class ImageLoadThread extends Thread {
		FloatingResultData.Data[] resultData;

		public ImageLoadThread(FloatingResultData.Data[] resultData) {
			this.resultData = resultData;
		}

		/**
		 * Downloads each map entry on a pool of at most five threads, e.g. 8 files use 5 threads
		 * and 3 files use 3. Returns how many files exist afterwards. The caller passes only a
		 * count above zero, since a pool of zero threads cannot be created.
		 */
		private int downloadImage(final File outputDir, final HashMap<File, FloatingResultData.Data> downloadArray, int downloadCount) {
			final AtomicInteger downloadSucceeded = new AtomicInteger(0);
			final AtomicBoolean isFailure = new AtomicBoolean(false);
			ExecutorService executor = Executors.newFixedThreadPool((downloadCount > 5 ? 5 : downloadCount));
			for (final FloatingResultData.Data rData : downloadArray.values()) {
				executor.execute(new Runnable() {
					public void run() {

						// Once any download fails, tasks that have not started yet return at once,
						// so the success count stays below the total and the caller treats the
						// batch as failed.
						if (isFailure.get())
							return;

						// The cache file name is the URL text after its last separator; two
						// entries with the same last segment share one file and one map key.
						File output = new File(outputDir, rData.ImageUrl.substring(rData.ImageUrl.lastIndexOf(File.separator) + 1, rData.ImageUrl
								.length()));
						// A file that is already present counts as a success without a new
						// download.
						if (!output.exists()) {
							try {
								CommonUtils.download(rData.ImageUrl, output);
							} catch (Exception e) {

								e.printStackTrace();
							}
						}

						if (output.exists()) {
							downloadSucceeded.incrementAndGet();
							CLog.d(TAG, "Succeed To Download " + output);
						} else {
							CLog.d(TAG, "Failed To Download " + output);
							isFailure.set(true);
						}
					}
				});
			}

			// No new tasks are accepted; the wait below blocks this worker thread for up to thirty
			// minutes until the queued downloads end.
			executor.shutdown();
			try {
				executor.awaitTermination(30 * 60L, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return downloadSucceeded.get();
		}

		/**
		 * Returns true on failure. The loop stops at the first entry whose file is missing, can't
		 * be decoded or whose bitmap could not be resized, so later entries keep a null bitmap.
		 */
		private boolean createAndSetBitmap(FloatingResultData.Data[] resultDatas, File downloadPath) {
			boolean isFailure = false;
			for (FloatingResultData.Data resultData : resultDatas) {
				// Preset to failure for each entry and cleared only when the scaled bitmap is
				// non-null.
				isFailure = true;
				File iconPath = new File(downloadPath, resultData.ImageUrl.substring(resultData.ImageUrl.lastIndexOf(File.separator) + 1,
						resultData.ImageUrl.length()));
				Bitmap bitmap = CommonUtils.getBitmapFromFile(iconPath.getAbsolutePath());
				if (iconPath.exists() && bitmap != null) {
					int width = 0, height = 0;
					switch (resultData.ButtonCode) {
					case ButtonCode.MY_INFO:
					case ButtonCode.NOTICE:
					case ButtonCode.COMMUNITY:
					case ButtonCode.GOOGLE_PAGE:
					case ButtonCode.SURVEY:
					case ButtonCode.CUSTOM_SUPPORT:
					case ButtonCode.CALREZA_GAME_PAGE:
					case ButtonCode.OFFERWALL:
					case ButtonCode.VIP:
					case ButtonCode.COUPON:
					case ButtonCode.ICON_AD:
					case ButtonCode.FACEBOOK:
					case ButtonCode.FRIEND_INVITE:
						// Rounds to the nearest pixel, e.g. 72 * 1.5 + 0.5 = 108.5 truncates to
						// 108.
						width = (int) (BUTTON_SIZE * xhdpiRatio + 0.5f);
						height = width;
						break;
					case ButtonCode.BANNER_AD:
						// The banner keeps its aspect ratio: at ratio 1 the width is 484, and a
						// 968x200 image gets 484 * 200 / 968 = 100 px of height. These sizes are
						// reused later when the banner view is built.
						mBannerWidth = (int) (BANNER_AD_WIDTH * xhdpiRatio + 0.5f);
						mBannerHeight = mBannerWidth * bitmap.getHeight() / bitmap.getWidth();
						width = mBannerWidth;
						height = mBannerHeight;
						break;
					// An unknown code leaves width and height at 0 for the resize call.
					default:
						CLog.w(TAG, "Unknown ButtonCode");
					}

					resultData.bitmap = CommonUtils.resizeBitmap(CommonUtils.getBitmapFromFile(iconPath.getAbsolutePath()), width, height);

					if (resultData.bitmap != null) {
						isFailure = false;
						CLog.d(TAG, "Succeed To Load " + iconPath);
					} else {
						CLog.d(TAG, "Failed To Load " + iconPath);
					}
				} else {
					CLog.d(TAG, "File does not Exist");
				}

				if (isFailure)
					break;
			}
			return isFailure;
		}

		public void run() {

			String languageCode = null;
			// All menu icons must share one language code, since it names the cache folder; the
			// banner's code is not compared.
			for (FloatingResultData.Data resultData : FloatingData.icons) {
				if (languageCode == null) {
					languageCode = resultData.LanguageCode;
				} else {
					if (!languageCode.equals(resultData.LanguageCode)) {
						CLog.d(TAG, "LanguageCode of Floating Icons are different");
						clearFloatingData();
						mListener.onFailure();
						return;
					}
				}
			}

			if (languageCode == null) {
				CLog.d(TAG, "LangaugeCode is null");
				clearFloatingData();
				mListener.onFailure();
				return;
			}

			// Cache folders live under the app's private files directory, one subfolder per
			// language code.
			File iconBaseDir = new File(mActivity.getFilesDir(), "galtevel/ingamesp/fm/image/icon");
			File downloadPath = new File(mActivity.getFilesDir(), "galtevel/ingamesp/fm/image/icon/" + languageCode + File.separator);

			// Compares canonical paths, so a code such as ".." that resolves outside the icon
			// folder is refused before any file is deleted or written.
			if (!isInsideFolder(iconBaseDir, downloadPath)) {
				CLog.d(TAG, "LanguageCode is invalid");
				clearFloatingData();
				mListener.onFailure();
				return;
			}


			// Keyed by target file, so entries that share a file name collapse into one download.
			HashMap<File, FloatingResultData.Data> newDataArray = new HashMap<File, FloatingResultData.Data>();

			for (FloatingResultData.Data resultData : resultData) {
				File iconPath = new File(downloadPath, resultData.ImageUrl.substring(resultData.ImageUrl.lastIndexOf(File.separator) + 1,
						resultData.ImageUrl.length()));
				newDataArray.put(iconPath, resultData);
			}

			// Prunes the language folder: files no reply entry names are deleted, and files
			// already present are dropped from the download map so only missing images are
			// fetched.
			if (!downloadPath.exists()) {
				downloadPath.mkdirs();
			} else {
				for (File iconPath : downloadPath.listFiles()) {
					if (!newDataArray.containsKey(iconPath)) {
						iconPath.delete();
						CLog.d(TAG, "Delete " + iconPath.toString());
					} else {
						CLog.d(TAG, "Exist " + iconPath.toString());
						newDataArray.remove(iconPath);
					}
				}
			}

			int downloadCount = newDataArray.size();
			CLog.d(TAG, "Download Count :" + downloadCount);
			int downloadedCount = 0;

			if (downloadCount > 0) {
				downloadedCount = downloadImage(downloadPath, newDataArray, downloadCount);
			}

			// With nothing to download both counts are 0 and the code goes straight to decoding
			// the cached files.
			if (downloadedCount == downloadCount) {
				CLog.d(TAG, "Succeed To Download All Files");
				if (createAndSetBitmap(resultData, downloadPath)) {
					clearFloatingData();
					mListener.onFailure();
					return;
				} else {
					CLog.d(TAG, "Succeed To Load All Files");
					// loaded is set before the listener is called, so a show() made from onSucess
					// already sees the data as ready.
					FloatingData.loaded = true;
					mListener.onSucess();
				}
			} else {
				CLog.d(TAG, "Failed To Download : " + downloadedCount + "/" + downloadCount);
				clearFloatingData();
				mListener.onFailure();
			}
		}
	}

	/**
	 * Appends a separator to the base so a sibling such as "icon2" is not taken as lying inside
	 * "icon"; any IOException from canonicalisation counts as outside.
	 */
	private static boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Recycles every decoded bitmap and resets all shared data and banner sizes. It is called from
	 * both the UI thread and the worker thread; show() needs icons and loaded again before it
	 * rebuilds anything.
	 */
	private void clearFloatingData() {
		if (FloatingData.icons != null) {
			for (FloatingResultData.Data data : FloatingData.icons) {
				if (data.bitmap != null) {
					data.bitmap.recycle();
					data.bitmap = null;
				}
			}
		}

		if (FloatingData.bannerAD != null) {
			if (FloatingData.bannerAD.bitmap != null) {
				FloatingData.bannerAD.bitmap.recycle();
				FloatingData.bannerAD.bitmap = null;
			}
		}

		mBannerHeight = mBannerWidth = 0;
		FloatingData.loaded = false;
		FloatingData.bannerAD = null;
		FloatingData.icons = null;
	}

	/**
	 * Returns null when parsing throws or the reply holds no Data array. The entries come back
	 * sorted by Data.compareTo, and this order decides the icon order in the menu.
	 */
	private FloatingResultData.Data[] getFloatingData(ResultData result) {
		FloatingResultData floatingData;

		try {
			Gson gson = new Gson();
			floatingData = gson.fromJson(result.resultBody, FloatingResultData.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (floatingData == null || floatingData.Data == null) {
			return null;
		}

		Arrays.sort(floatingData.Data, new Comparator<FloatingResultData.Data>() {
			@Override
			public int compare(FloatingResultData.Data lhs, FloatingResultData.Data rhs) {
				return lhs.compareTo(rhs);
			}
		});

		// Marks entries whose ButtonCode and Sequence differ from what AlarmPreference holds;
		// setAlarmImage later badges the button when any icon has this mark.
		for (FloatingResultData.Data resultData : floatingData.Data) {
			resultData.setAlarm(AlarmPreference.isDiff(resultData.ButtonCode, resultData.Sequence));
		}

		return floatingData.Data;
	}

	/**
	 * Sends one impression record for the first icon ad in the menu and one for the banner, if
	 * present, each time the menu opens.
	 */
	private void sendIMPLog() {
		ArrayList<LogSender.Content> array = new ArrayList<LogSender.Content>();

		String date = LogSender.getUTC9Date();
		String userKey = CoreConstants.USER_KEY;

		if (FloatingData.icons != null) {
			for (FloatingResultData.Data data : FloatingData.icons) {
				if (data.ButtonCode == ButtonCode.ICON_AD) {
					array.add(new LogSender.Content(4, data.AdvertisingNo, 2, date, userKey));
					break;
				}
			}
		}

		if (FloatingData.bannerAD != null) {
			array.add(new LogSender.Content(4, FloatingData.bannerAD.AdvertisingNo, 2, date, userKey));
		}
		LogSender.send(mActivity, array);
	}

	/**
	 * Sizes the full-screen outside layer to the display and sets the start position. Type 0 puts
	 * x at 0, and any other type tucks the button in at the right edge with only 18 dp visible.
	 * locationY is a percentage of the height, e.g. 50 on a 1080 px screen gives y = 540.
	 */
	private void getScreenSize(Context context, int locationType, int locationY) {
		Point displaySize = CommonUtils.getDisplaySize(mGaltevelInGameSP.getActivity());
		mWMDisplayParams.width = displaySize.x;
		mWMDisplayParams.height = displaySize.y;
		SCREEN_MAX_WIDTH = displaySize.x;
		SCREEN_MAX_HEIGHT = displaySize.y;

		iconLayoutPos = new Position();
		if (locationType == 0) {
			iconLayoutPos.x = locationType;
		} else {
			iconLayoutPos.x = SCREEN_MAX_WIDTH - getPixels(ALL_SPACE_DP + 2);
		}
		iconLayoutPos.y = (SCREEN_MAX_HEIGHT * locationY) / 100;
	}

	private View.OnClickListener mBackIconListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideMenu();
		}
	};

	/**
	 * Opens the menu: the icon window is removed and re-added at menu width, because a window
	 * keeps its size, and then positioned left or right of the button.
	 */
	private void showMenu() {
		mMenuOutsideLayout.setVisibility(View.VISIBLE);
		removeLayoutFromWM(mIconLayout);
		mMonsterIcon.setVisibility(View.GONE);
		initMenuChildLayout();

		// The back icon sits on the side facing the screen edge the button is on.
		if (iconLayoutPos.x > SCREEN_MAX_WIDTH / 2) {
			mLeftBackIcon.setVisibility(View.GONE);
			mRightBackIcon.setVisibility(View.VISIBLE);
		} else {
			mLeftBackIcon.setVisibility(View.VISIBLE);
			mRightBackIcon.setVisibility(View.GONE);
		}

		int addBannerHeight = 0;

		mMenuAndBannerLayout.removeAllViews();
		mMenuAndBannerLayout.setGravity(iconLayoutPos.x > SCREEN_MAX_WIDTH / 2 ? Gravity.RIGHT : Gravity.LEFT);

		// When the button's centre is in the lower half, the banner goes above the menu and the
		// window is lifted by the banner height so the menu stays beside the button.
		if (iconLayoutPos.y + mMonsterIcon.getHeight() / 2 > SCREEN_MAX_HEIGHT / 2) {

			if (mBannerLayout != null) {
				mMenuAndBannerLayout.addView(mBannerLayout);
				addBannerHeight = mBannerHeight;
			}

			mMenuAndBannerLayout.addView(mMenuLayout);
		} else {

			mMenuAndBannerLayout.addView(mMenuLayout);

			if (mBannerLayout != null) {
				mMenuAndBannerLayout.addView(mBannerLayout);
			}
		}

		mMenuAndBannerLayout.setVisibility(View.VISIBLE);

		// The wider size applies only to this add and the position update below; it is then reset
		// so later adds and updates of the collapsed button use WRAP_CONTENT again.
		mWMParams.width = menuWidthWithMargin;
		addLayoutFromWM(mIconLayout, mWMParams);

		if (iconLayoutPos.x > SCREEN_MAX_WIDTH / 2)
		{
			// On the right side the window starts a full menu width left of the button; for 5
			// icons that is 5 * 44 + 16 + 16 = 252 dp.
			int width = getPixels(mMaxWidthDp + ALL_SPACE_DP);
			setMainLayParams(iconLayoutPos.x - width, iconLayoutPos.y - getPixels(mOffsetHeightDp) - addBannerHeight);
		} else {
			setMainLayParams(iconLayoutPos.x, iconLayoutPos.y - getPixels(mOffsetHeightDp) - addBannerHeight);
		}

		mWMParams.width = LayoutParams.WRAP_CONTENT;
		sendIMPLog();
	}

	/**
	 * Sets icons per row, menu width and vertical drag limits from the icon count. Portrait takes
	 * up to 5 per row and landscape (type 2) up to 6. For example 4 icons give 4 * 44 + 16 = 192
	 * dp with offset 8, and 7 icons give 5 * 44 + 16 = 236 dp with offset 32.
	 */
	private void getMaxWidthDp() {

		int iconCountMax = 6;
		if (FloatingData.icons.length < iconCountMax) {
			iconCountMax = FloatingData.icons.length;
			mOffsetHeightDp = 8;
		} else if (FloatingData.icons.length == iconCountMax) {
			iconCountMax = CoreConstants.ORIENTATION_TYPE == 2 ? 6 : 5;
			mOffsetHeightDp = CoreConstants.ORIENTATION_TYPE == 2 ? 8 : 32;
		} else {
			iconCountMax = 5;
			mOffsetHeightDp = 32;
		}

		mMaxWidthDp = iconCountMax * ICON_1_DP + ALL_SPACE_DP;
		// A one-row menu lets the button reach 12 dp from either edge. A two-row menu keeps it at
		// least one button height from the top and two from the bottom, so the taller menu stays
		// on screen.
		borderBottomY = (mOffsetHeightDp == 8 ? SCREEN_MAX_HEIGHT - getPixels(MONSTER_ICON_DP) - getPixels(HEIGHT_SPACE_DP) : SCREEN_MAX_HEIGHT
				- getPixels(MONSTER_ICON_DP) * 2);

		borderTopY = (mOffsetHeightDp == 8 ? getPixels(HEIGHT_SPACE_DP) : getPixels(MONSTER_ICON_DP));

		CLog.e(TAG, "maxwidthDP : " + mMaxWidthDp + " / iconCount : " + iconCountMax);
	}

	/**
	 * Drags the button, snaps it to the nearest side on release, and opens the menu only when the
	 * finger stayed within TOUCH_GAP_DELTA_VALUE of where it went down.
	 */
	View.OnTouchListener mMonsterTouchListener = new View.OnTouchListener() {
		private int initialX;
		private int initialY;
		private float initialTouchX;
		private float initialTouchY;
		private boolean monsterTouch = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press cancels any pending tuck and shows the full button image.
				monsterTouch = true;

				initialX = iconLayoutPos.x;
				initialY = iconLayoutPos.y;
				initialTouchX = event.getRawX();
				initialTouchY = event.getRawY();
				mHandler.removeMessages(HIDE_MONSTER_ICON);

				CLog.d(TAG, "initX = " + initialX + ", initY =" + initialY);
				CLog.d(TAG, "initTX = " + initialTouchX + ", initTY =" + initialTouchY);

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						changeMonsterIcon(true);
					}
				});

				return true;

			case MotionEvent.ACTION_MOVE:

				// Offsets from the raw touch start are added to the start position, so the button
				// follows the finger however the touch started within it.
				int diffX = (int) (event.getRawX() - initialTouchX);
				int diffY = (int) (event.getRawY() - initialTouchY);
				iconLayoutPos.x = initialX + diffX;
				iconLayoutPos.y = initialY + diffY;
				int absDiffX = Math.abs(diffX);
				int absDiffY = Math.abs(diffY);

				// Once the drag passes the threshold the tap flag stays false for the rest of this
				// gesture, even if the finger comes back.
				if (TOUCH_GAP_DELTA_VALUE < absDiffX || TOUCH_GAP_DELTA_VALUE < absDiffY) {
					monsterTouch = false;
				}

				if (iconLayoutPos.y < borderTopY) {
					iconLayoutPos.y = borderTopY;
				}

				if (iconLayoutPos.y > borderBottomY) {
					iconLayoutPos.y = borderBottomY;
				}

				// Only the right edge is clamped here; release snaps x to one side anyway.
				if (iconLayoutPos.x > SCREEN_MAX_WIDTH - getPixels(MONSTER_ICON_DP)) {
					iconLayoutPos.x = SCREEN_MAX_WIDTH - getPixels(MONSTER_ICON_DP);
				}

				setMainLayParams(iconLayoutPos.x, iconLayoutPos.y);
				return true;

			case MotionEvent.ACTION_UP:

				// Snaps to the side holding the button's x, e.g. on a 1080 px screen x = 600 snaps
				// right to 1080 - 48 dp and x = 400 snaps to 0.
				if (iconLayoutPos.x > SCREEN_MAX_WIDTH / 2) {
					iconLayoutPos.x = SCREEN_MAX_WIDTH - getPixels(MONSTER_ICON_DP);
				} else {
					iconLayoutPos.x = 0;
				}
				setMainLayParams(iconLayoutPos.x, iconLayoutPos.y);
				mHandler.removeMessages(HIDE_MONSTER_ICON);

				if (monsterTouch) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showMenu();
						}
					});
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							changeMonsterIcon(true);
						}
					});
					// After a drag the full image shows for two seconds and HIDE_MONSTER_ICON then
					// tucks the button.
					mHandler.sendEmptyMessageDelayed(HIDE_MONSTER_ICON, 2000);
				}
				return true;
			}
			return true;
		}
	};

	/**
	 * Fills the icon rows for the current side; it runs again on every showMenu because the button
	 * may have changed sides.
	 */
	private void initMenuChildLayout() {

		mRightLayout.removeAllViews();
		mFirstLayout.removeAllViews();
		mSecondLayout.removeAllViews();

		boolean isLeft = false;
		// Side here is decided by a fixed 100 px from the left, while other methods compare
		// against half the screen width.
		if (iconLayoutPos.x < 100) {
			isLeft = true;
		} else {
			isLeft = false;
		}

		int iconCountMax = CoreConstants.ORIENTATION_TYPE == 2 ? 6 : 5;
		FloatingResultData.Data data = null;
		FloatingResultData.Data[] array = FloatingData.icons;
		int length = FloatingData.icons.length;

		// One row when the icons fit: left side keeps sorted order, right side reverses it so the
		// first icon sits next to the back icon at the right.
		if (length <= iconCountMax) {
			if (isLeft) {
				for (FloatingResultData.Data tmp : array) {
					data = tmp;

					ButtonItem item = new ButtonItem(mActivity, data, isLeft, xhdpiRatio);
					mFirstLayout.addView(item);
				}
			} else {
				for (int i = length; i >= 1; i--) {
					data = array[i - 1];

					ButtonItem item = new ButtonItem(mActivity, data, isLeft, xhdpiRatio);

					mFirstLayout.addView(item);
				}
			}

			mRightLayout.addView(mFirstLayout);
		}
		else {
			if (isLeft) {
				for (int i = 0; i < array.length; i++) {
					data = array[i];
					ButtonItem item = new ButtonItem(mActivity, data, isLeft, xhdpiRatio);
					if (i < 5) {
						mFirstLayout.addView(item);
					} else {
						mSecondLayout.addView(item);
					}
				}
			} else
			{
				// On the right side with two rows, icons 1 to 5 fill the first row in reverse. The
				// second row gets 10 - length empty items and then icons length down to 6. For 7
				// icons that is 3 blanks plus icons 7 and 6, so both rows hold five slots and line
				// up at the right.
				for (int i = 5; i >= 1; i--) {
					data = array[i - 1];

					ButtonItem item = new ButtonItem(mActivity, data, isLeft, xhdpiRatio);
					mFirstLayout.addView(item);
				}

				for (int i = 0; i < (10 - length); i++) {
					ButtonItem item = new ButtonItem(mActivity, null, isLeft, xhdpiRatio);
					mSecondLayout.addView(item);
				}

				for (int i = length; i >= 6; i--) {
					data = array[i - 1];
					ButtonItem item = new ButtonItem(mActivity, data, isLeft, xhdpiRatio);
					mSecondLayout.addView(item);
				}
			}

			mRightLayout.addView(mFirstLayout);
			mRightLayout.addView(mSecondLayout);
		}

	}

	/**
	 * Every move goes through here, writing the position into the shared params before the window
	 * update.
	 */
	private void setMainLayParams(int x, int y) {
		mWMParams.x = x;
		mWMParams.y = y;
		refreshIconLayout();
	}

	/**
	 * Sends HIDE_MENU rather than acting directly, so the view work runs on the handler's looper,
	 * and cancels any pending tuck.
	 */
	private void hideMenu() {
		mHandler.sendEmptyMessage(HIDE_MENU);
		mHandler.removeMessages(HIDE_MONSTER_ICON);
	}

	/**
	 * Builds both windows and their views from the current FloatingData; old windows are removed
	 * first so a rebuild never stacks a second copy.
	 */
	private void initMenuLayout() {
		if (mMenuOutsideLayout != null) {
			removeLayoutFromWM(mMenuOutsideLayout);
		}

		if (mIconLayout != null) {
			removeLayoutFromWM(mIconLayout);
		}

		mMenuOutsideLayout = new RelativeLayout(mActivity);
		mMenuOutsideLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mMenuOutsideLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMenu();
			}
		});
		mMenuOutsideLayout.setVisibility(View.GONE);

		mIconLayout = new RelativeLayout(mActivity);
		mIconLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		// The container is as wide as the button plus the widest row, or the banner if wider. At 2
		// px per dp with 236 dp of icons that is 284 dp = 568 px, which beats a 484 px banner.
		// With the 16 px margin, menuWidthWithMargin becomes 584.
		int width = Math.max(getPixels(MONSTER_ICON_DP + mMaxWidthDp), mBannerWidth);
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		llp.leftMargin = getPixels(8);

		menuWidthWithMargin = llp.leftMargin + llp.width;

		mMenuAndBannerLayout = new LinearLayout(mActivity);
		mMenuAndBannerLayout.setLayoutParams(llp);
		mMenuAndBannerLayout.setGravity(Gravity.CENTER_VERTICAL);
		mMenuAndBannerLayout.setOrientation(LinearLayout.VERTICAL);
		// A touch on the container's empty area closes the menu.
		mMenuAndBannerLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideMenu();
				return true;
			}
		});

		if (FloatingData.bannerAD != null && FloatingData.bannerAD.bitmap != null) {
			CLog.d("", "BANNER_AD_BITMAP IS NOT NULL : " + FloatingData.bannerAD.bitmap.getWidth());

			mBannerLayout = new LinearLayout(mActivity);
			mBannerLayout.setLayoutParams(new RelativeLayout.LayoutParams(mBannerWidth, mBannerHeight));
			mBannerLayout.setBackgroundDrawable(new BitmapDrawable(FloatingData.bannerAD.bitmap));
			mBannerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ButtonItem.clickAD(mActivity, FloatingData.bannerAD);
				}
			});
		} else {
			CLog.d("", "BANNER_AD_BITMAP IS NULL");
			mBannerLayout = null;
		}


		mMenuLayout = new LinearLayout(mActivity);
		mMenuLayout.setBackgroundResource(getId("galtevel_floating_background", "drawable"));
		mMenuLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		mMenuLayout.setGravity(Gravity.CENTER_VERTICAL);
		// Consumes touches on the menu background so they do not reach the container's listener
		// and close the menu.
		mMenuLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mRightLayout = new LinearLayout(mActivity);
		mRightLayout.setId(ICON_MENU_ID);
		mRightLayout.setOrientation(LinearLayout.VERTICAL);

		mLeftBackIcon = new FloatingIcon(mActivity);
		mLeftBackIcon.setImageResource(getId(MonsterLeftRes, "drawable"));

		mRightBackIcon = new FloatingIcon(mActivity);
		mRightBackIcon.setImageResource(getId(MonsterRightRes, "drawable"));

		mLeftBackIcon.setOnClickListener(mBackIconListener);
		mRightBackIcon.setOnClickListener(mBackIconListener);

		// The back icons get the alarm badge when any icon is marked, with true for the left-side
		// icon.
		for (FloatingResultData.Data data : FloatingData.icons) {
			if (data.getAlarm()) {
				mLeftBackIcon.setAlarmImageResource(getId(AlarmMonsterRes, "drawable"), true);
				mRightBackIcon.setAlarmImageResource(getId(AlarmMonsterRes, "drawable"), false);
				break;
			}
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, getPixels(MONSTER_ICON_DP));

		mFirstLayout = new LinearLayout(mActivity);
		mFirstLayout.setOrientation(LinearLayout.HORIZONTAL);
		mFirstLayout.setGravity(Gravity.CENTER_VERTICAL);
		mFirstLayout.setLayoutParams(params);

		mSecondLayout = new LinearLayout(mActivity);
		mSecondLayout.setOrientation(LinearLayout.HORIZONTAL);
		mSecondLayout.setGravity(Gravity.CENTER_VERTICAL);
		mSecondLayout.setLayoutParams(params);

		initMenuChildLayout();

		mMenuLayout.addView(mLeftBackIcon);
		mMenuLayout.addView(mRightLayout);
		mMenuLayout.addView(mRightBackIcon);

		// The menu starts hidden and the outside layer is GONE, so only the button shows until
		// showMenu makes them visible.
		mMenuAndBannerLayout.setVisibility(View.GONE);
		mIconLayout.addView(mMenuAndBannerLayout);
		addLayoutFromWM(mMenuOutsideLayout, mWMDisplayParams);
		addLayoutFromWM(mIconLayout, mWMParams);

		mMonsterIcon = new FloatingIcon(mActivity);
		mMonsterIcon.setOnTouchListener(mMonsterTouchListener);
		changeMonsterIcon(false);
		setAlarmImage();
		mIconLayout.addView(mMonsterIcon);

		mEmptyLayout = new LinearLayout(mActivity);
		mEmptyLayout.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
		mIconLayout.addView(mEmptyLayout);

		// A button on the right is put back at its tucked-in x, showing 18 dp.
		if (iconLayoutPos.x > SCREEN_MAX_WIDTH / 2) {
			iconLayoutPos.x = SCREEN_MAX_WIDTH - getPixels(ALL_SPACE_DP + 2);
		}
		setMainLayParams(iconLayoutPos.x, iconLayoutPos.y);

		CLog.d("", "Params :" + iconLayoutPos.x + "," + iconLayoutPos.y);
	}

	/**
	 * Looks up a resource by name in the host app's package; the result is 0 when no such resource
	 * exists.
	 */
	private int getId(String resName, String resType) {
		return mRes.getIdentifier(resName, resType, mActivity.getPackageName());
	}

	/**
	 * Picks the full or half button image for the side the button is on, re-applying the alarm
	 * badge when isAlarm is set.
	 */
	private void changeMonsterIcon(boolean mouseOver) {
		if (iconLayoutPos.x > SCREEN_MAX_WIDTH / 2) {
			mMonsterIcon.setImageResource(getId(mouseOver ? MonsterRightRes : MonsterRightHalfRes, "drawable"));
			if (isAlarm) {
				mMonsterIcon.setAlarmImageResource(getId(AlarmMonsterRes, "drawable"), false);
			}
		} else {
			mMonsterIcon.setImageResource(getId(mouseOver ? MonsterLeftRes : MonsterLeftHalfRes, "drawable"));
			if (isAlarm) {
				mMonsterIcon.setAlarmImageResource(getId(AlarmMonsterRes, "drawable"), true);
			}
		}
	}

	/**
	 * Pushes mWMParams to the window; any exception, such as the view not being attached, is
	 * ignored.
	 */
	private void refreshIconLayout() {
		if (mIconLayout != null) {
			try {
				synchronized (mIconLayout) {
					mWindowManager.updateViewLayout(mIconLayout, mWMParams);
				}
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Adds a view as its own window with the given params; exceptions are ignored, so a second add
	 * of an attached view does nothing visible.
	 */
	private void addLayoutFromWM(View addLayout, WindowManager.LayoutParams wmParams) {
		if (addLayout != null) {
			try {
				CLog.d(TAG, "addLayoutFromWM:" + addLayout.toString() + "," + addLayout.hashCode());
				synchronized (addLayout) {
					mWindowManager.addView(addLayout, wmParams);
				}
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Removes a view's window at once; exceptions such as removing a view that is not attached are
	 * ignored.
	 */
	private void removeLayoutFromWM(View removeLayout) {
		if (removeLayout != null) {
			try {
				CLog.d(TAG, "removeLayoutFromWM:" + removeLayout.toString() + "," + removeLayout.hashCode());
				synchronized (removeLayout) {
					mWindowManager.removeViewImmediate(removeLayout);
				}
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Must run before requestInfo and show, since it sets the window manager, handler, screen size
	 * and button position that they read.
	 */
	public void initialize(GaltevelInGameSP galtevelInGameSP, int locationType, int locationY, FloatingListener listener) {

		GaltevelFloating.mGaltevelInGameSP = galtevelInGameSP;
		mActivity = galtevelInGameSP.getActivity();
		mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		mRes = mActivity.getResources();
		mListener = listener;

		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Ratio to the xhdpi base of 320 dpi, e.g. 480 dpi gives 1.5; used to scale BUTTON_SIZE
		// and BANNER_AD_WIDTH.
		xhdpiRatio = metrics.densityDpi / 320f;
		CLog.d(TAG, "DPI:" + metrics.densityDpi + "/320=" + xhdpiRatio);

		AlarmPreference.readSequences(mActivity);
		mHandler = new Handler(mActivity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				// Collapses the menu: the window is removed and re-added, now using WRAP_CONTENT,
				// and the button is shown at its last position. The tuck is then scheduled for two
				// seconds later.
				case HIDE_MENU: {
					removeLayoutFromWM(mIconLayout);
					mMenuAndBannerLayout.setVisibility(View.GONE);
					mMonsterIcon.setVisibility(View.VISIBLE);
					addLayoutFromWM(mIconLayout, mWMParams);
					setMainLayParams(iconLayoutPos.x, iconLayoutPos.y);
					mHandler.sendEmptyMessageDelayed(HIDE_MONSTER_ICON, 2000);
					mMenuOutsideLayout.setVisibility(View.GONE);
					break;
				}
				case HIDE_MONSTER_ICON: {
					changeMonsterIcon(false);
					// On the right side the window moves 30 dp further right without changing
					// iconLayoutPos, so the next drag or snap starts from the untucked position.
					if (iconLayoutPos.x > SCREEN_MAX_WIDTH / 2) {
						setMainLayParams(iconLayoutPos.x + getPixels(30), iconLayoutPos.y);
					} else {
						setMainLayParams(iconLayoutPos.x, iconLayoutPos.y);
					}
					break;
				}
				}
			}
		};
		getScreenSize(mActivity, locationType, locationY);
	}

	/**
	 * Removes any windows already shown before the new list is requested.
	 */
	public void requestInfo(int platformId, int marketId, int userType) {
		hide();
		HttpHelper.getInstance().requestFloatingList(mActivity, platformId, userType, marketId, mHttpListener);
	}

	/**
	 * Builds the windows only when loaded data exists and they are not already built; the build is
	 * posted to the main looper.
	 */
	public void show() {
		if (FloatingData.icons != null && FloatingData.loaded) {
			if (mIconLayout == null || mMenuOutsideLayout == null) {
				mHandler.post(new Runnable() {
					public void run() {
						initMenuLayout();
					}
				});
			}
		}
	}

	/**
	 * Posts the removal of both windows and clears the references, so the next show() rebuilds
	 * them; it does nothing before initialize has set the window manager.
	 */
	public void hide() {
		if (mWindowManager != null) {
			mHandler.removeMessages(HIDE_MONSTER_ICON);
			mHandler.post(new Runnable() {
				public void run() {
					if (mWindowManager != null) {
						if (mMenuOutsideLayout != null) {
							removeLayoutFromWM(mMenuOutsideLayout);
							mMenuOutsideLayout = null;
						}

						if (mIconLayout != null) {
							removeLayoutFromWM(mIconLayout);
							mIconLayout = null;
						}
					}
				}
			});
		}
	}

	/**
	 * Releases the cached bitmaps and clears the shared data; windows are left as they are.
	 */
	public void destroy() {
		clearFloatingData();
	}

	/**
	 * Badges all three button images when any icon carries an alarm mark and stores the result in
	 * isAlarm. It needs the views built in initMenuLayout.
	 */
	void setAlarmImage() {

		for (FloatingResultData.Data data : FloatingData.icons) {
			if (data.getAlarm()) {
				mLeftBackIcon.setAlarmImageResource(getId(AlarmMonsterRes, "drawable"), true);
				mRightBackIcon.setAlarmImageResource(getId(AlarmMonsterRes, "drawable"), false);
				if (iconLayoutPos.x > SCREEN_MAX_WIDTH / 2) {
					mMonsterIcon.setAlarmImageResource(getId(AlarmMonsterRes, "drawable"), false);
				} else {
					mMonsterIcon.setAlarmImageResource(getId(AlarmMonsterRes, "drawable"), true);
				}
				isAlarm = true;
				return;
			}
		}

		isAlarm = false;
		mLeftBackIcon.removeAlarmImage();
		mRightBackIcon.removeAlarmImage();
		mMonsterIcon.removeAlarmImage();
	}

	/**
	 * Converts dp to pixels with the device density and truncates, e.g. 48 dp at density 3 gives
	 * 144 px.
	 */
	private int getPixels(int unit) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, unit, mRes.getDisplayMetrics());
	}
}
