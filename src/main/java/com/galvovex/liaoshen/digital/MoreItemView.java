/*
 * Inflates the digital_more layout and fills its list with entries built from the
 * digital_list_more XML items, followed by any web links held by ReaderApplication. The
 * constructor registers the activity with the application, then initParam binds the list and icon
 * views, and initView builds IntentObject entries and sets a DigitalMoreAdapater on the list.
 * initParam must run first because initView and setWidth both use moreListView. Each entry pairs a
 * title and an icon with an Intent that either opens a URI or starts an activity class named in
 * the XML.
 */
package com.galvovex.liaoshen.digital;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.adapter.DigitalMoreAdapater;
import com.galvovex.liaoshen.bean.IntentObject;
import com.galvovex.liaoshen.common.MapUtils;
import com.galvovex.liaoshen.common.ReaderHelper;
import com.galvovex.liaoshen.common.XmlParseUtils;
import com.galvovex.mobile.common.InfoHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MoreItemView {
    private Context mContext = null;
    private Activity instance = null;
    // 主视图
    private View mainView = null;

    private ListView moreListView = null;

    /**
     * One map per item element of the XML, keyed by attribute name.
     */
    private ArrayList<HashMap<String, String>> itemsList = null;

    private ImageView imageView;

    private ReaderApplication readApp = null;

    public MoreItemView(Context context) {
        mContext = context;
        // The context must be an Activity; the cast throws otherwise. It is also used as the
        // source of activity intents.
        instance = (Activity) context;
        // 获取更多页面布局
        mainView = LayoutInflater.from(context).inflate(R.layout.digital_more,
                null);
        // 从全局中获取网站链接
        readApp = (ReaderApplication) instance.getApplication();
        readApp.addActivity(instance);
        initParam();
        initView();
    }

    // 初始化参数
    private void initParam() {
        moreListView = (ListView) mainView.findViewById(R.id.more_listview);
        imageView = (ImageView) mainView.findViewById(R.id.digtal_more_icon);
        imageView.setImageResource(R.drawable.icon);
    }

    // 页面初始化方法
    private void initView() {
        // 得到xml文件配置的内容
        itemsList = XmlParseUtils.getList(mContext, R.xml.digital_list_more,
                "item");
        // 得到整理后的list
        ArrayList<IntentObject> listMore = getIntentList(itemsList);
        // 如果配置了网站链接 则添加
        // 判断网址数组
        if (readApp.webSiteLinks != null && readApp.webSiteLinks.size() > 0) {
            // 网址的个数
            int listSize = readApp.webSiteLinks.size();
            // Each link map must hold a url entry, because toString is called on it; name and logo
            // may be null.
            for (int k = 0; k < listSize; k++) {
                // 存储网址的参数信息
                IntentObject webIntent = new IntentObject();
                HashMap<String, String> data = readApp.webSiteLinks.get(k);
                webIntent.title = data.get("name");
                // The fixed name "websiteLinks" marks these entries, and description carries the
                // logo value instead of text.
                webIntent.name = "websiteLinks";
                webIntent.description = data.get("logo");
                // 网址的链接
                webIntent.intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(data.get("url").toString()));
                // 添加到list中
                listMore.add(webIntent);
            }
        }

        // 向适配器传入数据
        DigitalMoreAdapater adapter = new DigitalMoreAdapater(instance,
                mContext, moreListView, listMore);
        moreListView.setAdapter(adapter);
    }

    /**
     * 分析itemslist的数据，得到IntentObject的数据
     *
     * @param itemsList
     * @return ArrayList<IntentObject>
     */

    private ArrayList<IntentObject> getIntentList(
            ArrayList<HashMap<String, String>> itemsList) {

        // A null itemsList leaves itemSize at 0, so the result is an empty list rather than null.
        ArrayList<IntentObject> intentList = new ArrayList<IntentObject>();

        int itemSize = 0;

        if (itemsList != null) {
            itemSize = itemsList.size();
        }
        for (int i = 0; i < itemSize; i++) {
            HashMap<String, String> thisMap = itemsList.get(i);
            // Null item maps are skipped and produce no entry.
            if (thisMap != null) {
                //获取item标签中的title
                String title = mContext.getString(InfoHelper.getStringID(mContext,
                        thisMap.get("title").toString()));
                //设置动作的一系列属性
                IntentObject intentObj = new IntentObject();
                intentObj.name = MapUtils.getString(thisMap, "name");
                // The title, icon and layout keys are required; toString on a missing key throws.
                // Their values are resource names resolved to ids by InfoHelper.
                intentObj.resID = InfoHelper.getResID(mContext,
                        thisMap.get("icon").toString());
                intentObj.layoutID = InfoHelper.getLayoutID(mContext,
                        thisMap.get("layout").toString());
                intentObj.title = title;
                // The resolved title text also serves as the description.
                intentObj.description = title;

                // When both uri and activity are configured, uri takes precedence and activity is
                // ignored.
                if (thisMap.containsKey("uri")) {
                    //配置文件中是否配置了uri 解析
                    intentObj.intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(thisMap.get("uri").toString()));
                } else if (thisMap.containsKey("activity")) {
                    //配置文件中是否配置了activity 解析
                    // 跳转到下一个页面 使用数字报主页面的上下文对象跳转
                    try {
                        // Loads the activity class by its fully qualified name. If loading fails,
                        // intentObj.intent stays unset, but the entry is still added to the list.
                        Intent intent = new Intent(instance,
                                Class.forName(thisMap.get("activity").toString()));
                        if (thisMap.containsKey("param")) {
                            //配置文件中是否配置了param 解析   携带参数的解析
                            Bundle bundle = new Bundle();
                            //将携带的参数解析出来，以hashmap的形式保存
                            HashMap<String, String> paramMap = ReaderHelper.getParamMap(thisMap
                                    .get("param").toString());
                            // Each parsed key/value pair is copied into the bundle as a string
                            // extra.
                            Iterator<?> iter = paramMap.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry entry = (Map.Entry) iter.next();
                                String key = entry.getKey().toString();
                                String val = entry.getValue().toString();
                                bundle.putString(key, val);
                            }
                            intent.putExtras(bundle);
                        }
                        intentObj.intent = intent;
                    } catch (ClassNotFoundException e) {

                    }
                }
                // 添加数据到intentList 存储了每一个点击项的属性值
                intentList.add(intentObj);
            }
        }
        return intentList;
    }

    public View getView() {
        return mainView;
    }

    /**
     * Changes only the list's width, reusing the LayoutParams it already has from the inflated
     * layout; must be called after the constructor has bound moreListView.
     */
    public void setWidth(int w) {

        ViewGroup.LayoutParams p = moreListView.getLayoutParams();
        p.width = w;
        moreListView.setLayoutParams(p);
    }
}
