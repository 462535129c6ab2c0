/*
 * Tracks which of three panes is showing and builds them: setSideData stores the data, then
 * initScreenSize calls initView, which creates HomeMainView, HomeLeftView and HomeRightView once.
 * moveToLeft, moveToRight and moveToMain record now_state and hand the sliding to the owning
 * HomeSideShowActivity, whose back handling reads getNowState. The context constructors cast the
 * context to HomeSideShowActivity, so passing any other context throws ClassCastException. The
 * Parcelable part writes nothing, and CREATOR builds an empty instance.
 */
package com.galvovex.liaoshen.firstissue;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;

import com.galvovex.liaoshen.ReaderApplication;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 侧边栏显示的管理类 
 */
public class HomeSideShowView implements Parcelable {
	/**
	 * Static, so it holds the last context passed to any instance; CREATOR uses it.
	 */
	private static Context mContext;
	public static int startPosition=0;
	public static int endPosition=0;
	public static int columnsize=0;
	/**
	 * 手指已经抬起的状态
	 */
	private static final int TOUCH_STATE_REST = 0;

	/**
	 * 手指正在移动的状态
	 */
	private static final int TOUCH_STATE_MOVING = 1;

	/**
	 * 手指已经抬起且自动返回到主界面
	 */
	private static final int MOVE_TO_REST = 0;

	/**
	 * 手指已经抬起且自动向左移动,显示左侧界面
	 */
	private static final int MOVE_TO_LEFT = 1;

	/**
	 * 手指已经抬起且自动向右移动，显示右侧界面
	 */
	private static final int MOVE_TO_RIGHT = 2;

	/**
	 * 主界面标记，左侧界面标记，右侧界面标记
	 */
	public static final int MAIN = 0, LEFT = 1, RIGHT = 2;

	/**
	 * 主界面，左侧界面，右侧界面
	 */
	private HomeMainView main_show_view;
	private HomeLeftView left_show_view;
	private HomeRightView right_show_view;
	private int touch_state = TOUCH_STATE_REST;
	private int move_state = MOVE_TO_REST;
	private int now_state = MAIN;// 当前所处状态
	private int start_x, start_y;
	private int move_x_v, rmove_x_v;
	private boolean isMoved;
	private boolean isLeft;
	private boolean isRight;
	// 屏幕高
	private int screen_h;
	// 屏幕宽
	private int screen_w;
	// 左侧界面和主界面的宽占屏幕宽的百分比
	private final float WIDTH_RATE = 0.64f;
	private final float RIGHT_WIDTH_RATE = 0.84f;
	private int min_distance = 200;
	private boolean isAimationMoving = false;



	/** 菜单栏显示数据 */
	private ArrayList<HashMap<String, String>> itemsList = null;
	/** 菜单栏显示数据 */
	private ArrayList<HashMap<String, String>> rightItemsList = null;

	private ReaderApplication readApp = null;

	// "栏目栏" 内容列表
	private int thisAttID = 0;
	private ArrayList<HashMap<String, String>> itemsListr_serverbased = null;

	private String TAG = "SideShowView";

	private float lastClickx = 0.00f;


	private String columnId;
	private int currentCounter;



	private String activityName;


	private FragmentManager fm;
	private HomeSideShowActivity activity;

	/**
	 * Leaves the activity, fm and data unset; CREATOR builds instances this way.
	 */
	public HomeSideShowView(Context context) {
	}
	
	public HomeSideShowView(Context context, FragmentManager fm) {
		mContext = context;
		activity = (HomeSideShowActivity) context;
		this.fm = fm;
	}
	

	/**
	 * fm is not set here, so initView would pass a null FragmentManager to the views.
	 */
	public HomeSideShowView(Context context, AttributeSet attrs) {
		mContext = context;
		activity = (HomeSideShowActivity) context;
		
	}
	
	public HomeSideShowView(Context context, AttributeSet attrs,
			int defStyle) {
		mContext = context;
		activity = (HomeSideShowActivity) context;
	}

	// 设置移动页面的显示的数据
	public void setData(int columnIndex,
			ArrayList<HashMap<String, String>> itemsList,
			ArrayList<HashMap<String, String>> rightItemsList,
			ReaderApplication readApp) {
		// setSideData does not touch itemsList; initView reads the itemsList set here for the main
		// and left views.
		thisAttID = columnIndex;
		this.itemsList = itemsList;
		this.rightItemsList = rightItemsList;
		this.readApp = readApp;
	}

	// 设置移动页面的显示的数据(2)
	public void setSideData(
			int currentCounter,
			ArrayList<HashMap<String, String>> itemsListr_serverbased,
			ArrayList<HashMap<String, String>> rightItemsList,
			ReaderApplication readApp, String columnId) {

		this.currentCounter = currentCounter;
		this.itemsListr_serverbased = itemsListr_serverbased;
		this.rightItemsList = rightItemsList;
		this.readApp = readApp;
		this.columnId = columnId;

	}

	/**
	 * 初始化主页面、主页面左侧的栏目栏、右侧界面的内容显示
	 */
	public void initView() {
		// The views are created once; later calls keep the existing views and ignore newer data.
		if (main_show_view == null) {
            main_show_view = new HomeMainView(mContext, this, itemsList,
                    readApp, fm, currentCounter, columnId);
            left_show_view = new HomeLeftView(mContext, this, main_show_view, fm, readApp);
            left_show_view.setDatas(itemsList, itemsListr_serverbased);
            right_show_view = new HomeRightView(mContext, "右", readApp);
            right_show_view.setData(rightItemsList);
        }
	}

	/**
	 * 返回主界面
	 */
	public HomeMainView getMainView() {
		return main_show_view;
	}

	/**
	 * 返回左侧显示图
	 */
	public HomeLeftView getLeftView() {
		return left_show_view;
	}

	/**
	 * 返回右侧显示图
	 */
	public HomeRightView getRightView() {
		return right_show_view;
	}

	/**
	 * 是否发生滑动操作
	 */
	public boolean getIsMoved() {
		return isMoved;
	}

	// 以下方法用于主页左侧显示部分的事情
	public void moveToLeft(boolean animated) {
		now_state = LEFT;
		activity.showLeftMenu();
	}
	
	public void moveToRight(boolean animated){
		now_state = RIGHT;
		activity.showRightMenu();
	}

	public void moveToMain(boolean animated) {
		now_state = MAIN;
		activity.showContent();
	}

	/**
	 * w and h are not read; the call serves to build the views.
	 */
	public void initScreenSize(int w, int h) {
		initView();
	}

	/**
	 * 将目前菜单所处的状态返回
	 */
	public int getNowState() {
		return now_state;
	}

	public void setNowState(int state) {
		now_state = state;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Nothing is written, so a parceled copy carries no state.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	/**
	 * 实现Parcelable 接口，用于解析Parcelable对象
	 */
	public static final Parcelable.Creator<HomeSideShowView> CREATOR = new Parcelable.Creator<HomeSideShowView>() {

		@Override
		public HomeSideShowView createFromParcel(Parcel source) {
			// Recreates an empty instance from the static context without reading the parcel.
			return new HomeSideShowView(mContext);
		}

		@Override
		public HomeSideShowView[] newArray(int size) {
			return new HomeSideShowView[size];
		}
	};

}
