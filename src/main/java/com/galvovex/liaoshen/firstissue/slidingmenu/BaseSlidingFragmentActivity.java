/*
 * Routes the activity's content view and an optional behind view into one SlidingMenu, which
 * becomes the window content the first time either is set. The two View-taking setContentView
 * overrides end in the two-argument form, which drops the given LayoutParams because SlidingMenu
 * sizes the content to its own full size. mAttached makes the window attachment happen once; later
 * calls only swap the child inside the menu.
 */
package com.galvovex.liaoshen.firstissue.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

/**
 * 带侧边栏的 FragmentActivity：setContentView 的内容放进 SlidingMenu 的内容页，
 * setBehindContentView 的视图作为左侧菜单。SlidingMenu 在第一次设置内容时才装入窗口，
 * 所以子类在 super.onCreate 之后仍可以 requestWindowFeature。
 */
public class BaseSlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;
	private boolean mAttached = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		mSlidingMenu.setContent(view);
		attachSlidingMenu();
	}

	/** 左侧菜单的内容 */
	public void setBehindContentView(View view) {
		mSlidingMenu.setMenu(view);
		attachSlidingMenu();
	}

	private void attachSlidingMenu() {
		if (!mAttached) {
			mAttached = true;
			// Detaches the menu from any earlier parent, since a view that already has a parent
			// cannot be added again.
			ViewGroup parent = (ViewGroup) mSlidingMenu.getParent();
			if (parent != null)
				parent.removeView(mSlidingMenu);
			super.setContentView(mSlidingMenu, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/** 关闭菜单，显示内容页 */
	public void showContent() {
		mSlidingMenu.showContent(true);
	}
}
