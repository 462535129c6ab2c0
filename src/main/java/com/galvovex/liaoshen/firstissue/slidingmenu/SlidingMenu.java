/*
 * Lays out a content view over up to two menus and switches immediately between three states:
 * content, left menu and right menu. In a menu state the content is shifted sideways by the width
 * minus mBehindOffset, so a strip mBehindOffset wide stays on screen. Only the menu of the open
 * side is visible. A tap on that visible strip closes an open menu. A clearly horizontal drag that
 * starts at an edge, or anywhere in full-screen touch mode, opens the left menu when dragged right
 * and the right menu when dragged left. dispatchDraw adds an edge shadow and a dark overlay over
 * the shifted content.
 */
package com.galvovex.liaoshen.firstissue.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * 侧边栏容器：左侧菜单(behind)、右侧菜单(secondary)和内容页。
 * 打开菜单时内容页移开，露出菜单，内容页留下 behindOffset 宽度；点内容页的露出部分关闭菜单。
 */
public class SlidingMenu extends ViewGroup {
	private static final String TAG = "SlidingMenu";

	/** 只有左侧菜单 */
	public static final int LEFT = 0;
	/** 只有右侧菜单 */
	public static final int RIGHT = 1;
	/** 左右都可滑出 */
	public static final int LEFT_RIGHT = 2;

	/** 内容页边缘可拖出菜单 */
	public static final int TOUCHMODE_MARGIN = 0;
	/** 内容页任意位置可拖出菜单 */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	/** 当前显示：内容、左侧菜单、右侧菜单 */
	public static final int STATE_CONTENT = 0, STATE_MENU = 1, STATE_SECONDARY_MENU = 2;

	private View mContent;
	private View mMenu;
	private View mSecondaryMenu;

	/**
	 * LEFT, RIGHT or LEFT_RIGHT; decides which of showMenu and showSecondaryMenu may act.
	 */
	private int mMode = LEFT;
	private int mState = STATE_CONTENT;
	private int mShadowWidth = 0;
	private int mBehindOffset = 0;
	private float mFadeDegree = 0.0f;
	private boolean mFadeEnabled = false;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;

	private float mDownX;
	private float mDownY;
	private boolean mDragging;
	private int mTouchSlop = 16;
	/** 边缘拖动模式下可以起拖的边缘宽度 */
	private int mMarginWidth = 48;

	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;

	private final Paint mFadePaint = new Paint();
	private final Paint mShadowPaint = new Paint();

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	public SlidingMenu(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		// At density 2.0 this gives a 16 px slop and a 48 px edge strip, the same as the field
		// defaults.
		mTouchSlop = (int) (8 * density);
		mMarginWidth = (int) (24 * density);
		setWillNotDraw(false);
	}

	public void setContent(View content) {
		// Setting the same view again does nothing, so attach never re-adds a current child.
		if (mContent == content)
			return;
		if (mContent != null)
			removeView(mContent);
		mContent = content;
		attach(content);
	}

	/** 左侧菜单 */
	public void setMenu(View menu) {
		if (mMenu == menu)
			return;
		if (mMenu != null)
			removeView(mMenu);
		mMenu = menu;
		attach(menu);
	}

	/** 右侧菜单 */
	public void setSecondaryMenu(View menu) {
		if (mSecondaryMenu == menu)
			return;
		if (mSecondaryMenu != null)
			removeView(mSecondaryMenu);
		mSecondaryMenu = menu;
		attach(menu);
	}

	/**
	 * A null view only triggers a relayout, which lets setMenu(null) remove a menu.
	 */
	private void attach(View v) {
		if (v == null) {
			requestLayout();
			return;
		}
		ViewParent parent = v.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(v);
		}
		// 菜单在内容页之下，内容页总在最上层
		if (v == mContent) {
			addView(v);
		} else {
			// Index 0 is drawn first, so a menu added after the content still sits underneath it.
			addView(v, 0);
		}
		// A new menu takes the visibility of the current state; for example it is hidden while the
		// content is showing.
		updateVisibility();
	}

	public void setMode(int mode) {
		mMode = mode;
		// Changing the mode away from the side that is open closes that menu, so mState never
		// names a side the mode forbids; LEFT_RIGHT closes nothing.
		if ((mode == LEFT && mState == STATE_SECONDARY_MENU)
				|| (mode == RIGHT && mState == STATE_MENU)) {
			showContent(false);
		}
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	/** 菜单打开时内容页留在屏幕上的宽度 */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
		invalidate();
	}

	/** 菜单相对内容页的移动比例；这里菜单不做滑动，直接切换，所以比例不影响显示 */
	public void setBehindScrollScale(float scale) {
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	/** 显示左侧菜单 */
	public void showMenu(boolean animate) {
		// Ignored when there is no left menu or in RIGHT mode; LEFT and LEFT_RIGHT allow it.
		if (mMenu == null || mMode == RIGHT)
			return;
		setState(STATE_MENU);
	}

	/** 显示右侧菜单 */
	public void showSecondaryMenu(boolean animate) {
		if (mSecondaryMenu == null || mMode == LEFT)
			return;
		setState(STATE_SECONDARY_MENU);
	}

	/** 关闭菜单，显示内容页 */
	public void showContent(boolean animate) {
		setState(STATE_CONTENT);
	}

	/** 是否有菜单（左或右）打开 */
	public boolean isMenuShowing() {
		return mState != STATE_CONTENT;
	}

	public boolean isSecondaryMenuShowing() {
		return mState == STATE_SECONDARY_MENU;
	}

	/**
	 * Repeating the current state fires no listener. Otherwise visibility, layout and drawing are
	 * refreshed before onClosed or onOpened runs, and moving straight from one menu to the other
	 * fires onOpened.
	 */
	private void setState(int state) {
		if (mState == state)
			return;
		Log.i(TAG, "state " + mState + " -> " + state);
		mState = state;
		updateVisibility();
		requestLayout();
		invalidate();
		if (state == STATE_CONTENT) {
			if (mClosedListener != null)
				mClosedListener.onClosed();
		} else {
			if (mOpenedListener != null)
				mOpenedListener.onOpened();
		}
	}

	private void updateVisibility() {
		if (mMenu != null)
			mMenu.setVisibility(mState == STATE_MENU ? View.VISIBLE : View.INVISIBLE);
		if (mSecondaryMenu != null)
			mSecondaryMenu.setVisibility(mState == STATE_SECONDARY_MENU ? View.VISIBLE : View.INVISIBLE);
	}

	private int getMenuWidth(int width) {
		// For example a 1080 px width with a 200 px offset gives 880 px menus; an offset larger
		// than the width clamps to 0.
		int w = width - mBehindOffset;
		return w < 0 ? 0 : w;
	}

	/** 内容页的水平位移 */
	private int getContentLeft(int width) {
		// The left menu pushes the content right by the menu width and the right menu pushes it
		// left; -880 places the content from -880 to 200, leaving the 200 px strip.
		switch (mState) {
		case STATE_MENU:
			return getMenuWidth(width);
		case STATE_SECONDARY_MENU:
			return -getMenuWidth(width);
		default:
			return 0;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Menus are measured at exactly the menu width and the content at the full size, whatever
		// mode the parent's specs carry.
		int menuWidthSpec = MeasureSpec.makeMeasureSpec(getMenuWidth(width), MeasureSpec.EXACTLY);
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mContent != null)
			mContent.measure(widthSpec, heightSpec);
		if (mMenu != null)
			mMenu.measure(menuWidthSpec, heightSpec);
		if (mSecondaryMenu != null)
			mSecondaryMenu.measure(menuWidthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int menuWidth = getMenuWidth(width);
		if (mMenu != null)
			mMenu.layout(0, 0, menuWidth, height);
		// The right menu is pinned to the right edge, the area the content uncovers when shifted
		// left.
		if (mSecondaryMenu != null)
			mSecondaryMenu.layout(width - menuWidth, 0, width, height);
		if (mContent != null) {
			int left = getContentLeft(width);
			mContent.layout(left, 0, left + width, height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Decorations are drawn only while a menu is open, on top of all children.
		if (mContent == null || mState == STATE_CONTENT)
			return;
		int left = mContent.getLeft();
		int right = mContent.getRight();
		int height = getHeight();
		// 内容页边缘的阴影
		if (mShadowWidth > 0) {
			// The shadow lies on the content edge next to the open menu: the left edge for the
			// left menu and the right edge for the right menu. It fades from transparent at from
			// to black with alpha 0x66 at the edge.
			int edge = mState == STATE_MENU ? left : right;
			int from = mState == STATE_MENU ? edge - mShadowWidth : edge + mShadowWidth;
			mShadowPaint.setShader(new LinearGradient(from, 0, edge, 0,
					Color.TRANSPARENT, Color.argb(0x66, 0, 0, 0), Shader.TileMode.CLAMP));
			canvas.drawRect(Math.min(from, edge), 0, Math.max(from, edge), height, mShadowPaint);
		}
		// 菜单打开时内容页变暗
		if (mFadeEnabled && mFadeDegree > 0) {
			// Alpha scales with the degree, so 0.5 gives 127 of 255, and the overlay covers the
			// whole content.
			mFadePaint.setColor(Color.argb((int) (mFadeDegree * 255), 0, 0, 0));
			canvas.drawRect(left, 0, right, height, mFadePaint);
		}
	}

	private boolean isOnContent(float x) {
		if (mContent == null)
			return false;
		// Uses the content's laid-out bounds, so in a menu state only the strip still on screen
		// counts.
		return x >= mContent.getLeft() && x <= mContent.getRight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// 菜单打开时，内容页露出的部分只用来关闭菜单
			if (isMenuShowing() && isOnContent(mDownX)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag is taken from children only when no menu is open, the down point qualifies
			// and the move is clearly horizontal; children keep vertical scrolls and short swipes.
			if (!isMenuShowing() && canStartDrag(mDownX)
					&& isHorizontalDrag(ev.getX() - mDownX, ev.getY() - mDownY)) {
				mDragging = true;
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * 明显的横向拖动才拉出菜单（阈值比子视图的大，让里面的翻页图片先拿到横向拖动）。
	 */
	private boolean isHorizontalDrag(float dx, float dy) {
		// With a 16 px slop, dx must exceed 48 px and be more than twice |dy|: dx 60 with dy 20
		// passes, dx 60 with dy 40 does not.
		return Math.abs(dx) > mTouchSlop * 3 && Math.abs(dx) > Math.abs(dy) * 2;
	}

	private boolean canStartDrag(float x) {
		if (mTouchModeAbove == TOUCHMODE_FULLSCREEN)
			return true;
		// In margin mode the down point must lie within mMarginWidth of either side, for example x
		// <= 48 or x >= width - 48 px.
		return x <= mMarginWidth || x >= getWidth() - mMarginWidth;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// 没有子视图要的触摸：能起拖时接着收后面的事件
			return (isMenuShowing() && isOnContent(mDownX)) || canStartDrag(mDownX);
		case MotionEvent.ACTION_MOVE:
			if (!isMenuShowing() && !mDragging && canStartDrag(mDownX)
					&& isHorizontalDrag(ev.getX() - mDownX, ev.getY() - mDownY)) {
				mDragging = true;
			}
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			// Any release while a menu is open closes it, because drags that open a menu are only
			// recognised in the content state.
			if (isMenuShowing()) {
				showContent(true);
				return true;
			}
			if (mDragging) {
				mDragging = false;
				// Direction picks the side: a rightward drag asks for the left menu and a leftward
				// one for the right. showMenu and showSecondaryMenu ignore the request when the
				// mode or a missing menu rules out that side.
				if (dx > 0) {
					showMenu(true);
				} else {
					showSecondaryMenu(true);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture opens nothing.
			mDragging = false;
			break;
		}
		return mDragging;
	}
}
