/*
 * Shows one term's full text on a screen built entirely in code. onCreate reads the "agreeTitle"
 * and "agreeContents" extras that AgreeActivity puts in the intent. It stacks a title bar above a
 * scroll view that holds the text. The bar centers the title, places a close image at the right
 * and draws a 1 dp line along its bottom. Closing and finishing fade out, and immersive mode is
 * applied again each time the window regains focus.
 */
package com.galtevel.ingamesp.agree;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtevel.core.common.Utils;
import com.galtevel.ingamesp.util.CommonUtils;

public class AgreeDetailActivity extends Activity {

	private static final int BAR_HEIGHT_TEXT = 49;
	private static final int BAR_HEIGHT_CLOSED = 46;
	/**
	 * The heights are in dp and go through PixelFromDP; the title text is 49 dp inside the 50 dp
	 * bar.
	 */
	private static final int BAR_HEIGHT = 50;
	private String mTitle;
	private String mContents;
	private LinearLayout mMainLayout;

	private int getId(String name, String type) {

		int id = getResources().getIdentifier(name, type, getPackageName());

		return id;
	}

	private View makeLineView() {

		// The line is 1 dp high and pinned to the bar's bottom edge, so it stays under the title
		// and close image.
		RelativeLayout.LayoutParams lineParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				Utils.getInstance().PixelFromDP(getApplicationContext(), 1));
		lineParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		View line = new View(getApplicationContext());
		line.setLayoutParams(lineParam);
		line.setBackgroundColor(getResources().getColor(getId("agree_navy", "color")));

		return line;
	}

	private RelativeLayout makeTitleBar(int height) {

		RelativeLayout bar = new RelativeLayout(getApplicationContext());
		bar.setLayoutParams(
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getInstance().PixelFromDP(getApplicationContext(), BAR_HEIGHT)));
		bar.setBackgroundColor(getResources().getColor(getId("agree_background", "color")));

		RelativeLayout.LayoutParams closeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParam.addRule(RelativeLayout.CENTER_VERTICAL);

		ImageView close = new ImageView(getApplicationContext());
		// Right padding keeps the close image 10 dp in from the screen edge.
		close.setPadding(0, 0, Utils.getInstance().PixelFromDP(getApplicationContext(), 10), 0);
		close.setLayoutParams(closeParam);
		close.setImageResource(getId("agree_close_btn", "drawable"));
		// Close goes through the finish override, so it fades out like the other exits.
		close.setOnClickListener(new DelayOnClickListenerWithMask() {

			@Override
			public void delayOnClick(View v) {
				finish();
			}
		});

		TextView title = new TextView(getApplicationContext());
		RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				Utils.getInstance().PixelFromDP(getApplicationContext(), BAR_HEIGHT_TEXT));
		titleParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		title.setLayoutParams(titleParam);
		title.setText(mTitle);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		title.setGravity(Gravity.CENTER);
		title.setTypeface(null, Typeface.BOLD);
		title.setTextColor(getResources().getColor(getId("agree_navy", "color")));

		// RelativeLayout rules do the placing; the add order only sets drawing order, with the
		// line drawn last.
		bar.addView(title);
		bar.addView(close);
		bar.addView(makeLineView());

		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(500);

		// The bar fades in over 500 ms while the text below appears at once.
		bar.startAnimation(alphaAnimation);

		return bar;
	}

	@Override
	public void finish() {
		super.finish();

		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMainLayout = new LinearLayout(getApplicationContext());
		mMainLayout.setOrientation(LinearLayout.VERTICAL);
		// The vertical LinearLayout is added as the content view, and the title bar and scroll
		// view are stacked inside it.
		addContentView(mMainLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		mTitle = getIntent().getStringExtra("agreeTitle");
		mContents = getIntent().getStringExtra("agreeContents");

		// title bar
		mMainLayout.addView(makeTitleBar(0));

		// scroll view
		ScrollView scrollView = new ScrollView(getApplicationContext());
		// setPadding takes raw pixels, so this padding does not scale with density as the dp sizes
		// in the bar do.
		int padding = 24;
		scrollView.setPadding(padding, padding, padding, padding);
		scrollView.setBackgroundColor(getResources().getColor(getId("agree_background", "color")));

		TextView textView = new TextView(getApplicationContext());
		textView.setText(mContents);

		textView.setTextColor(Color.parseColor("#616161"));

		textView.setBackgroundResource(getId("agree_more_round_stroke", "drawable"));

		scrollView.addView(textView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		mMainLayout.addView(scrollView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		CommonUtils.setImmersiveMode(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplied only on gaining focus, for example after a dialog or another app has been in
		// front.
		if(hasFocus)
			CommonUtils.setImmersiveMode(this);
	}
}
