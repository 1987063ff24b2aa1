/*
 * Shows an incoming push as a full-screen card over a black backdrop that can appear above the
 * lock screen and wake the display. onCreate reads the title, body, icon URL and link settings
 * from the launching Intent and builds the whole view tree in code. It then posts a task that
 * starts a bitmap download, whose result comes back through mHandler into the icon view. The
 * confirm button either opens the link URL or relaunches the host app, while cancel only closes
 * the card. Both buttons play clickAnimation and then finish the activity.
 */
package com.galtevel.push;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevel.core.common.Common;
import com.galtevel.core.text.Text;
import com.galtevel.core.text.TextIndex;
import com.galtevel.push.common.DelayOnClickListener;
import com.galtevel.push.common.EndAnimationListener;
import com.galtevel.push.common.Utils;

public class GaltevelNotiActivity extends Activity
{
	/**
	 * Static, so every instance shares it; it holds the current package only after onCreate has
	 * run, and both getId and the relaunch branch depend on that.
	 */
	public static String PACKAGE_NAME;
	
	private static final String COLOR_TITLE_WHITE = "#f3f4f7";
	private static final String COLOR_WHITE = "#ffffff";
	private static final String COLOR_NAVY = "#00235f";
	private static final String COLOR_TEXT = "#5d5d5d";
	
	/**
	 * Kept as a field so mHandler can fill it when the download returns; onCreate assigns it
	 * before the download is posted.
	 */
	private ImageView imgContentIcon = null;
	private Bitmap bmIcon = null;
	
	/**
	 * Replaced in onCreate by Intent extras, so a missing extra leaves null here, not the empty
	 * default.
	 */
	private String downloadIconUrl = "";
	private String linkUrl = "";
	/**
	 * Chooses the confirm action: true opens linkUrl, false relaunches the app; it is false when
	 * the extra is absent.
	 */
	private boolean customLink = false;

	/**
	 * Builds the press feedback: opacity goes from 1.0 to 0.5 over 300 ms while the view shrinks
	 * to 90% over 50 ms, and the true flag makes both share one interpolator. The listener is
	 * called here, synchronously, before the caller starts the returned set, so its work
	 * (navigation and finish) runs right away rather than when the animation stops.
	 */
	private Animation clickAnimation(final EndAnimationListener endAnimationListener)
	{
		AnimationSet animationset = new AnimationSet(true);
		Animation alphaAni = new AlphaAnimation(1.0f, 0.5f);
		alphaAni.setDuration(300);
		animationset.addAnimation(alphaAni);

		Animation scaleAni = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, 0.5f, 0.5f);
		scaleAni.setDuration(50);
		animationset.addAnimation(scaleAni);

		endAnimationListener.onAnimationEnd(animationset);
		return animationset;
	}
	
	/**
	 * Resolves a resource ID by name and type inside PACKAGE_NAME at run time; getIdentifier gives
	 * 0 when nothing matches, so this must only run after onCreate has set PACKAGE_NAME.
	 */
	private int getId(String name, String type){
        return this.getResources().getIdentifier(name, type, PACKAGE_NAME);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Hands the value from getLanguageName back to setLanguageName before any Text.values
		// label is read further down.
		Common.setLanguageName(this,Common.getLanguageName(this));
		
		// Must come before the addContentView call at the end of onCreate, because the platform
		// rejects window feature requests once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Lets the card show over the lock screen, switch the display on and dismiss a non-secure
		// keyguard, so the push is visible on a sleeping device.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		// Set here, before getId is first used for the button backgrounds below.
		PACKAGE_NAME = getPackageName();
		
		String fTitle = getIntent().getStringExtra("fTitle");
		String fContent = getIntent().getStringExtra("fContent");
		downloadIconUrl = getIntent().getStringExtra("icon");
		customLink = getIntent().getBooleanExtra("isCustomLink", false);
		linkUrl = getIntent().getStringExtra("linkUrl");
		
		// Full-screen black root that centres the card through the CENTER_IN_PARENT rule.
		RelativeLayout relativeLayout = new RelativeLayout(getApplicationContext());
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		relativeLayout.setBackgroundColor(Color.BLACK);

		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		LinearLayout contentLayout = new LinearLayout(getApplicationContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.setBackgroundColor(Color.parseColor(COLOR_NAVY));
		contentLayout.setLayoutParams(relativeParams);
		
		LinearLayout titleLayout = new LinearLayout(getApplicationContext());
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Card sizes are dp converted to pixels: a 48 dp title, a 1 dp divider and a 152 dp body
		// make the card 201 dp tall and 320 dp wide.
		titleLayout.setLayoutParams(new ViewGroup.LayoutParams(Utils.getInstance().PixelFromDP(getApplicationContext(), 320), Utils.getInstance().PixelFromDP(getApplicationContext(), 48)));
		
		{
			TextView txtTitle = new TextView(getApplicationContext());
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getInstance().PixelFromDP(getApplicationContext(), 48));
			layoutParam.setMargins(Utils.getInstance().PixelFromDP(getApplicationContext(), 1) , Utils.getInstance().PixelFromDP(getApplicationContext(), 1), Utils.getInstance().PixelFromDP(getApplicationContext(), 1), Utils.getInstance().PixelFromDP(getApplicationContext(), 1));
			// Padding here is in raw pixels, unlike the dp-based sizes around it; the title is a
			// single bold line cut with an ellipsis.
			txtTitle.setPadding(12, 0, 12, 0);
			txtTitle.setGravity(Gravity.CENTER);
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			txtTitle.setSingleLine(true);
			txtTitle.setTextColor(Color.parseColor(COLOR_NAVY));
			txtTitle.setEllipsize(TruncateAt.END);
			txtTitle.setLayoutParams(layoutParam);
			txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
			txtTitle.setBackgroundColor(Color.parseColor(COLOR_TITLE_WHITE));
			// Title and body extras are parsed as HTML, so tags in them are rendered rather than
			// shown literally.
			txtTitle.setText(Html.fromHtml(fTitle));
			
			titleLayout.addView(txtTitle);
		}
		
		View divider = new View(getApplicationContext());
		divider.setLayoutParams(new ViewGroup.LayoutParams(Utils.getInstance().PixelFromDP(getApplicationContext(), 320), Utils.getInstance().PixelFromDP(getApplicationContext(), 1)));
		divider.setBackgroundColor(Color.parseColor(COLOR_NAVY));
		
		
		LinearLayout contentContentLayout = new LinearLayout(getApplicationContext());
		contentContentLayout.setOrientation(LinearLayout.VERTICAL);
		contentContentLayout.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(Utils.getInstance().PixelFromDP(getApplicationContext(), 320), Utils.getInstance().PixelFromDP(getApplicationContext(), 152))));
		
		{
			LinearLayout contentTopLayout = new LinearLayout(getApplicationContext());
			contentTopLayout.setOrientation(LinearLayout.HORIZONTAL);
			// Top body row is 85 dp high. The icon needs 15 + 68 = 83 dp of that height, and
			// across the row 1 + 15 + 68 + 10 + 222 + 1 = 317 dp of the 320 dp width is used.
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getInstance().PixelFromDP(getApplicationContext(), 85));
			layoutParam.setMargins(Utils.getInstance().PixelFromDP(getApplicationContext(), 1), 0, Utils.getInstance().PixelFromDP(getApplicationContext(), 1), 0);
			contentTopLayout.setLayoutParams(layoutParam);
			contentTopLayout.setBackgroundColor(Color.parseColor(COLOR_WHITE));
			
			{
				imgContentIcon = new ImageView(getApplicationContext());
				imgContentIcon.setScaleType(ScaleType.FIT_XY);
				LinearLayout.LayoutParams layoutParam2 = new LinearLayout.LayoutParams(Utils.getInstance().PixelFromDP(getApplicationContext(), 68), Utils.getInstance().PixelFromDP(getApplicationContext(), 68));
				layoutParam2.setMargins(Utils.getInstance().PixelFromDP(getApplicationContext(), 15) , Utils.getInstance().PixelFromDP(getApplicationContext(), 15),0,0);
				imgContentIcon.setLayoutParams(layoutParam2);
				
				contentTopLayout.addView(imgContentIcon);
			}
			
			{
				LinearLayout contentContentTextLayout = new LinearLayout(getApplicationContext());
				LinearLayout.LayoutParams layoutParam2 = new LinearLayout.LayoutParams(Utils.getInstance().PixelFromDP(getApplicationContext(), 222), Utils.getInstance().PixelFromDP(getApplicationContext(), 67));
				layoutParam2.setMargins(Utils.getInstance().PixelFromDP(getApplicationContext(), 10) , Utils.getInstance().PixelFromDP(getApplicationContext(), 6),0,0);
				contentContentTextLayout.setLayoutParams(layoutParam2);
				contentContentTextLayout.setBackgroundColor(Color.parseColor(COLOR_WHITE));
				
				{
				
					TextView txtContentContent = new TextView(getApplicationContext());
					LinearLayout.LayoutParams layoutParam3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					txtContentContent.setPadding(12, 12, 12, 12);
					txtContentContent.setGravity(Gravity.LEFT);
					// setTextSize without a unit uses scaled pixels, so the body follows the
					// user's font scale while the title uses fixed dp.
					txtContentContent.setTextSize(15);
					txtContentContent.setTextColor(Color.parseColor(COLOR_TEXT));
					txtContentContent.setEllipsize(TruncateAt.END);
					txtContentContent.setLayoutParams(layoutParam3);
					txtContentContent.setBackgroundColor(Color.parseColor(COLOR_WHITE));
					txtContentContent.setText(Html.fromHtml(fContent));
					
					contentContentTextLayout.addView(txtContentContent);
				}
				
				contentTopLayout.addView(contentContentTextLayout);
				
				
			}
			

			contentContentLayout.addView(contentTopLayout);
		}
		
		{
			LinearLayout contentBottomLayout = new LinearLayout(getApplicationContext());
			contentBottomLayout.setOrientation(LinearLayout.HORIZONTAL);
			// The bottom row gets what the top row leaves, 152 - 85 = 67 dp, and the 42 dp buttons
			// are centred vertically in it.
			LinearLayout.LayoutParams layoutParam3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParam3.setMargins(Utils.getInstance().PixelFromDP(getApplicationContext(), 1) , 0, Utils.getInstance().PixelFromDP(getApplicationContext(), 1), 0);
			// Each button keeps its 135 dp width and splits the leftover space by weight. The row
			// is 318 dp wide (320 less the two 1 dp margins), and the buttons with their margins
			// need 2 × (135 + 5 + 14) = 308 dp. That leaves 10 dp, so each button grows by 5 dp to
			// about 140 dp.
			contentBottomLayout.setWeightSum(2);
			contentBottomLayout.setLayoutParams(layoutParam3);
			contentBottomLayout.setBackgroundColor(Color.WHITE);
			contentBottomLayout.setGravity(Gravity.CENTER);
			
			{
				Button btnConfirm = new Button(getApplicationContext());
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(Utils.getInstance().PixelFromDP(getApplicationContext(), 135), Utils.getInstance().PixelFromDP(getApplicationContext(), 42));
				layoutParam.setMargins(Utils.getInstance().PixelFromDP(getApplicationContext(), 5), 0, Utils.getInstance().PixelFromDP(getApplicationContext(), 14), 0);
				layoutParam.weight = 1;
				layoutParam.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				btnConfirm.setLayoutParams(layoutParam);
				// Looked up by name through getId, so a drawable with this name must exist in the
				// host package.
				btnConfirm.setBackgroundResource(getId("round_stroke_enable", "drawable"));
				
				Log.e("", "ln : " + Common.getLanguageName(getApplicationContext()));
				Log.e("", "ln1 : " + Text.values[TextIndex.PUSH_2]);
				
				btnConfirm.setText(Text.values[TextIndex.PUSH_2]);
				btnConfirm.setTypeface(Typeface.DEFAULT_BOLD);
				btnConfirm.setOnClickListener(new DelayOnClickListener()
				{
					@Override
					public void delayOnClick(View v)
					{
						v.startAnimation(clickAnimation(new EndAnimationListener()
						{
							@Override
							public void onAnimationEnd(Animation animation)
							{
								// Picks the target: a viewer for the link URL, or the app's own
								// launcher activity.
								if(customLink)
								{
									Uri uri = Uri.parse(linkUrl);
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									// NEW_TASK is needed because the intent is started from the
									// application context, not from this activity.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									getApplicationContext().startActivity(intent);
								}
								else
								{
									Intent launchIntent;
									try
									{
										// getLaunchIntentForPackage returns null when the package
										// has no launcher activity; the resulting
										// NullPointerException is caught and only printed, and
										// finish still runs.
										launchIntent = getPackageManager().
												getLaunchIntentForPackage(PACKAGE_NAME);
										// setFlags replaces the flags the launch intent came with,
										// leaving only SINGLE_TOP, so an instance already on top
										// is reused instead of recreated.
										launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(launchIntent);
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
								}
								// Closes the card whichever branch ran, including after a failed
								// relaunch.
								finish();
							}
						}));
					}
				});
				
				{
					// Built after btnConfirm but added to the row before it, so cancel sits on the
					// left and confirm on the right; the mirrored 14/5 dp margins match that
					// order.
					Button btnCancel = new Button(getApplicationContext());
					LinearLayout.LayoutParams layoutParam2 = new LinearLayout.LayoutParams(Utils.getInstance().PixelFromDP(getApplicationContext(), 135), Utils.getInstance().PixelFromDP(getApplicationContext(), 42));
					layoutParam2.weight = 1;
					layoutParam2.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					layoutParam2.setMargins(Utils.getInstance().PixelFromDP(getApplicationContext(), 14) , 0, Utils.getInstance().PixelFromDP(getApplicationContext(), 5), 0);
					btnCancel.setLayoutParams(layoutParam2);
					btnCancel.setBackgroundResource(getId("round_stroke_disable", "drawable"));
					btnCancel.setText(Text.values[TextIndex.PUSH_1]);
					btnCancel.setTypeface(Typeface.DEFAULT_BOLD);
					btnCancel.setOnClickListener(new DelayOnClickListener()
					{
						
						@Override
						public void delayOnClick(View v)
						{
							v.startAnimation(clickAnimation(new EndAnimationListener()
							{
								@Override
								public void onAnimationEnd(Animation animation)
								{
									// Cancel only dismisses the card and opens nothing.
									finish();
								}
							}));
						}
					});
					
					contentBottomLayout.addView(btnCancel);
				}
				
				
				contentBottomLayout.addView(btnConfirm);
			}

			contentContentLayout.addView(contentBottomLayout);
			
		}
		
		contentLayout.addView(titleLayout);
		contentLayout.addView(divider);
		contentLayout.addView(contentContentLayout);
		
		relativeLayout.addView(contentLayout);

		
		addContentView(relativeLayout,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		
		// Posting defers the download until after onCreate returns, on the main thread's message
		// queue.
		new Handler().post(runnable);
	}
	
	
	
	/**
	 * Reads downloadIconUrl when it runs, so it sees the value set in onCreate even though this
	 * field initializer runs earlier.
	 */
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{	
			// DownloadBitmap receives mHandler so its result is delivered to handleMessage.
			new DownloadBitmap(getApplicationContext(), downloadIconUrl, mHandler).execute();
		}
	};
	
	

	/**
	 * Created along with the activity on the main thread, so handleMessage runs there and may
	 * touch imgContentIcon. msg.obj is cast to Bitmap; a null leaves the icon view blank.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			bmIcon = (Bitmap) msg.obj;

			if (bmIcon != null)
			{
				imgContentIcon.setImageBitmap(bmIcon);
			}

			super.handleMessage(msg);
		}
	};
}
