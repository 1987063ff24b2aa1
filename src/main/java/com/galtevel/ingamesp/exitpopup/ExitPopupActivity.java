/*
 * Shows an exit confirmation popup as a full activity, with a banner image, a prompt and buttons
 * for more games, cancel and exit. onCreate copies the banner, default image, more-games item and
 * listener from the static exitPopup. It then fits a fixed design size (624 by 990 portrait, 986
 * by 612 landscape) into the screen, leaving a 12% margin on the limiting side. createUI builds
 * every view scaled to that size inside a bordered layout that onCreate prepared. Banner and
 * more-games clicks open links through goLink, cancel only closes, and exit closes and asks the
 * listener to quit; onDestroy reports a plain dismissal in every other case.
 */
package com.galtevel.ingamesp.exitpopup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.LogSender;
import com.galtevel.core.text.Text;
import com.galtevel.ingamesp.banner.network.PromotionItem;
import com.galtevel.ingamesp.util.LinkUtils;

public class ExitPopupActivity extends Activity {
    /**
     * Source of the popup's data. onCreate reads it with no null check, so it must be assigned
     * before this activity starts. Being static, it keeps its last value across launches.
     */
    public static ExitPopup exitPopup;

    /**
     * Kept as a pair with mBannerItem: onCreate sets both or neither.
     */
    Bitmap mBannerBitmap;
    Bitmap mDefaultBitmap;
    ImageView mBannerImageView;
    TextView mExitTextView;
    LinearLayout mEdgeLayout;
    LinearLayout mMainLayout;
    LinearLayout mCloseTextLayout;
    LinearLayout mBtnLayout;
    Button mMoreGameBtn;
    Button mCancelBtn;
    Button mExitBtn;
	
    View mLineView;
    PromotionItem mMoreGameItem;
    PromotionItem mBannerItem;
    ExitPopupListener mListener;
    ProgressDialog mSpinner;
	
    final int ButtonHeight = 80;
    final int LinePixel = 2;

    /**
     * Design row heights in design pixels, top to bottom: banner, divider line, prompt text,
     * button row and margins. Portrait has an extra button row because more games gets its own row
     * above cancel and exit. The rows sum to 990 in portrait and 612 in landscape.
     */
    final int[] COLUMN_HEIGHT_PORTRAIT = { 720, LinePixel, 78, ButtonHeight, 10, ButtonHeight, 20 };
    final int[] COLUMN_HEIGHT_LANDSCAPE = { 432, LinePixel, 78, ButtonHeight, 20 };
    /**
     * Design width and height. The height is the row sum, so every row scales together with the
     * popup.
     */
    final float[] POPUP_SIZE_PORTRAIT = { 624, sum(COLUMN_HEIGHT_PORTRAIT) };
    final float[] POPUP_SIZE_LANDSCAPE = { 986, sum(COLUMN_HEIGHT_LANDSCAPE) };
    /**
     * Design width over height, 986/612 ≈ 1.61 and 624/990 ≈ 0.63, compared with the screen ratio
     * to pick the limiting side. Initializers run in declaration order, after the arrays they
     * read.
     */
    float POPUP_RATIO_LANDSCAPE = POPUP_SIZE_LANDSCAPE[0] / POPUP_SIZE_LANDSCAPE[1];
    float POPUP_RATIO_PORTRAIT = POPUP_SIZE_PORTRAIT[0] / POPUP_SIZE_PORTRAIT[1];
    /**
     * Fraction of the limiting screen side left free around the popup; the popup takes the other
     * 88%.
     */
    final float POPUP_MARGIN = 0.12f;

    /**
     * Design text size. onCreate divides it by density once per instance, before createUI
     * multiplies it by hRatio.
     */
    float textFontSize = 40.0f;

    /**
     * ARGB colors. Both gray values have alpha 0x7e, so the cancel and exit gradients are
     * semi-transparent.
     */
    final int BlueColor = 0xff002361;
    final int BlueColor2 = 0xff02225d;
    final int GrayColor = 0x7e00235f;
    final int GrayColor2 = 0x7e002047;
    final int WhiteColor = 0xfff3f4f8;

    float[] mDisplaySize = new float[2];
    float mDisplayRatio;
    /**
     * Actual popup width and height in pixels: the design size scaled to fit the screen.
     */
    float[] mPopupSize = new float[2];
    /**
     * Set only by the exit button, before finish, so onDestroy can tell quitting apart from
     * dismissing.
     */
    boolean isApplicationExit = false;
    final int DarkColor = 0x9f000000;
	
    /**
     * Builds a bold button whose background is a top-to-bottom gradient from color1 to color2 with
     * rounded corners. Zero padding lets the text use the whole scaled height. textSize goes to
     * setTextSize, so it is read in scaled pixels.
     */
    private Button createButton(String text, float textSize, int textColor, int color1, int color2, float radius) {
        Button btn = new Button(this);
        btn.setPadding(0, 0, 0, 0);
        GradientDrawable drawables = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
            color1, color2 });
        drawables.setCornerRadius(radius);
        btn.setBackgroundDrawable(drawables);
        btn.setTextColor(textColor);
        btn.setText(text);
        btn.setTextSize(textSize);
        btn.setTypeface(null, Typeface.BOLD);
        return btn;
    }

    /**
     * Opens the target of a banner or more-games item. A null item, or a link type that falls
     * back, opens a default web page chosen by market ID. Otherwise the item's type, payload and
     * ID go to LinkUtils.goLink together with the core user, platform, market and publish
     * constants.
     */
    private void goLink(Context context, PromotionItem item) {
        boolean useDefaultUrl = true;
        if (item != null) {
            // When a user key is present, the item's own link is always used. Without one, the
            // promotion, coupon, personal and offer wall links fall back to the store page. Values
            // not listed keep the default as well.
            if (CoreConstants.USER_KEY != null && CoreConstants.USER_KEY.length() > 0) {
                useDefaultUrl = false;
            } else {
                switch (item.LT) {
                    case LinkUtils.LINKTYPE_URL: case LinkUtils.LINKTYPE_MARKET: case LinkUtils.LINKTYPE_INGAME:
                    case LinkUtils.LINKTYPE_EMPTY_URL: case LinkUtils.LINKTYPE_NOTICE_WEBVIEW: case LinkUtils.LINKTYPE_WEBPAGE_WEBVIEW:
                        useDefaultUrl = false;
                        break;
                    case LinkUtils.LINKTYPE_PROMOTION: case LinkUtils.LINKTYPE_COUPON_WEBVIEW: case LinkUtils.LINKTYPE_PERSONAL_WEBVIEW: case LinkUtils.LINKTYPE_OFFER_WALL:
                        useDefaultUrl = true;
                        break;
                }

            }
        }

        // The base default page ends with the current language code. Market IDs 2, 3 and 4 share
        // one store search page and 7 has another, while 1 and any other ID keep the base page.
        if (useDefaultUrl) {
            String AOS_DEFAULT_URL = "http://m.game.mobile.example/" + Text.getLanguage();
            CLog.d("", "GameLink");

        	switch (CoreConstants.MARKET_ID) {
            case 1:
        		break;
            case 2: //Tstore
            case 3:
            case 4:
                AOS_DEFAULT_URL = "http://m.tstore.co.kr/mobilepoc/search/integrateSearch.omp?integrateQuery=examplesoft";
                break;
            case 7: //Naverstore
                AOS_DEFAULT_URL = "http://m.nstore.naver.com/appstore/web/subHome.nhn?developerEnglishId=examplesoft";
                break;
        	}

            LinkUtils.getInstance().startWebActivity(this, AOS_DEFAULT_URL);
        } else {
            // Reached only with a non-null item, since useDefaultUrl starts true and is cleared
            // only inside the item check.
            CLog.d("", "Link");
            LinkUtils.getInstance().goLink(context, item.LT, item.PL, item.PID, CoreConstants.USER_KEY,
                CoreConstants.PLATFORM_ID, CoreConstants.MARKET_ID, CoreConstants.PUBLISH_ID, CoreConstants.USER_ID);
        }
    }

    /**
     * Adds up design heights as a float. It is called from field initializers, so it must not read
     * instance fields.
     */
    private float sum(int[] f) {
        float sum = 0;
        for (int i = 0; i < f.length; i++)
            sum += f[i];
        return sum;
    }


	/**
	 * Builds and wires every popup view at the scale of mPopupSize. onCreate must first fill
	 * mPopupSize, divide textFontSize and create mMainLayout, because rows are added to that
	 * layout. hRatio and wRatio are actual size over design size, and they match up to float
	 * rounding because onCreate keeps the design aspect. Example: a 1080 by 1920 portrait screen
	 * gives a 950.4 by about 1507.9 popup, so both ratios are about 1.523 and the 80-pixel button
	 * height becomes 121 pixels.
	 */
	public void createUI(boolean isLandscape) {
        float hRatio = (isLandscape ? mPopupSize[1] / POPUP_SIZE_LANDSCAPE[1] : mPopupSize[1] / POPUP_SIZE_PORTRAIT[1]);
        float wRatio = (isLandscape ? mPopupSize[0] / POPUP_SIZE_LANDSCAPE[0] : mPopupSize[0] / POPUP_SIZE_PORTRAIT[0]);
        CLog.d("ExitPopup", "HeightRatio=" + hRatio + "widthRatio=" + wRatio);

        mBannerImageView = new ImageView(this);
        mBannerImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The banner shows only when both its item and bitmap are present. Otherwise the default
        // image appears.
        if (mBannerItem != null && mBannerBitmap != null)
            mBannerImageView.setImageBitmap(mBannerBitmap);
        else
            mBannerImageView.setImageBitmap(mDefaultBitmap);

        // Divider row of LinePixel design pixels. The int cast truncates, so a ratio below 0.5
        // gives it zero height.
        mLineView = new View(this);
        mLineView.setBackgroundColor(BlueColor);
        mLineView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
        		(int) (LinePixel * hRatio)));
                
        mExitTextView = new TextView(this);
        mExitTextView.setTextColor(0xf0032564);
        mExitTextView.setText(Text.values[56]);
        mExitTextView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mExitTextView.setTextSize(textFontSize * hRatio);
        mExitTextView.setTypeface(null, Typeface.BOLD);

        mCloseTextLayout = new LinearLayout(this);
        mCloseTextLayout.setGravity(Gravity.CENTER);
        mCloseTextLayout.addView(mExitTextView);
        
        // All three buttons share a scaled text size and corner radius. More games gets the blue
        // gradient; cancel and exit get the gray one.
        mMoreGameBtn = createButton(Text.values[57], textFontSize * hRatio, WhiteColor, BlueColor, BlueColor2, 5 * hRatio);
        mCancelBtn = createButton(Text.values[53], textFontSize * hRatio, WhiteColor, GrayColor, GrayColor2, 5 * hRatio);
        mExitBtn = createButton(Text.values[58], textFontSize * hRatio, WhiteColor, GrayColor, GrayColor2, 5 * hRatio);

        // Landscape puts all buttons in one centered row under the prompt. Widths are design
        // widths times wRatio: 464 for more games and 228 each for cancel and exit, with 20-pixel
        // outer margins, 20 after more games and 10 between cancel and exit.
        if (isLandscape) {
            // Set Banner Image View
            mBannerImageView.setLayoutParams(new ViewGroup.LayoutParams((int) (mPopupSize[0] + 0.5f), (int) (COLUMN_HEIGHT_LANDSCAPE[0] * hRatio + 0.5f)));

            // Set Close TextView
            mCloseTextLayout.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
            		(int) (COLUMN_HEIGHT_LANDSCAPE[2] * hRatio)));

            // Set button layout
            mBtnLayout = new LinearLayout(this);
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                (int) (COLUMN_HEIGHT_LANDSCAPE[3] * hRatio));
            buttonLayoutParams.bottomMargin = (int) (COLUMN_HEIGHT_LANDSCAPE[4] * hRatio);
            mBtnLayout.setLayoutParams(buttonLayoutParams);
            mBtnLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            // Set Button width
            if (mMoreGameBtn != null) {
                LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
                    (int) (464.0f * wRatio), LinearLayout.LayoutParams.FILL_PARENT);
                btnLayoutParams.leftMargin = (int) (20 * wRatio);
                btnLayoutParams.rightMargin = (int) (20 * wRatio);
                mMoreGameBtn.setLayoutParams(btnLayoutParams);
            }

            LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
                (int) (228.0f * wRatio), LinearLayout.LayoutParams.FILL_PARENT);
            // Without a more-games button, cancel is first in the row and takes the left margin
            // instead.
            if (mMoreGameBtn == null)
                btnLayoutParams.leftMargin = (int) (20 * wRatio);
            btnLayoutParams.rightMargin = (int) (10 * wRatio);
            mCancelBtn.setLayoutParams(btnLayoutParams);

            LinearLayout.LayoutParams btnLayoutParams2 = new LinearLayout.LayoutParams(
                (int) (228.0f * wRatio), LinearLayout.LayoutParams.FILL_PARENT);
            btnLayoutParams2.rightMargin = (int) (20 * wRatio);
            mExitBtn.setLayoutParams(btnLayoutParams2);

            if (mMoreGameBtn != null)
                mBtnLayout.addView(mMoreGameBtn);
            mBtnLayout.addView(mCancelBtn);
            mBtnLayout.addView(mExitBtn);
        } else {
            // Banner Image View
            mBannerImageView.setLayoutParams(new ViewGroup.LayoutParams((int) (mPopupSize[0]), 
                (int) (mPopupSize[1] * COLUMN_HEIGHT_PORTRAIT[0] / POPUP_SIZE_PORTRAIT[1])));
            
            // Set Close TextView
            mCloseTextLayout.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
                (int) (COLUMN_HEIGHT_PORTRAIT[2] * hRatio)));

            // Set MoreGame Button
            LinearLayout.LayoutParams moreGameBtnLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, (int) (COLUMN_HEIGHT_PORTRAIT[3] * hRatio));
            // Portrait gives more games a full-width row with 22-pixel side margins and a gap of
            // COLUMN_HEIGHT_PORTRAIT[4] below it.
            moreGameBtnLayoutParams.leftMargin = (int) (22 * wRatio);
            moreGameBtnLayoutParams.rightMargin = (int) (22 * wRatio);
            moreGameBtnLayoutParams.bottomMargin = (int) (COLUMN_HEIGHT_PORTRAIT[4] * hRatio);
            mMoreGameBtn.setLayoutParams(moreGameBtnLayoutParams);
            
            mBtnLayout = new LinearLayout(this);
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
                (int) (COLUMN_HEIGHT_PORTRAIT[5] * hRatio));
            buttonLayoutParams.bottomMargin = (int) (COLUMN_HEIGHT_PORTRAIT[6] * hRatio);
            mBtnLayout.setLayoutParams(buttonLayoutParams);
            mBtnLayout.setGravity(Gravity.CENTER_VERTICAL);
            
            LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            btnLayoutParams.leftMargin = (int) (22 * wRatio);
            btnLayoutParams.rightMargin = (int) (10 * wRatio);
            // Cancel and exit both have weight 1, so they split the row width left after margins
            // equally.
            btnLayoutParams.weight = 1.0f;
            mCancelBtn.setLayoutParams(btnLayoutParams);

            LinearLayout.LayoutParams btnLayoutParams2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            btnLayoutParams2.rightMargin = (int) (22 * wRatio);
            btnLayoutParams2.weight = 1.0f;
            mExitBtn.setLayoutParams(btnLayoutParams2);

            mBtnLayout.addView(mCancelBtn);
            mBtnLayout.addView(mExitBtn);
        }

        // Rows are added top to bottom in the order of the height arrays. In portrait the
        // more-games row goes between the prompt and the cancel/exit row; in landscape it already
        // sits inside mBtnLayout.
        mMainLayout.addView(mBannerImageView);
        mMainLayout.addView(mLineView);
        mMainLayout.addView(mCloseTextLayout);
        if (!isLandscape && mMoreGameBtn != null)
            mMainLayout.addView(mMoreGameBtn);
        mMainLayout.addView(mBtnLayout);

        mBannerImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pair check as the image choice, so a click on the default image opens the
                // default link and sends no log.
                if (mBannerItem != null && mBannerBitmap != null) {
                    goLink(ExitPopupActivity.this, mBannerItem);
                    // Logs the click with the banner's PID. onCreate sends the same kind of log
                    // with a different last argument when the banner is shown.
                    LogSender.send(ExitPopupActivity.this, 7, mBannerItem.PID, 3);
                } else {
                    goLink(ExitPopupActivity.this, null);
                }
            }
        });

        if (mMoreGameBtn != null) {
            mMoreGameBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goLink(ExitPopupActivity.this, mMoreGameItem);

                }
            });
        }

        // Cancel only finishes; onDestroy then reports the dismissal to the listener.
        mCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mExitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before finish so that onDestroy skips onPopupDismissed; the listener is
                // asked to quit the app instead.
                isApplicationExit = true;
                finish();
                if (mListener != null) {
                    mListener.exitApplication();
                }
            }
        });
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Banner data is copied only as a complete pair, so later checks on either field see the
        // same state.
        if (exitPopup.mBannerBitmap != null && exitPopup.mBannerItem != null) {
            mBannerBitmap = exitPopup.mBannerBitmap;
            mBannerItem = exitPopup.mBannerItem;
        } else {
            mBannerBitmap = null;
            mBannerItem = null;
        }
        mDefaultBitmap = exitPopup.mDefaultBitmap;
        mMoreGameItem = exitPopup.mMoreGameItem;
        mListener = exitPopup.mListener;
        // A dark translucent window background dims whatever lies behind the popup.
        getWindow().setBackgroundDrawable(new ColorDrawable(DarkColor));
        // Must run before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        int orientation = getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        mDisplaySize[0] = dm.widthPixels;
        mDisplaySize[1] = dm.heightPixels;
        mDisplayRatio = mDisplaySize[0] / mDisplaySize[1];
        // setTextSize takes scaled pixels, so dividing by density turns the design size into
        // pixels at a font scale of 1.
        textFontSize /= density;

		// Fits the design aspect into the screen: if the screen is relatively wider than the
		// design, height limits the popup, otherwise width does. Example: a 1920 by 1080 landscape
		// screen has ratio 1.78 ≥ 1.61, so the height is 1080 × 0.88 = 950.4 and the width is
		// 950.4 × 986 / 612 ≈ 1531.2.
		if (isLandscape) {
			if (mDisplayRatio >= POPUP_RATIO_LANDSCAPE) {
				mPopupSize[1] = mDisplaySize[1] * (1.0f - POPUP_MARGIN);
				mPopupSize[0] = mPopupSize[1] * POPUP_SIZE_LANDSCAPE[0] / POPUP_SIZE_LANDSCAPE[1];
			} else {
				mPopupSize[0] = mDisplaySize[0] * (1.0f - POPUP_MARGIN);
				mPopupSize[1] = mPopupSize[0] * POPUP_SIZE_LANDSCAPE[1] / POPUP_SIZE_LANDSCAPE[0];
			}
		} else {
			if (mDisplayRatio >= POPUP_RATIO_PORTRAIT) {
				mPopupSize[1] = mDisplaySize[1] * (1.0f - POPUP_MARGIN);
				mPopupSize[0] = mPopupSize[1] * POPUP_SIZE_PORTRAIT[0] / POPUP_SIZE_PORTRAIT[1];
			} else {
				mPopupSize[0] = mDisplaySize[0] * (1.0f - POPUP_MARGIN);
				mPopupSize[1] = mPopupSize[0] * POPUP_SIZE_PORTRAIT[1] / POPUP_SIZE_PORTRAIT[0];
			}
		}

        // Set background edges
        mEdgeLayout = new LinearLayout(this);
        // Padded by LinePixel scaled pixels, this blue layout shows as a thin border around the
        // white main layout. hRatio is derived the same way as in createUI.
        mEdgeLayout.setBackgroundColor(BlueColor);
        float hRatio = (isLandscape ? mPopupSize[1] / POPUP_SIZE_LANDSCAPE[1] : mPopupSize[1] / POPUP_SIZE_PORTRAIT[1]);
        mEdgeLayout.setPadding((int) (LinePixel * hRatio), (int) (LinePixel * hRatio), (int) (LinePixel * hRatio), 
                (int) (LinePixel * hRatio));

        // Set main header (content view layout)
        mMainLayout = new LinearLayout(this);
        mMainLayout.setOrientation(LinearLayout.VERTICAL);
        mMainLayout.setBackgroundColor(WhiteColor);

        mEdgeLayout.addView(mMainLayout);
        // Called only after mMainLayout exists, because createUI adds its rows to it.
        createUI(isLandscape);

        // A centered root holds the bordered popup, and the dark window background shows around
        // it.
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER);
        layout.addView(mEdgeLayout);

        setContentView(layout);

        if (mBannerItem != null && mBannerBitmap != null)
            LogSender.send(this, 7, mBannerItem.PID, 2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy except one caused by the exit button, including cancel and back.
        // mListener must be non-null by then.
        if (!isApplicationExit)
            mListener.onPopupDismissed();

    }
}
