/*
 * Wraps ViewPager's interception so that an IllegalArgumentException thrown there is logged and
 * treated as not intercepting.
 */
package com.galvovex.liaoshen.imagecontrol;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * ViewPager 与可缩放图片同用时，多点触控会让 onInterceptTouchEvent 抛出
 * IllegalArgumentException（pointerIndex out of range）；这里吞掉该异常，不拦截这次事件。
 */
public class HackyViewPager extends ViewPager {
	private static final String TAG = "HackyViewPager";

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			Log.i(TAG, "multi-touch intercept: " + e.getMessage());
			// Returning false leaves the event with the child view, which keeps receiving the
			// gesture.
			return false;
		}
	}
}
