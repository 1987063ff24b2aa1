/*
 * Drives an agreement screen with two documents. It looks up its widgets by resource name,
 * downloads two HTML documents for the device language in parallel, and shows each one in its own
 * WebView. The user can tick each document's checkbox only after both downloads have succeeded.
 * The two completion flags are shared by the download callbacks, the refresh buttons and the
 * checkbox listener, and the bottom button's background switches to the enabled drawable once both
 * boxes are checked. Callers read the results through getContents and the isConfirm methods.
 */
package com.galtevel.ingamesp.agree;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.text.Text;

public class ContentsManager {

	private Button mBottomButton;
	private CheckedTextView mCheckedTextView1, mCheckedTextView2;
	private ImageButton mRefresh1, mRefresh2;
	private WebView mContents1, mContents2;
	private TextView mEmpty1, mEmpty2;
	private Context mContext;
	private View mMainView;
	private boolean mIsCompleted1, mIsCompleted2;
	private String mText1, mText2;

	/**
	 * Both fields must be set before init, because getId reads mContext and init reads mMainView.
	 * init must run before downloadContents, because the download callbacks write into the
	 * WebViews and refresh buttons that init finds.
	 */
	public ContentsManager(Context context, View view) {
		mMainView = view;
		mContext = context;
		mBottomButton = (Button) mMainView.findViewById(getId("agree_bottom_button", "id"));
		init();
		downloadContents(context);
	}
	
	/**
	 * Starts two independent tasks, one per document. Each success sets its own flag and hides the
	 * refresh controls only if the other flag is already true, so they disappear once both
	 * documents have loaded. Either failure shows them again. A retry downloads both documents
	 * again, even one that has already loaded.
	 */
	private void downloadContents(Context context) {
		String lang = Text.performFiltering(Common.getLanguageName(context));
		final String url1 = CoreConstants.BaseURL.AUTH_WEB_URL +"/Content/html/GameAgree/" + lang + "/TermsAndConditionsOfUse_0.html";
		final String url2 = CoreConstants.BaseURL.AUTH_WEB_URL +"/Content/html/GameAgree/" + lang + "/PrivacyPolicy_0.html";
		new DownloadAsynTask(context) {
			@Override
			public void onSuccess(String result) {
				mIsCompleted1 = true;
				mText1 = result;
				mContents1.setWebChromeClient(new WebChromeClient());
				mContents1.setWebViewClient(new WebViewClient());
				// The text is wrapped in an html/body/font prefix and each newline becomes <br>,
				// so "a\nb" shows as two lines. mText1 keeps the raw text.
				mContents1.loadDataWithBaseURL(null, "<html><body><font color='#61687b' size='2'>" + result.replace("\n", "<br>"), "text/html", "utf-8", null);
				if (mIsCompleted2) {
					setVisibilityRefresh(View.INVISIBLE);
				}
			}
			@Override
			public void onFailure() {
				mIsCompleted1 = false;
				setVisibilityRefresh(View.VISIBLE);
			}
		}.execute(url1);
		new DownloadAsynTask(context) {
			@Override
			public void onSuccess(String result) {
				mIsCompleted2 = true;
				mText2 = result;
				mContents2.loadDataWithBaseURL(null, "<html><body><font color='#61687b' size='2'>" + result.replace("\n", "<br>"), "text/html", "utf-8", null);
				if (mIsCompleted1) {
					setVisibilityRefresh(View.INVISIBLE);
				}
			}
			@Override
			public void onFailure() {
				mIsCompleted2 = false;
				setVisibilityRefresh(View.VISIBLE);
			}
		}.execute(url2);
	}

	/**
	 * Resolves a resource id by name and type within AgreeActivity.PACKAGE_NAME.
	 * Resources.getIdentifier returns 0 when no such resource exists.
	 */
	private int getId(String resourceName, String className) {
		return mContext.getResources().getIdentifier(resourceName, className, AgreeActivity.PACKAGE_NAME);
	}

	private void init() {
		int checkId1 = getId("agree_check_1", "id");
		int checkId2 = getId("agree_check_2", "id");
		int refreshId1 = getId("agree_refresh_btn_1", "id");
		int refreshId2 = getId("agree_refresh_btn_2", "id");
		int webViewId1 = getId("agree_scroll_1", "id");
		int webViewId2 = getId("agree_scroll_2", "id");
		int empty1 = getId("agree_text_empty_1", "id");
		int empty2 = getId("agree_text_empty_2", "id");
		int reId = getId("agree_refresh_btn", "drawable");
		mCheckedTextView1 = (CheckedTextView) mMainView.findViewById(checkId1);
		mCheckedTextView2 = (CheckedTextView) mMainView.findViewById(checkId2);
		mEmpty1 = (TextView) mMainView.findViewById(empty1);
		mEmpty2 = (TextView) mMainView.findViewById(empty2);
		mContents1 = (WebView) mMainView.findViewById(webViewId1);
		mContents2 = (WebView) mMainView.findViewById(webViewId2);
		mRefresh1 = (ImageButton) mMainView.findViewById(refreshId1);
		mRefresh2 = (ImageButton) mMainView.findViewById(refreshId2);
		mRefresh1.setImageResource(reId);
		mRefresh2.setImageResource(reId);
		// Both refresh buttons do the same thing: they restart both downloads through the shared
		// callbacks.
		mRefresh1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadContents(mContext);
			}
		});
		mRefresh2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadContents(mContext);
			}
		});
		mCheckedTextView1.setText(Text.values[62]);
		mCheckedTextView2.setText(Text.values[71]);
		mEmpty1.setText(Text.values[72]);
		mEmpty2.setText(Text.values[72]);
		mCheckedTextView1.setOnClickListener(mCheckListener);
		mCheckedTextView2.setOnClickListener(mCheckListener);
		mContents1.setHorizontalScrollBarEnabled(false);
	}

	/**
	 * Clicks are ignored until both documents have downloaded. After that, the clicked box toggles
	 * and changes colour, and the bottom button's background is recomputed from both boxes. For
	 * example, with service checked and privacy unchecked, it gets the disable drawable.
	 */
	private View.OnClickListener mCheckListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isDownloadComplete()) {
				CheckedTextView textview = (CheckedTextView) v;
				textview.toggle();
				if (textview.isChecked()) {
					textview.setTextColor(Color.parseColor("#00235f"));
				} else {
					textview.setTextColor(Color.parseColor("#a1a1a1"));
				}
				int resId1 = getId("agree_round_stroke_confirm_enable", "drawable");
				int resId2 = getId("agree_round_stroke_confirm_disable", "drawable");
				if (isConfirmPrivacy() && isConfirmService()) {
					mBottomButton.setBackgroundResource(resId1);
				} else {
					mBottomButton.setBackgroundResource(resId2);
				}
			}
		}
	};

	/**
	 * The refresh buttons and empty-text labels of both documents are shown or hidden together.
	 */
	private void setVisibilityRefresh(int visibility) {
		mRefresh1.setVisibility(visibility);
		mRefresh2.setVisibility(visibility);
		mEmpty1.setVisibility(visibility);
		mEmpty2.setVisibility(visibility);
	}

	/**
	 * @param i 0=Service, 1=Privacy
	 */
	public String getContents(int i) {
		// Index 0 gives the first document's text, 1 gives the second's, and any other value falls
		// back to the first. The result is null until that document has downloaded successfully.
		String contents = null;
		switch (i) {
			case 0 :
				contents = mText1;
				break;
			case 1 :
				contents = mText2;
				break;
			default :
				contents = mText1;
				break;
		}
		return contents;
	}

	public boolean isConfirmPrivacy() {
		return mCheckedTextView2.isChecked();
	}

	public boolean isConfirmService() {
		return mCheckedTextView1.isChecked();
	}

	/**
	 * True only once both downloads have reported success in this instance. A later failed retry
	 * clears the matching flag.
	 */
	public boolean isDownloadComplete() {
		return mIsCompleted1 && mIsCompleted2;
	}
}
