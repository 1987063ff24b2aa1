/*
 * Builds a banner that slides down into place, shows a greeting or logout message for a while, and
 * slides back up. Only the (Context, String) constructor loads the banner image, sizes it for the
 * screen, and builds the text view and the animation set. showToast and showToastLogout rely on
 * those parts, while the other constructors only keep the context. Once the animation set ends,
 * every child view is removed.
 */
package com.galtevel.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevel.core.text.Text;

import java.io.InputStream;

public class LoginToastView extends RelativeLayout {
	/** Scale **/
	private static double SCALE = 1; 
	
	private Context mContext = null;
	private Animation inAnim = null;
	private Animation outAnim = null;
	private TextView msgText = null;

	private final int TAG_IN_ANIM = 0;
	private final int TAG_OUT_ANIM = 1;

	private int duration_inAnim = 500;
	private int duration_outAnim = 500;

	private AnimationSet mAniSet = null;

	public LoginToastView(Context context, String userId, WindowManager wm) {
		super(context);
		mContext = context;

	}

	public LoginToastView(Context context, String userId) {
		super(context);
		mContext = context;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		int maxX = disp.getWidth();
		int maxY = disp.getHeight();
		// If both sides are under 1300, the scale is 0.75 when both are at most 960 and 1.0
		// otherwise; any side of 1300 or more gives 1.5. So 800x480 gives 0.75, 1200x1000 gives
		// 1.0 and 1080x1920 gives 1.5.
		int standard = 1300;
		int standardHeight = 1300;
		int standardSmall = 960;
		
		if(maxX < standard && maxY < standardHeight) {
			if(maxX <= standardSmall && maxY <= standardSmall) {
				SCALE = 0.75;
			} else {
				SCALE = 1.0;
			}
		} else {
			SCALE = 1.5;
		}		

		int imgWidth = 0;
		int imgHeight = 0;
		int textPadding;
		int padding = 20;
		
		Bitmap bmpImg = null;
		// If the asset cannot be opened or decoded, the exception is printed and both sizes stay
		// 0, which leaves a zero-sized image and text area.
		try (InputStream in = mContext.getAssets().open("t_bar.png")) {
			bmpImg = BitmapFactory.decodeStream(in);
			imgWidth = bmpImg.getWidth();
			imgHeight = bmpImg.getHeight();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		imgWidth = (int) (imgWidth * SCALE);
		imgHeight = (int) (imgHeight * SCALE);
		// The text starts 30% of the scaled image width in, plus 20 px: a 400 px image gives 120 +
		// 20 = 140 px of left padding.
		textPadding = (int) (imgWidth * 0.3);

		RelativeLayout bg = new RelativeLayout(mContext);
		bg.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		ImageView imgView = new ImageView(mContext);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		imgView.setLayoutParams(new LayoutParams(imgWidth, imgHeight));
		imgView.setImageBitmap(bmpImg);

		msgText = new TextView(mContext);
		
		String tempStr = userId;
		
		// Ids longer than 13 characters keep their first 12 plus "...", so a 14-character id shows
		// as 15 characters while a 13-character id stays whole.
		if(tempStr.length() > 13) {
			tempStr = tempStr.substring(0,12)+"...";
		}
		
		// The "OOO" marker in the message template is replaced by the shortened id.
		msgText.setText(Text.values[1].replace("OOO", tempStr));
		LayoutParams params = new LayoutParams(imgWidth, imgHeight);
		msgText.setLayoutParams(params);
		msgText.setPadding(textPadding+padding, 4, 10, 10);
		msgText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		msgText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		
		msgText.setSingleLine(true);

		bg.addView(imgView);
		bg.addView(msgText);
		bg.setGravity(Gravity.CENTER_HORIZONTAL);

		addView(bg);

		makeAni(imgHeight);
	}
	
	public LoginToastView(Context context, String userId, String appname){
		super(context);
		mContext = context;
	}

	public LoginToastView(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * @brief  // private Animation 객체 초기화 
	 * @param nHeight
	 * @return void
	 */
	private void makeAni(int nHeight) {
		// private Animation 객체 초기화
		inAnim = new TranslateAnimation(0f, 0f, -nHeight, 0f);
		inAnim.setDuration(duration_inAnim);
		outAnim = new TranslateAnimation(0f, 0f, 0f, -nHeight);
		outAnim.setDuration(duration_outAnim);
		// The slide-out waits three times the slide-in duration, 1500 ms. With 500 ms moves, the
		// banner enters over 500 ms, rests for 1000 ms and is gone by 2000 ms.
		outAnim.setStartOffset(duration_inAnim * 3);

		// Passing true makes both moves share one interpolator; startAni replays this whole set.
		mAniSet = new AnimationSet(true);
		mAniSet.addAnimation(inAnim);
		mAniSet.addAnimation(outAnim);
		mAniSet.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						removeAllViews();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
	}

	/**
	 * @brief  // 시작
	 * @return void
	 */
	private void startAni() {
		setVisibility(VISIBLE);
		startAnimation(mAniSet);
	}

	/**
	 * @brief  // 숨기기
	 * @return void
	 */
	private void startHideAnimation() {
		// Plays only the slide-out, with no slide-in before it.
		setAnimation(outAnim);
		startAnimation(outAnim);
	}

	/**
	 * @brief  // 보여주기
	 * @return void
	 */
	private void startShowAnimation() {
		setAnimation(inAnim);
		startAnimation(inAnim);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// What 0 plays the full in-and-out set and 1 plays only the slide-out; any other value
			// is ignored.
			switch (msg.what) {
			case TAG_IN_ANIM:
				startAni();
				break;
			case TAG_OUT_ANIM:
				startHideAnimation();
				break;
			}
		}
	};

	/**
	 * @brief  // 토스트뷰를 보여준다.
	 * @return void
	 */
	public void showToast() {
		startAni();
	}

	/**
	 * Applies the same 13-character truncation and template as the constructor, then replays the
	 * set.
	 */
	public void showToast(String userId) {
		String tempStr = userId;
		
		if(tempStr.length() > 13) {
			tempStr = tempStr.substring(0,12)+"...";
		}
		
		msgText.setText(Text.values[1].replace("OOO", tempStr));
		
		startAni();
	}
	
	
	public void showToastLogout() {
		// Replaces the greeting with the logout text before replaying the same animation.
		msgText.setText(Text.values[29]);
		
		startAni();
	}

}
