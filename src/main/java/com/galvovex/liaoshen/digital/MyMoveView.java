/*
 * Slides between two panels by scrolling itself horizontally. The main view fills the width and
 * the right view is laid out just past its right edge, so scrollX 0 shows the main view and
 * scrollX equal to rightWidth shows the right view. Touch handling decides when a horizontal drag
 * starts, follows the finger within that range, and on release animates with the Scroller to one
 * side, which computeScroll steps frame by frame. setViews must be called first, since measure and
 * layout skip null views.
 */
package com.galvovex.liaoshen.digital;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 数字报的滑动容器：主页面(MainView)和右侧的更多页面(MoreItemView)
 */
public class MyMoveView extends ViewGroup {

	private static final String TAG = "MyMoveView";

	/**
	 * 主界面标记，右侧界面标记
	 */
	public static final int MAIN = 0, RIGHT = 2;

	// 滑动动画时长
	private static final int MOVE_DURATION = 400;

	// 主页面
	private View mainView;

	// 右侧页面
	private View rightView;

	// 右侧页面的宽度
	private int rightWidth;

	private Scroller scroller;

	// 当前所处状态
	private int now_state = MAIN;

	// 为true时不能用手指拖动(混排样式)
	private boolean noMove = false;

	/**
	 * Becomes true once the finger has moved past touchSlop horizontally. At ACTION_UP it decides
	 * between snapping by position and simply closing the right view.
	 */
	private boolean isDragging = false;

	/**
	 * start_x and start_y are the down point; last_x is the previous event's x and drives
	 * incremental scrolling.
	 */
	private float start_x, start_y, last_x;

	private int touchSlop;

	public MyMoveView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 设置主页面和右侧页面
	 */
	public void setViews(View mainView, View rightView, int rightWidth) {
		// Replaces any earlier children and resets to the main side at scroll 0.
		removeAllViews();
		this.mainView = mainView;
		this.rightView = rightView;
		this.rightWidth = rightWidth;
		addView(rightView);
		addView(mainView);
		now_state = MAIN;
		scrollTo(0, 0);
	}

	/**
	 * 将目前所处的状态返回
	 */
	public int getNowState() {
		return now_state;
	}

	/**
	 * 设置是否禁止手指拖动
	 */
	public void setNoMove(boolean noMove) {
		this.noMove = noMove;
	}

	/**
	 * 显示右侧页面
	 */
	public void moveToRight(boolean animated) {
		now_state = RIGHT;
		moveTo(rightWidth, animated);
	}

	/**
	 * 返回主页面
	 */
	public void moveToMain(boolean animated) {
		now_state = MAIN;
		moveTo(0, animated);
	}

	private void moveTo(int x, boolean animated) {
		// Stops the old animation so computeScroll no longer moves toward its target. The new move
		// starts from the current getScrollX.
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		if (animated) {
			// Example: with rightWidth 300 and the view scrolled to 120, moving right gives dx 180
			// over 400 ms.
			int dx = x - getScrollX();
			scroller.startScroll(getScrollX(), 0, dx, 0, MOVE_DURATION);
			invalidate();
		} else {
			scrollTo(x, 0);
		}
	}

	@Override
	public void computeScroll() {
		// While the Scroller is running, each frame applies its position and requests another
		// frame; once it finishes nothing more happens.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		if (mainView != null) {
			// The main view is forced to the full container size and the right view to rightWidth
			// by the full height, whatever their layout params say.
			mainView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		if (rightView != null) {
			rightView.measure(MeasureSpec.makeMeasureSpec(rightWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (mainView != null) {
			mainView.layout(0, 0, width, height);
		}
		// 右侧页面放在主页面的右边，向右滑动时显示
		if (rightView != null) {
			rightView.layout(width, 0, width + rightWidth, height);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			start_x = ev.getX();
			start_y = ev.getY();
			last_x = start_x;
			isDragging = false;
			// 右侧页面打开时，点击主页面露出的部分返回主页面
			if (now_state == RIGHT && start_x < getWidth() - rightWidth) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// With noMove set, moves are never intercepted, so children keep every drag.
			if (noMove) {
				return false;
			}
			float dx = Math.abs(ev.getX() - start_x);
			float dy = Math.abs(ev.getY() - start_y);
			// A drag starts only when horizontal movement beyond the slop outweighs vertical
			// movement, so vertical list scrolling stays with the children.
			if (dx > touchSlop && dx > dy) {
				isDragging = true;
				last_x = ev.getX();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			start_x = event.getX();
			last_x = start_x;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (noMove) {
				return true;
			}
			// This is also reached when no child consumed the down event; the slop check keeps
			// small jitter from scrolling.
			if (!isDragging && Math.abs(event.getX() - start_x) > touchSlop) {
				isDragging = true;
			}
			if (isDragging) {
				// Moving the finger left increases scrollX: last_x 200 and x 170 add 30. The
				// result is clamped to the range 0 to rightWidth.
				int newX = getScrollX() + (int) (last_x - event.getX());
				if (newX < 0) {
					newX = 0;
				} else if (newX > rightWidth) {
					newX = rightWidth;
				}
				scrollTo(newX, 0);
			}
			last_x = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isDragging) {
				// 拖过一半则停在右侧页面，否则回到主页面
				if (getScrollX() > rightWidth / 2) {
					moveToRight(true);
				} else {
					moveToMain(true);
				}
			} else if (now_state == RIGHT) {
				moveToMain(true);
			}
			isDragging = false;
			Log.i(TAG, "now_state===" + now_state);
			return true;
		}
		// Other actions fall back to the default View handling.
		return super.onTouchEvent(event);
	}
}
