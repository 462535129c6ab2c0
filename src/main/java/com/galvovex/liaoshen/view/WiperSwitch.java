/*
 * A toggle drawn as a rounded track with a white knob, green with the knob on the right when on
 * and grey with the knob on the left when off. A touch is judged from its down to its up event: a
 * drag longer than a quarter of the width sets the state by direction, and anything shorter flips
 * it. The listener is told only of changes made by touch, not of setChecked.
 */
package com.galvovex.liaoshen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关：点一下或左右拨动切换开/关，切换时通知 OnChangedListener。
 */
public class WiperSwitch extends View {

	private boolean nowChoose = false;
	private OnChangedListener listener;
	/**
	 * True exactly when a listener is set; setOnChangedListener keeps the two in step.
	 */
	private boolean isChgLsnOn = false;
	private float downX;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public interface OnChangedListener {
		public void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 56 by 28dp; resolveSize gives way to an exact or smaller size from
		// the parent.
		int w = resolveSize((int) (56 * density), widthMeasureSpec);
		int h = resolveSize((int) (28 * density), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float r = h / 2f;
		// 底色：开为绿色，关为灰色
		paint.setColor(nowChoose ? Color.rgb(0x4c, 0xd9, 0x64) : Color.rgb(0xcc, 0xcc, 0xcc));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		// 滑块：开在右，关在左
		paint.setColor(Color.WHITE);
		float cx = nowChoose ? w - r : r;
		// The knob's radius is 2 pixels less than half the height, which leaves a thin rim of
		// track colour.
		canvas.drawCircle(cx, r, r - 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			// Returning true here is what lets the view receive the matching ACTION_UP.
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			boolean newState;
			// For a width of 112 pixels the limit is 28: a dx of -40 turns the switch off, and a
			// dx of 10 flips it.
			if (Math.abs(dx) > getWidth() / 4f) {
				// 拨动：向右为开，向左为关
				newState = dx > 0;
			} else {
				newState = !nowChoose;
			}
			if (newState != nowChoose) {
				nowChoose = newState;
				invalidate();
				if (isChgLsnOn) {
					listener.OnChanged(this, nowChoose);
				}
			}
			// performClick runs for every tap or drag, changed or not, so click listeners and
			// accessibility still see the click.
			performClick();
			return true;
		}
		// Move, cancel and other events go to the default View handling.
		return super.onTouchEvent(event);
	}

	public void setOnChangedListener(OnChangedListener l) {
		isChgLsnOn = l != null;
		listener = l;
	}

	/** 设置开关状态，不通知监听 */
	public void setChecked(boolean checked) {
		nowChoose = checked;
		invalidate();
	}
}
