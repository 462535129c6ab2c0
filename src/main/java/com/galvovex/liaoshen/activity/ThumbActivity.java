/*
 * Shows a grid of thumbnails for one file's images and returns the tapped position to the caller.
 * After the layout and title bar are set, the activity registers with the application. initView
 * then binds the grid and its click listener, and getIntentInfo loads the list through
 * DataAdapterFactory and attaches a ThumbImageAdapter.
 */
package com.galvovex.liaoshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.adapter.DataAdapterFactory;
import com.galvovex.liaoshen.adapter.ThumbImageAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ThumbActivity extends BaseActivity {

    private GridView thumbGridView = null;
    private ThumbImageAdapter gridViewAdapter = null;
    private ArrayList<HashMap<String, String>> imagesList = null;
    private int fileId = 0;
    private int theParentColumnId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thumb_view,R.layout.title_back_progress);

        initParams();
/**
 * 底层公用头
 */
        initTitleView("");
        // This must run before getIntentInfo, because the adapter is given thumbGridView, and
        // after initTitleView, because it sets titleNameView.
        initView();  // 绑定控件
        getIntentInfo();
    }

    private void initParams() {
        instance = this;
        mContext = instance;
        readApp = (ReaderApplication) getApplication();
        readApp.addActivity(instance);
    }

    private void initView() {
        thumbGridView = (GridView) findViewById(R.id.thumb_gridview);

        thumbGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The launching intent is reused as the result, so the caller gets its own extras
                // back with "position" added, the zero-based grid index.
                Intent intent = getIntent();
                intent.putExtra("position",position);
                setResult(RESULT_OK,intent);
               finish();
            }
        });
        titleNameView.setText(R.string.thumb_name);
    }

    private void getIntentInfo() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras no adapter is attached. On the first run imagesList is still null, so the
        // else branch clears nothing.
        if (bundle != null) {
            fileId = bundle.getInt("fileId");
            theParentColumnId = bundle.getInt("parentColumnId",0);
            imagesList = DataAdapterFactory.getDataList(instance, fileId);
            gridViewAdapter = new ThumbImageAdapter(instance, mContext, imagesList, thumbGridView, theParentColumnId,
                    bundle.getString("columnId"));
            thumbGridView.setAdapter(gridViewAdapter);
            // A cache color hint of 0 is transparent, so scrolling does not paint a solid
            // background behind the items.
            thumbGridView.setCacheColorHint(0);
        } else if (imagesList != null) {
            imagesList.clear();
        }
    }
}
