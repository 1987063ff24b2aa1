/*
 * Shows a long-duration toast whose view is a horizontal row holding a square image and white
 * HTML-formatted text on a rounded, translucent black background, which slides in from the right.
 * A single static Toast is created on the first makeText call and reused. Each call builds a new
 * row, sets it as that toast's view and shows it. Sizes start as dp values and are turned into
 * pixels through the Utils singleton.
 */
package com.galtevel.push.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {
	/**
	 * Built with the first caller's context and kept for every later call, which swaps in a new
	 * view before showing it again.
	 */
	private static Toast mToast;
	private static final int DURATION = Toast.LENGTH_LONG;

	private static LinearLayout mToastLayout;
	private static int IMAGE_SIZE;
    private static int IMAGEVIEW_PADDING;
    private static int TEXTVIEW_PADDING;

	private static Drawable cornerDrawable(){
		
        // Alpha 200 out of 255 leaves the black slightly see-through; the corner radius of 10 is
        // in pixels.
        PaintDrawable roundedDrawable = new PaintDrawable(Color.argb(200, 0, 0, 0));
        roundedDrawable.setCornerRadius(10);

        return roundedDrawable;
	}

	public static void makeText(Context context, String message, Bitmap bitmap) {
		if (mToast == null){
			mToast = new Toast(context);
		}
		
		// At density 2.0 the image box becomes 160 px square and the paddings 20 px; PixelFromDP
		// drops any fraction.
		IMAGE_SIZE = Utils.getInstance().PixelFromDP(context, 80);
        IMAGEVIEW_PADDING = Utils.getInstance().PixelFromDP(context, 10);
        TEXTVIEW_PADDING = Utils.getInstance().PixelFromDP(context, 10);
        
        LinearLayout toastView = new LinearLayout(context);
        toastView.setOrientation(LinearLayout.HORIZONTAL);
        toastView.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams params;

        toastView.setBackgroundDrawable(cornerDrawable());    
        
        TextView msg = new TextView(context);
        msg.setTextSize(13);
        msg.setTextColor(Color.WHITE);
        msg.setText(Html.fromHtml(message));        
        
        ImageView img = new ImageView(context);
        img.setPadding(IMAGEVIEW_PADDING, IMAGEVIEW_PADDING, IMAGEVIEW_PADDING, IMAGEVIEW_PADDING);
        // The text gets no left padding because the image's right padding already separates the
        // two.
        msg.setPadding(0, IMAGEVIEW_PADDING, IMAGEVIEW_PADDING, IMAGEVIEW_PADDING);
        img.setImageBitmap(bitmap);  
        
        params = new LinearLayout.LayoutParams(IMAGE_SIZE, IMAGE_SIZE);
        toastView.addView(img, params);
        
        toastView.addView(msg);

		mToast.setDuration(DURATION);
		mToast.setView(toastView);
		mToast.setGravity(Gravity.CENTER_VERTICAL, 0, -300);
		
		// Absolute pixel offsets: the row starts 300 px right of its place and slides to it over
		// 1000 ms.
		TranslateAnimation translate = new TranslateAnimation(300, 0, 0, 0);
		translate.setDuration(1000);
		toastView.setAnimation(translate);
		
		mToast.show();
	}

}
