/*
 * Shows a full-screen promotion banner: the constructor builds a fixed view tree, and asyncLoadAd
 * starts a promotion request whose result list is walked item by item. Items stored with today's
 * date in the local table are skipped. For each other item the image is downloaded and shown, and
 * the close and "today" buttons advance indexOfItem. list_item, indexOfItem and mClosedBanner are
 * shared by the request callbacks, the handlers and the click listeners. When the list runs out or
 * a load fails, the banner ends and tells the FullBannerListener, which should be set before
 * asyncLoadAd; destroy releases the bitmaps.
 */
package com.galtevel.ingamesp.banner;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.LogSender;
import com.galtevel.core.text.Text;
import com.galtevel.ingamesp.GaltevelInGameSPConstants;
import com.galtevel.ingamesp.banner.database.DBExits;
import com.galtevel.ingamesp.banner.database.DBInsert;
import com.galtevel.ingamesp.banner.database.DBSelect;
import com.galtevel.ingamesp.banner.database.DBUpdate;
import com.galtevel.ingamesp.banner.image.DownloadBitmap;
import com.galtevel.ingamesp.banner.image.ImageHardCache;
import com.galtevel.ingamesp.banner.network.ApiClientUtils;
import com.galtevel.ingamesp.banner.network.ApiResult;
import com.galtevel.ingamesp.banner.network.PromotionItem;
import com.galtevel.ingamesp.banner.network.PromotionListener;
import com.galtevel.ingamesp.util.CommonUtils;
import com.galtevel.ingamesp.util.LinkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FullBannerView extends RelativeLayout
{
	private static final String		ImagePath		= "galtevel/ingamesp/image/";
	private static final String		tag				= "FullBanner";
	private int						ERROR_FAILED_GET_PROMOTION_INFO		= 8001;					// 프로모션 정보 받아오기 실패
	private int						ERROR_FAILED_GET_PROMOTION_IMAGE	= 8002;					// 프로모션 이미지 받아오기 실패
	private int						ERROR_CHECKED_TODAY					= 8002;
	private int						ERROR_NO_FULLAD						= 8003;

	private Activity				mContext						= null;
	private FullBannerListener		adFullListener					= null;
	private ApiClientUtils			promotionClient					= null;

	private RelativeLayout			rlayout							= null;
	private ImageView				img_full						= null;
	private ImageView				imgBtnCheck						= null;
	/**
	 * Screen size from CommonUtils.getDisplaySize; mWidth is also the target width passed to each
	 * DownloadBitmap.
	 */
	private int						mWidth							= 0;
	private int						mHeight							= 0;

	/**
	 * Position of the item on screen in list_item; it can pass list_item.size(), which the callers
	 * read as "nothing left".
	 */
	private int						indexOfItem						= 0;
	private List<PromotionItem>		list_item						= null;
	private Handler					handler							= new Handler();
	private Bitmap					mBannerBitmap					= null;
	private Bitmap					mCloseXBitmap					= null;
	private Bitmap					mCheckBitmap					= null;
	private Bitmap					mCheckOnBitmap					= null;

	private boolean					isFullShown						= false;
	/**
	 * Passed unchanged to DownloadBitmap with mWidth for every image.
	 */
	private boolean					isFullFillBanner				= true;

	private String					mUserKey								= "";
	private String					mBannerType						= "F";
	private String					mImageType						= "";
	private int						mGameID								= 0;
	private int						mMarketID							= 0;
	private int						mPlatformID							= 0;
	private int						mOrientationType					= 0;

	/**
	 * Reset by requestPromotionInfo so "onReadyToShow" is logged once per request, on the first
	 * image that arrives.
	 */
	private boolean					isStarted						= false;

	/**
	 * Reference layout sizes: dividing the screen size by these gives hScale and vScale, e.g. a
	 * 1280x2000 portrait screen gives hScale 2.0 and vScale 2.0.
	 */
	final float[] VIEW_SIZE_PORTRAIT = new float[] { 640, 1000 };
	final float[] VIEW_SIZE_LANDSCAPE = new float[] { 1000, 640 };

	private ScrollView rlayout_full	= null;
	/**
	 * Set once the banner has ended through any path; closeFullAd does nothing while it is true,
	 * and asyncLoadAd clears it.
	 */
	private boolean mClosedBanner						= false;

	public FullBannerView(Activity activity, String userKey, String bannerType, int marketId, int platformId) {
		super(activity);
		mBannerType = bannerType;
		
		try {
			// A type such as "A_F" keeps only "F"; with no underscore the index 1 access throws,
			// is caught, and mBannerType keeps the whole string.
			if (bannerType != null && !"".equals(bannerType)) {
				String[] splitBannerType = bannerType.split("_");
				mBannerType = splitBannerType[1];
			}
		} catch (Exception e) {
			CLog.e("", e.toString());
		}
		
		// Orientation and game id come from CoreConstants, not from the caller.
		initFullBanner(activity, CoreConstants.ORIENTATION_TYPE, userKey, CoreConstants.GAME_ID, mBannerType, marketId, platformId, Common.getLanguageName(activity));
	}

	private View.OnClickListener todayOnClickListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{			
			imgBtnCheck.setImageBitmap(mCheckOnBitmap);
			
			// Today as a yyyyMMdd string in the device's default time zone, the same format
			// checkTodayClicked parses back into a number.
			String nowDate = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
			if(indexOfItem < list_item.size())
			{
				// Stores today's date against this item's PID, so checkTodayClicked skips it until
				// the date changes.
				new DBUpdate(mContext).UpdateTime(list_item.get(indexOfItem).PID, nowDate);
			}
			// Moves on only after the date is written, so the skip check in closeCurrentAd already
			// sees it.
			closeCurrentAd();
		}
	};

	private View.OnClickListener bannerOnClickListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			try {

				if(list_item.size() > 0)
				{
					// Link, PID and link type all come from the item at indexOfItem, the one whose
					// image is showing.
					String link = list_item.get(indexOfItem).PL;
					int item_id = list_item.get(indexOfItem).PID;
					int link_type = list_item.get(indexOfItem).LT;
					
					LinkUtils.getInstance();
					// An in-game link is handed to the game through onMoveInGame and closes the
					// whole banner; other types open through LinkUtils and leave the banner up.
					if(link_type == LinkUtils.LINKTYPE_INGAME)
					{
						adFullListener.onMoveInGame(link);
						closeFullAd();
					}
					else
					{
						LinkUtils.getInstance().goLink(mContext, link_type, link, item_id, mUserKey, mPlatformID, mMarketID);
					}

					LogSender.send(mContext, 1,  item_id, 3);
				}
			}
			catch(Exception ex) 
			{
				ex.printStackTrace();
			}
		}
	};

	PromotionListener requestPromotionListener = new PromotionListener()
	{
		@Override
		public void onFailure(int statusCode, String error, int subErrorCode)
		{
			CLog.w();

			if (adFullListener != null) 
			{
				CLog.d(tag, "onFailedToLoadAd, ERROR_FAILED_GET_PROMOTION_INFO, 프로모션 요청 실패 ." + statusCode + ":" + error);
			}

			// A list kept from an earlier successful load is shown again from the first item, and
			// closes as a loaded one does.
			if(list_item != null && list_item.size() > 0)
			{
				// Restarts from the first item of the kept list with the usual 100 ms delay.
				indexOfItem = 0;
				handler.postDelayed(bRunnable, 100);
				return;
			}

			// With nothing to show, the banner ends through closeFullBannerNothing and not
			// closeFullBannerUser.
			stop();
			mClosedBanner = true;
			
			if (adFullListener != null) {
				adFullListener.closeFullBannerNothing(mBannerType);
			}
		}

		@Override
		public void onSuccess(ApiResult result, int statusCode)
		{
			CLog.w();
			
			// The new list replaces any earlier one, and indexOfItem is reset before any item is
			// read.
			list_item = result.listOfPromotionItem;
			if(list_item.size() > 0)
			{
				indexOfItem = 0;
				
				String[] imageUrls = new String[list_item.size()];
				// Each item is written to the local table: an existing PID is updated in full and
				// a new one is inserted on a started DBInsert, so the "today" mark can be looked
				// up by PID.
				for(int i=0; i < list_item.size();i++)
				{
					imageUrls[i] = list_item.get(i).IU;
					String pid = Integer.toString(list_item.get(i).PID);
					if(new DBExits(mContext).Exits(pid))
					{
						new DBUpdate(mContext).UpdateALL(list_item.get(i));
					}
					else
					{
						new DBInsert(mContext, list_item.get(i)).start();
					}
				}
				
				// Passes every image URL of the new list to the image cache's cleanup.
				ImageHardCache.getInstance(mContext).deleteUnusedCacheFiles(imageUrls);
			
				handler.postDelayed(bRunnable, 100);
			}
			else
			{
				if (adFullListener != null) {
					CLog.d(tag, "ERROR_NO_FULLAD, 프로모션 없음.");
				}
				
				stop();
				mClosedBanner = true;
				
				if (adFullListener != null) {
					adFullListener.closeFullBannerNothing(mBannerType);
				}
			}
		}
	};

	private Handler downloadBitmapHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// -100 is the failure code from DownloadBitmap; any other message carries the Bitmap
			// in msg.obj.
			if(msg.what == -100)
			{
				if(adFullListener != null)
				{				
					CLog.d(tag, "onFailedToLoadAd: ERROR_FAILED_GET_PROMOTION_IMAGE");
				}
				
				// An item shown before the failed one is hidden.
				stop();
				rlayout.setVisibility(View.GONE);
				mClosedBanner = true;
				
				if (adFullListener != null) {
					adFullListener.closeFullBannerNothing(mBannerType);
				}
			}
			else
			{
				if(!isStarted)
				{
					isStarted = true;
					if(adFullListener != null)
					{
						CLog.d(tag, "onReadyToShow");
					}
				}
				
				final Bitmap bitmap = (Bitmap) msg.obj;
				// The layout hidden by start is first made visible here, once an image has
				// arrived.
				rlayout.setVisibility(View.VISIBLE);
				img_full.setImageBitmap(bitmap);
				// The old bitmap is recycled only after the ImageView holds the new one, so the
				// view never draws a recycled bitmap.
				if (mBannerBitmap != null) {
					mBannerBitmap.recycle();
				}
				mBannerBitmap = bitmap;
				if(indexOfItem < list_item.size())
				{
					LogSender.send(mContext,  1, list_item.get(indexOfItem).PID, 2);
				}
			}
		}
	};

	private Runnable bRunnable = new Runnable()
	{
		@Override
		public void run() 
		{				
			if(indexOfItem < list_item.size() && list_item.size() > 0)
			{
				// Example with three items where the first two are marked today: the run at index
				// 0 moves to 1 and reposts, the run at 1 moves to 2, and the run at 2 downloads
				// that image.
				if(checkTodayClicked(list_item.get(indexOfItem).PID))
				{
					if(list_item.size() > indexOfItem + 1)
					{
						indexOfItem++;
						handler.postDelayed(bRunnable, 100);
					}
					else
					{
						// The index is still raised so it equals list_item.size(), which
						// closeCurrentAd reads as the end of the list.
						indexOfItem++;
						CLog.d(tag, "onFailedToLoadAd: ERROR_CHECKED_TODAY");
						
						stop();
						mClosedBanner = true;
						if (adFullListener != null) 
						{
							adFullListener.closeFullBannerNothing(mBannerType);
						}
					}
				}
				else if(indexOfItem < list_item.size())
				{
					// Resets the check icon, which todayOnClickListener set to "on" for the item
					// before.
					imgBtnCheck.setImageBitmap(mCheckBitmap);
					new DownloadBitmap(mContext, list_item.get(indexOfItem).IU, downloadBitmapHandler, isFullFillBanner, mWidth).execute();
				}
			}
			else
			{
				// An empty list or an index past the end ends the banner as a user close.
				closeFullAd();
			}			
		}
	};

	/**
	 * Reads the stored value for the PID of the item at indexOfItem and returns true only if it
	 * parses to today's yyyyMMdd number; no row, or a value that does not parse, gives false.
	 */
	private boolean checkTodayClicked(int item_id)
	{
		boolean IsSameDate = false;

		if(indexOfItem >= list_item.size())
		{
			return IsSameDate;
		}

		String selected = new DBSelect(mContext).Select(Integer.toString(list_item.get(indexOfItem).PID));

		if(selected != null)
		{			
			Long itemTime = 0L;

			try{
				itemTime = Long.parseLong(selected);
			}
			catch(Exception ex) 
			{
				ex.printStackTrace();
				
				return IsSameDate;
			}

			String nowDate = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
			Long nowTime = 0L;
			try{
				nowTime = Long.parseLong(nowDate);
			}
			catch(Exception ex)
			{	ex.printStackTrace();
			
				return IsSameDate;
			}

			if(nowTime.equals(itemTime))
			{
				IsSameDate = true;
			}
		}	
		return IsSameDate;
	}

	/**
	 * Advances past the current item and returns true only when there was nothing left to close,
	 * which canGoBack hands to the caller. Example with two items: from index 0 it shows index 1
	 * and returns false; next it reaches 2, ends the banner and returns false; a further call
	 * reaches 3 and returns true. A null list returns true.
	 */
	private boolean closeCurrentAd()
	{
		if(list_item != null)
		{
			indexOfItem ++;
			CLog.e("", indexOfItem + "/" + list_item.size());
			if(indexOfItem < list_item.size())
			{
				// An item marked today is skipped by recursion; when the skipped items reach the
				// end, the recursive call hits the size check and ends the banner.
				if (checkTodayClicked(list_item.get(indexOfItem).PID)) 
				{
					closeCurrentAd();
					return false;
				}
				
				// Posted to the handler, so the download starts after the current click finishes.
				handler.post(bRunnable);
				return false;
			}
			else if(indexOfItem == list_item.size())
			{
				closeFullAd();
				return false;
			}
			else
			{
				closeFullAd();
				
				return true;
			}
		}
		else
		{
			return true;
		}
	}

	/**
	 * mClosedBanner makes this run once per load; the failure paths stop the load and set it
	 * without calling closeFullBannerUser, so a later closeFullAd will not report a user close.
	 */
	private void closeFullAd() 
	{
		if(!mClosedBanner) 
		{
			stop();
			
			// Removing the views is posted to the handler, so it runs after the current callback
			// returns rather than during it.
			handler.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					removeAllViews();
				}
			});
			mClosedBanner = true;

			if (adFullListener != null) 
			{
				adFullListener.closeFullBannerUser(mBannerType);
			}	
		}
	}

	/**
	 * Stores the ids and screen size and builds the views; it sends no request, which waits for
	 * asyncLoadAd.
	 */
	private void initFullBanner(Activity activity, int orientation, String userKey, int gameID, String bannerType, int marketId, int platformID, String language)
	{
		mContext = activity;
		promotionClient = new ApiClientUtils();

		Common.setLanguageName(mContext, language);
		
		Point size = CommonUtils.getDisplaySize(activity);
		mWidth = size.x;
		mHeight = size.y;		
		
		LayoutParams rlparams1 = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setLayoutParams(rlparams1);

		// Orientation 1 asks for "V" images and 2 for "H"; any other value leaves mImageType empty
		// in the request.
		switch(orientation)
		{
		case 1:
			mImageType = "V";
			break;
		case 2:
			mImageType = "H";
			break;
		}
		mOrientationType = orientation;
		mUserKey = userKey;
		mGameID = gameID;
		Common.setGameId(mContext, "" + gameID);
		mMarketID = marketId;
		mPlatformID = platformID;
		
		initFullType();
	}


	private void initFullType()
	{
		boolean isHorizontaltype = false;
		// The layout scale follows the current configuration, not the orientation value given to
		// initFullBanner.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			isHorizontaltype = true;
		}

		float[] scales = new float[2];
		scales[0] = mWidth;
		scales[1] = mHeight;

		int ssize = 0;
		
		float vScale = 0;
		float hScale = 0;

		if (isHorizontaltype) 
		{
			vScale = scales[1] / VIEW_SIZE_LANDSCAPE[1];
			hScale = scales[0] / VIEW_SIZE_LANDSCAPE[0];
			// Height of the control bar in reference units: 85 in landscape and 90 in portrait.
			ssize = 85;
		} 
		else 
		{
			vScale = scales[1] / VIEW_SIZE_PORTRAIT[1];
			hScale = scales[0] / VIEW_SIZE_PORTRAIT[0];
			ssize = 90;
		}
		rlayout = new RelativeLayout(mContext);
		LayoutParams rlparams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		rlayout.setLayoutParams(rlparams);
		rlayout.setOnClickListener(null);
		
		GradientDrawable border = new GradientDrawable();
		// Border thickness, e.g. 2 * 1.5 = 3 px when vScale is 1.5; the same value is used for the
		// padding and the blue line above the control bar.
		int padding = CommonUtils.roundInt(2 * vScale);
		
		border.setStroke(padding, GaltevelInGameSPConstants.BlueColor);
		rlayout.setBackgroundDrawable(border);
		rlayout.setPadding(padding, padding, padding, padding);
		
		RelativeLayout rlayout_box = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams rlparams_box = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlparams_box.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlayout_box.setLayoutParams(rlparams_box);
		// The id is needed so the scroll view above can be placed with the ABOVE rule.
		int box_id = 123;
		rlayout_box.setId(box_id);

		LinearLayout llayout_pack = new LinearLayout(mContext);
		RelativeLayout.LayoutParams rlparams_pack = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		llayout_pack.setLayoutParams(rlparams_pack);
		llayout_pack.setOrientation(LinearLayout.VERTICAL);

		rlayout_box.addView(llayout_pack);

		RelativeLayout rlayout_control = new RelativeLayout(mContext);
		// The control bar is ssize * vScale tall, e.g. 90 * 2.0 = 180 px in portrait.
		RelativeLayout.LayoutParams rlparams_control = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtils.roundInt(ssize * vScale));
		rlayout_control.setLayoutParams(rlparams_control);
		rlayout_control.setBackgroundColor(GaltevelInGameSPConstants.WhiteColor);

		RelativeLayout.LayoutParams sparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		sparams.addRule(RelativeLayout.ABOVE, rlayout_box.getId());
		sparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The image sits in a scroll view between the top edge and the control box, so an image
		// taller than that space can be scrolled.
		rlayout_full = new ScrollView(mContext);
		rlayout_full.setLayoutParams(sparams);
		rlayout_full.setBackgroundColor(Color.parseColor("#595552"));
		rlayout_full.setVerticalScrollBarEnabled(false);

		mCloseXBitmap = CommonUtils.getBitmapFromAsset(mContext.getAssets(), ImagePath + "close_x_btn.png" );

		mCheckBitmap = CommonUtils.getBitmapFromAsset(mContext.getAssets(), ImagePath + "banner_btn_check.png" );
		mCheckOnBitmap = CommonUtils.getBitmapFromAsset(mContext.getAssets(), ImagePath + "banner_btn_check_on.png" );

		LinearLayout lines = new LinearLayout(mContext);
		RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				padding
				);
		lines.setLayoutParams(lparams);
		lines.setBackgroundColor(GaltevelInGameSPConstants.BlueColor);
		
		LinearLayout llayout_1 = new LinearLayout(mContext);
		llayout_1.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams llparams_1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		llayout_1.setLayoutParams(llparams_1);
		llayout_1.setGravity(Gravity.CENTER_VERTICAL);
		llayout_1.setPadding(CommonUtils.roundInt(18 * vScale), 0, 0, 0);

		llayout_pack.addView(lines);
		llayout_pack.addView(rlayout_control);

		imgBtnCheck = new ImageView(mContext);
		RelativeLayout.LayoutParams Check_param = new RelativeLayout.LayoutParams(
				CommonUtils.roundInt(53 * vScale), 
				CommonUtils.roundInt(53 * vScale));
		imgBtnCheck.setLayoutParams(Check_param);
		imgBtnCheck.setImageBitmap(mCheckBitmap);
		// The tag is set to false here; the click handler changes the bitmap, not this tag.
		imgBtnCheck.setTag(false);
		imgBtnCheck.setOnClickListener(todayOnClickListener);

		TextView tv_t = new TextView(mContext);
		RelativeLayout.LayoutParams tvparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Text size is in raw pixels scaled by vScale, e.g. 36 * 2.0 = 72 px.
		tv_t.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * vScale);
		tv_t.setTypeface(null, Typeface.BOLD);
		int length = 16;
		tv_t.setPadding(CommonUtils.roundInt(length * hScale), 0, 0, 0);
		tv_t.setLayoutParams(tvparams);
		tv_t.setText(Text.values[0]);
		tv_t.setTextColor(GaltevelInGameSPConstants.BlueColor);

		ImageView imgbtnPrev2 = new ImageView(mContext);
		RelativeLayout.LayoutParams bparam2 = new RelativeLayout.LayoutParams(
				CommonUtils.roundInt(43 * vScale), 
				CommonUtils.roundInt(43 * vScale));
		bparam2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		bparam2.rightMargin = CommonUtils.roundInt(17 * vScale);
		// Integer division centres the 43-unit button in the bar: (90 - 43) / 2 = 23 in portrait
		// and (85 - 43) / 2 = 21 in landscape, both then scaled by vScale.
		bparam2.topMargin = CommonUtils.roundInt((ssize - 43)/2 * vScale);

		imgbtnPrev2.setLayoutParams(bparam2);
		imgbtnPrev2 .setImageBitmap(mCloseXBitmap);
		imgbtnPrev2.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The close X only moves to the next item; the banner ends when closeCurrentAd
				// runs past the last one.
				closeCurrentAd();
			}
		});

		llayout_1.addView(imgBtnCheck);
		llayout_1.addView(tv_t);

		rlayout_control.addView(llayout_1);
		rlayout_control.addView(imgbtnPrev2);
		
		img_full = new ImageView(mContext);
		RelativeLayout.LayoutParams params_full = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,   
				RelativeLayout.LayoutParams.MATCH_PARENT);

		img_full.setLayoutParams(params_full);
		// MATRIX scaling draws the bitmap at its own size from the top-left corner, so the width
		// of the downloaded image decides how it fills the view.
		img_full.setScaleType(ScaleType.MATRIX);
		img_full.setOnClickListener(bannerOnClickListener);
		
		rlayout.addView(rlayout_box);
		rlayout_full.addView(img_full);
		rlayout.addView(rlayout_full);		
	}

	private void requestPromotionInfo()
	{						
		isStarted = false;
		CLog.d();
		
		// The null argument and the split banner type go to ApiClientUtils unchanged; the reply
		// reaches requestPromotionListener.
		promotionClient.requestPromotionInfo(mContext, requestPromotionListener, mUserKey, null, mBannerType, mImageType, mGameID, mPlatformID, mMarketID);
	}

	public void asyncLoadAd()
	{
		// Clears the end flag first, so this load can end through closeFullAd and report again.
		mClosedBanner = false;
		start();
	}

	public boolean canGoBack()
	{
		// True tells the caller that no banner item was left to close.
		return closeCurrentAd();
	}

	public void destroy()
	{
		// Stops the flow first so no pending run of bRunnable can use the bitmaps after they are
		// recycled.
		stop();

		if (mBannerBitmap != null)
		{
			mBannerBitmap.recycle();
		}
		// Each field is set to null after recycling, so a second destroy call skips it.
		mBannerBitmap = null;

		if (mCloseXBitmap != null) 
		{
			mCloseXBitmap.recycle();
		}
		mCloseXBitmap = null;

		if (mCheckBitmap != null) 
		{
			mCheckBitmap.recycle();
		}
		mCheckBitmap = null;
		
		if (mCheckOnBitmap != null) 
		{
			mCheckOnBitmap.recycle();
		}
		mCheckOnBitmap = null;
	}

	public void setAdFullListener(FullBannerListener listener)
	{
		adFullListener = listener;
	}

	public void start()
	{
		// isFullShown makes repeated calls do nothing until stop clears it.
		if (!isFullShown) 
		{
			isFullShown = true;
			handler.removeCallbacks(bRunnable);
			// Hidden until downloadBitmapHandler receives the first image, and kept as the only
			// child of this view.
			rlayout.setVisibility(View.GONE);
			removeAllViews();
			addView(rlayout);
			
			requestPromotionInfo();
		}
	}

	public void stop() 
	{
		isFullShown = false;
		// Only pending runs of bRunnable are removed; the views stay until closeFullAd or start
		// removes them.
		handler.removeCallbacks(bRunnable);
	}

}
