package com.galtevel.ingamesp.floating;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtevel.core.common.CLog;

public class FloatingIcon extends RelativeLayout {
	private final String tag = "GaltevelFloating";
	private ImageView mButtonImageView;
	private ImageView mAlarmImageView;
	private boolean alarmRightPosition;
	
	public FloatingIcon(Context context) {
		super(context);
		mButtonImageView = new ImageView(context);
		this.addView(mButtonImageView);
	}

	/**
	 * 알람이미지를 삭제한다. this method just remove the alarm image, not to set floating size.
	 */
	public void removeAlarmImage() {
		if (null != mAlarmImageView) {
			this.removeView(mAlarmImageView);
			mAlarmImageView = null;
		}
	}

	/**
	 * 알람이미지를 위치에 맞게 생성한다.
	 * 
	 * @param resId
	 *            : 이미지 리소스
	 * @param isRightPosition
	 *            : 오른쪽 위치 유무, 위치가 바뀌면 알람이미지를 새로 생성한다.
	 */
	public void setAlarmImageResource(int resId, boolean isRightPosition) {
		
		CLog.d(tag, "isRightPosition=" + isRightPosition);
		
		// The badge is rebuilt only when none exists or its side has changed. Repeated calls with
		// the same side keep the existing view and its first resId.
		if (null == mAlarmImageView || this.alarmRightPosition != isRightPosition) {
			this.alarmRightPosition = isRightPosition;
			// 기존 알람이미지를 삭제한다.
			removeAlarmImage();
			// 새로운 알람 이미지를 생성한다.
			mAlarmImageView = new ImageView(getContext());
			// 리소스 셋팅
			mAlarmImageView.setImageResource(resId);
			// 레이아웃 파라메타 설정
			RelativeLayout.LayoutParams rlAlarm = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rlAlarm.addRule(ALIGN_PARENT_TOP);
			// The badge follows the side given, top-right or top-left.
			rlAlarm.addRule(isRightPosition ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT);
			this.addView(mAlarmImageView, rlAlarm);
		}
	}

	/**
	 * this method just replace the button image, not to change alarm image.
	 * 
	 * @param resid
	 *            : 이미지 리소스
	 */
	public void setImageResource(int resid) {
		CLog.d();
		mButtonImageView.setImageResource(resid);
		// measure(0, 0) is an unspecified measure. It gives the drawable's natural size, which
		// then becomes this layout's fixed size.
		mButtonImageView.measure(0, 0);
		CLog.d(tag, "ButtonImageViewWidth=" + mButtonImageView.getMeasuredWidth() + ",Height=" + mButtonImageView.getMeasuredHeight());
		RelativeLayout.LayoutParams rlGlobal = new RelativeLayout.LayoutParams(mButtonImageView.getMeasuredWidth(), mButtonImageView.getMeasuredHeight()); 
		
		this.setLayoutParams(rlGlobal);
	}

	/**
	 * Click and touch listeners attach to the inner image, not to this layout. The badge area does
	 * not react.
	 */
	public void setOnClickListener(OnClickListener l) {
		mButtonImageView.setOnClickListener(l);
	}

	public void setOnTouchListener(OnTouchListener l) {
		mButtonImageView.setOnTouchListener(l);
	}

	/**
	 * The children are set too, so the button and badge follow the container's visibility.
	 */
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		mButtonImageView.setVisibility(visibility);
		if (null != mAlarmImageView) {
			mAlarmImageView.setVisibility(visibility);
		}
	}
}
