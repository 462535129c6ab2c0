/*
 * Builds the digital paper's main screen from the digital_main layout and swaps one of three
 * fragments into ll_container: Fragment1 with the cover-flow columns, Fragment2 with the current
 * column list, or Fragment3 keyed by the parent column id. The constructor stores its arguments
 * and calls initView. It then either runs a background task that generates column and article docs
 * before showing the first style and starting MyAsyncTask, or, when the isHasSelection string is
 * "no", shows the third style at once. Clicks on the tab rows l1, l2 and l3 reach onClick, which
 * repeats the same fragment swap and tab highlighting. Callers place the inflated layout returned
 * by getView.
 */
package com.galvovex.liaoshen.digital;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.common.ReaderHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 数字报三种样式的切换以及主页面的实现
 */
public class MainView extends ViewGroup implements View.OnClickListener {


    private String TAG = "MainView";

    // 数字报主页面中左侧按钮
    private LinearLayout left_btn;

    // 数字报主页面中右侧按钮
    private LinearLayout right_btn;

    // 数字报日期
    private TextView date;

    /**
     * Host container whose content every fragment transaction replaces.
     */
    private LinearLayout ll_container;

    // 数字报主页面view
    private View mainView;

    private Context context;

    /**
     * Queried for its state by the header buttons and given isFragment3 through setNoMove on every
     * style switch.
     */
    private MyMoveView myMoveView;

    /**
     * Tab labels; the selected one is coloured with R.color.fragment and the other two are set to
     * black.
     */
    private TextView tv1, tv2, tv3;

    /**
     * Clickable tab rows, each wired to onClick; l1 is hidden when isHasSelection is "no".
     */
    private LinearLayout l1, l2, l3;

    // 整个应用上下文对象
    private Activity activity;

    /**
     * Indicator views under the tabs; only the selected tab's indicator is visible.
     */
    private View v1, v2, v3;

    // 判断是否是第三种样式(混排样式)
    private boolean isFragment3;

    // 数字报上的进度
    private ProgressBar progress;

    // 标题
    private TextView title_bar_text;

    /**
     * Never reassigned, so the background task always passes 0 as the version to
     * columnsDocGenerate.
     */
    private int oldVersion = 0;

    // 报纸名称
    private String journalName;

    // Fragment管理器
    private FragmentManager fm;

    private int columnId;

    // 存储所有的栏目信息
    private ArrayList<DigitalColumn> currentColumns = new ArrayList<DigitalColumn>();

    // 存储要展示的栏目
    private ArrayList<DigitalColumn> chosenColumns = new ArrayList<DigitalColumn>();

    // 存储选中的栏目的id
    private int chosenColumnId;

    /**
     * Passed unchanged to Fragment1 under the key "chosenAticle".
     */
    private Article chosenAticle;

    // 内容所属的父栏目id
    private int thisContentParentColumnId;

    /**
     * Expected in yyyyMMdd form; initView reformats it for the date label.
     */
    private String currentDate;

    /**
     * Copied once from the static ReaderApplication.siteid and used for every doc generation call.
     */
    private int siteID;

    private ReaderApplication readApp;
    // 存放选中栏目的list集合
    private ArrayList<ArrayList<HashMap<String, String>>> chosenList = new ArrayList<ArrayList<HashMap<String, String>>>();

    // 描述报刊是否多版 自定义属性
    private String isHasSelection;

    /**
     * Only calls super, so every field keeps its default value; getView then returns null and no
     * listeners are attached.
     */
    public MainView(Context context, View mainView) {
        super(context);
    }

    public MainView(Context context, MyMoveView myMoveView, String journalName,
                    int columnId, FragmentManager fm, ArrayList<DigitalColumn> currentColumn,
                    Article chosenAticle, int thisContentParentColumnId, String currentDate) {
        super(context);
        this.context = context;
        activity = (Activity) context;
        readApp = (ReaderApplication) activity.getApplication();
        siteID = ReaderApplication.siteid;
        // 获取数字报主页面的view
        mainView = LayoutInflater.from(context).inflate(R.layout.digital_main,
                null);
        this.myMoveView = myMoveView;
        this.journalName = journalName;
        this.fm = fm;
        this.columnId = columnId;
        this.currentColumns = currentColumn;
        // Requires a non-empty list, since get(size() - 1) throws otherwise. The last column
        // becomes the chosen column, and MyAsyncTask later leaves that same last element out.
        this.chosenColumnId = currentColumn.get(currentColumn.size() - 1).getColumnID();
        this.chosenAticle = chosenAticle;
        this.thisContentParentColumnId = thisContentParentColumnId;
        this.currentDate = currentDate;
        Log.i(TAG, "MainView==thisContentParentColumnId==" + thisContentParentColumnId);
        // Must be read before initView, which uses it to show or hide the l1 tab.
        isHasSelection = activity.getString(R.string.isHasSelection);
        initView();
        // Set before showThreeView runs below, which reads it to decide between Fragment3 and the
        // upgrade dialog.
        SDKVersionNumber = getSDKVersionNumber();
        if (!isHasSelection.equals("no")) {
            // Runs with params[0] = chosenColumnId, so both doc generation calls below target the
            // chosen column.
            new AsyncTask<Integer, Void, ArrayList<DigitalColumn>>() {
                @Override
                protected ArrayList<DigitalColumn> doInBackground(Integer... params) {
                    // 首先要生成doc
                    int firstResult = ReaderHelper.columnsDocGenerate(context,
                            ReaderApplication.columnServer, siteID, params[0], oldVersion);
                    Log.i(TAG, "firstResult===" + firstResult);
                    // Writes the chosenColumns field, not a local, so a later l1 click in onClick
                    // reuses this result. A null result sends onPostExecute to the "server busy"
                    // toast.
                    chosenColumns = DigitalUtils.getNewCoverFlowDigitalColumns(context, siteID, params[0]);
                    if (chosenColumns != null) {
                        Log.i(TAG, "chosenColumns.size()===" + chosenColumns.size());
                        // For each cover-flow column, generates up to DigitalUtils.ARTICLE_COUNT
                        // article docs, with the chosen column id as the final argument.
                        for (int i = 0; i < chosenColumns.size(); i++) {
                            ReaderHelper.columnTextFilesDocGenerate(context, ReaderApplication.columnServer,
                                    chosenColumns.get(i).getColumnID(), 0, 0, 0, DigitalUtils.ARTICLE_COUNT, params[0]);
                        }
                    }
                    return chosenColumns;
                }

                @Override
                protected void onPostExecute(ArrayList<DigitalColumn> chosenColumns) {
                    // Hides the progress bar whether or not loading succeeded.
                    progress.setVisibility(View.GONE);
                    if (chosenColumns != null) {
                        showFirstView(chosenColumns);
                    } else {
                        Toast.makeText(context, "服务器忙", Toast.LENGTH_SHORT).show();
                    }
                    // Starts after either outcome and preloads the remaining current columns under
                    // thisContentParentColumnId.
                    new MyAsyncTask().execute(new Integer[]{thisContentParentColumnId});
                }
            }.execute(new Integer[]{chosenColumnId});
        } else {
            showThreeView();
        }
    }

    /**
     * Shows the first style: marks it as not the third style, replaces the container with a
     * Fragment1 that carries the chosen article, columns, ids and paper name, then highlights tab
     * one.
     */
    private void showFirstView(ArrayList<DigitalColumn> chosenColumn) {
        isFragment3 = false;
        myMoveView.setNoMove(isFragment3);
        FragmentTransaction ft = fm.beginTransaction();
        Fragment1 f1 = new Fragment1();
        Bundle args = new Bundle();
        args.putParcelable("chosenAticle", chosenAticle);
        args.putParcelableArrayList("chosenColumn", chosenColumn);
        args.putInt("chosenColumnId", chosenColumnId);
        args.putInt("thisParentColumnId", thisContentParentColumnId);
        args.putString("journalName", journalName);
        f1.setArguments(args);
        ft.replace(R.id.ll_container, f1);
        ft.commit();
        tv1.setTextColor(getResources().getColor(R.color.fragment));
        tv2.setTextColor(Color.BLACK);
        tv3.setTextColor(Color.BLACK);
        v1.setVisibility(View.VISIBLE);
        v2.setVisibility(View.INVISIBLE);
        v3.setVisibility(View.INVISIBLE);
    }

    /**
     * Generates article docs for the current columns in the background, then may switch to the
     * second style.
     */
    private class MyAsyncTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            if (currentColumns != null && currentColumns.size() > 0) {
                Log.i(TAG, "currentColumns.size()===" + currentColumns.size());
                // Stops one short of the end. For example, with 4 columns it generates docs for
                // indices 0 to 2 and leaves out index 3, the column whose id became
                // chosenColumnId.
                for (int i = 0; i < currentColumns.size() - 1; i++) {
                    ReaderHelper.columnTextFilesDocGenerate(context,
                            ReaderApplication.columnServer, currentColumns
                                    .get(i).getColumnID(), 0, 0, 0, DigitalUtils.ARTICLE_COUNT,
                            params[0]);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Switches to the second style only when the paper is configured with isHasSelection
            // set to "no".
            if (isHasSelection.equals("no")) {
                showSecondeView();
            }
        }

    }

    /**
     * Shows the second style: makes the date visible, passes the full currentColumns list and
     * parent id to a new Fragment2, hides the progress bar and highlights tab two.
     */
    private void showSecondeView() {
        date.setVisibility(View.VISIBLE);
        isFragment3 = false;
        myMoveView.setNoMove(isFragment3);
        FragmentTransaction ft = fm.beginTransaction();
        Fragment2 f2 = new Fragment2();
        // 栏目需要用list进行存储
        Bundle argsf2 = new Bundle();
        argsf2.putParcelableArrayList("currentColumns", currentColumns);
        argsf2.putInt("thisContentParentColumnId",
                thisContentParentColumnId);
        argsf2.putString("journalName", journalName);
        f2.setArguments(argsf2);
        ft.replace(R.id.ll_container, f2);
        ft.commit();
        progress.setVisibility(View.GONE);
        tv2.setTextColor(getResources().getColor(R.color.fragment));
        tv1.setTextColor(Color.BLACK);
        tv3.setTextColor(Color.BLACK);
        v2.setVisibility(View.VISIBLE);
        v1.setVisibility(View.INVISIBLE);
        v3.setVisibility(View.INVISIBLE);
    }

    /**
     * On API level 10 or below, only the upgrade dialog is shown and the container is left
     * unchanged.
     */
    private void showThreeView() {
        if (SDKVersionNumber <= 10) {
            showUpgradeDialog();
        } else {
            // The date label is hidden only in the third style; the other two styles make it
            // visible again.
            date.setVisibility(View.GONE);
            isFragment3 = true;
            myMoveView.setNoMove(isFragment3);
            FragmentTransaction ft = fm.beginTransaction();
            Fragment3 f3 = new Fragment3();
            Bundle argsf3 = new Bundle();
            argsf3.putInt("originalStyleColumnID",
                    thisContentParentColumnId);
            argsf3.putString("journalName", journalName);
            f3.setArguments(argsf3);
            ft.replace(R.id.ll_container, f3);
            ft.commit();
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every widget from mainView and wires the header buttons and tabs. It must run after
     * isHasSelection and currentDate are set.
     */
    public void initView() {
        left_btn = (LinearLayout) mainView.findViewById(R.id.main_menu_btn);
        right_btn = (LinearLayout) mainView.findViewById(R.id.main_history_btn);
        date = (TextView) mainView.findViewById(R.id.main_date);
        progress = (ProgressBar) mainView.findViewById(R.id.digital_progress);
        try {
            // Parses currentDate as yyyyMMdd and shows it as year-month-day plus the day of the
            // week. Any parse failure falls back to today's date.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            Date time = df.parse(currentDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd E");
            date.setText(sdf.format(time));
        } catch (Exception e) {
            e.printStackTrace();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd E");
            date.setText(sdf.format(new Date()));
        }

        tv1 = (TextView) mainView.findViewById(R.id.tv1);
        tv2 = (TextView) mainView.findViewById(R.id.tv2);
        tv3 = (TextView) mainView.findViewById(R.id.tv3);
        l1 = (LinearLayout) mainView.findViewById(R.id.l1);
        // Without multiple editions there is no first style, so its tab is removed from the
        // layout.
        if(isHasSelection.equals("no")){
            l1.setVisibility(View.GONE);
        }else{
            l1.setVisibility(View.VISIBLE);
        }
        l2 = (LinearLayout) mainView.findViewById(R.id.l2);
        l3 = (LinearLayout) mainView.findViewById(R.id.l3);

        l1.setOnClickListener(this);
        l2.setOnClickListener(this);
        l3.setOnClickListener(this);

        v1 = mainView.findViewById(R.id.v1);
        v2 = mainView.findViewById(R.id.v2);
        v3 = mainView.findViewById(R.id.v3);
        ll_container = (LinearLayout) mainView.findViewById(R.id.ll_container);

        // 左边按钮的点击事件
        left_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the MAIN state the left button closes the activity; in any other state it
                // slides back to MAIN.
                if (myMoveView.getNowState() == MyMoveView.MAIN) {
                    activity.finish();
                } else {
                    myMoveView.moveToMain(true);
                }
            }
        });

        // 右边按钮的点击事件
        right_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the MAIN state the right button slides to the right panel; in any other state
                // it slides back to MAIN.
                if (myMoveView.getNowState() == MyMoveView.MAIN) {
                    myMoveView.moveToRight(true);
                } else {
                    myMoveView.moveToMain(true);
                }
            }
        });

    }

    /**
     * Returns the inflated digital_main layout that the caller places on screen, not this
     * ViewGroup.
     */
    public View getView() {
        return mainView;
    }

    @Override
    public void onClick(View view) {
        // A single transaction serves all three cases and is committed at the end. It is committed
        // even when the l3 case only shows the dialog and replaces nothing.
        FragmentTransaction ft = fm.beginTransaction();
        int id = view.getId();
        switch (id) {
            case R.id.l1:
                date.setVisibility(view.VISIBLE);
                isFragment3 = false;
                myMoveView.setNoMove(isFragment3);
                Fragment1 f1 = new Fragment1();
                Bundle args = new Bundle();
                args.putParcelable("chosenAticle", chosenAticle);
                // Uses the chosenColumns field, which is the empty initial list until the
                // constructor's background task finishes, and null if that task got no columns.
                args.putParcelableArrayList("chosenColumn", chosenColumns);
                args.putInt("chosenColumnId", chosenColumnId);
                args.putInt("thisParentColumnId",
                        thisContentParentColumnId);
                args.putString("journalName", journalName);
                f1.setArguments(args);
                ft.replace(R.id.ll_container, f1);
                tv1.setTextColor(getResources().getColor(R.color.fragment));
                tv2.setTextColor(Color.BLACK);
                tv3.setTextColor(Color.BLACK);
                v1.setVisibility(View.VISIBLE);
                v2.setVisibility(view.INVISIBLE);
                v3.setVisibility(view.INVISIBLE);
                break;
            case R.id.l2:
                date.setVisibility(view.VISIBLE);
                isFragment3 = false;
                myMoveView.setNoMove(isFragment3);
                Fragment2 f2 = new Fragment2();
                Bundle argsf2 = new Bundle();
                argsf2.putParcelableArrayList("currentColumns", currentColumns);
                argsf2.putInt("thisContentParentColumnId",
                        thisContentParentColumnId);
                argsf2.putString("journalName", journalName);
                f2.setArguments(argsf2);
                ft.replace(R.id.ll_container, f2);
                tv2.setTextColor(getResources().getColor(R.color.fragment));
                tv1.setTextColor(Color.BLACK);
                tv3.setTextColor(Color.BLACK);
                v2.setVisibility(view.VISIBLE);
                v1.setVisibility(view.INVISIBLE);
                v3.setVisibility(view.INVISIBLE);
                break;
            case R.id.l3:
                // Same API-level gate as showThreeView; tabs keep their previous highlighting when
                // the dialog is shown.
                if (SDKVersionNumber <= 10) {
                    showUpgradeDialog();
                } else {
                    date.setVisibility(view.GONE);
                    isFragment3 = true;
                    myMoveView.setNoMove(isFragment3);
                    Fragment3 f3 = new Fragment3();
                    Bundle argsf3 = new Bundle();
                    argsf3.putInt("originalStyleColumnID",
                            thisContentParentColumnId);
                    argsf3.putString("journalName", journalName);
                    f3.setArguments(argsf3);
                    ft.replace(R.id.ll_container, f3);
                    tv3.setTextColor(getResources().getColor(R.color.fragment));
                    tv1.setTextColor(Color.BLACK);
                    tv2.setTextColor(Color.BLACK);
                    v3.setVisibility(view.VISIBLE);
                    v1.setVisibility(view.INVISIBLE);
                    v2.setVisibility(view.INVISIBLE);
                }
                break;

        }
        ft.commit();

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.i(TAG, "MainView===onLayout");
        mainView = LayoutInflater.from(context).inflate(R.layout.digital_main,
                null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.i(TAG, "MainView===onInterceptTouchEvent");
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Affects later Fragment2 arguments built in onClick.
     */
    public void setCurrentColumns(ArrayList<DigitalColumn> currentColumns) {
        this.currentColumns = currentColumns;
    }

    /**
     * Only later l1 clicks see the new id; the constructor has already used its own value for
     * loading.
     */
    public void setChosenColumnID(int chosenColumnID) {
        this.chosenColumnId = chosenColumnID;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    // 判断SDK的版本
    private int SDKVersionNumber;

    /**
     * Shows an upgrade prompt whose single button has no listener, so pressing it only dismisses
     * the dialog.
     */
    private void showUpgradeDialog() {
        new AlertDialog.Builder(context).setTitle("升级提示")
                .setMessage("请升级系统版本").setPositiveButton("确定", null).show();
    }

    // 版本是否兼容
    public int getSDKVersionNumber() {
        // Parses the string form Build.VERSION.SDK. On NumberFormatException the method returns 0,
        // which is at most 10, so the third style then shows the upgrade dialog.
        int sdkVersion = 0;
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return sdkVersion;
    }
}
