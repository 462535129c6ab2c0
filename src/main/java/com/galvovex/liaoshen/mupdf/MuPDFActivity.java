package com.galvovex.liaoshen.mupdf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.liaoshen.R;

import java.util.ArrayList;

/**
 * Stand-in for a PDF renderer: it draws no PDF pages. It shows the name (extra "pdfname"),
 * the PDF file it was opened with (the intent's data) and the page titles, which the shelf
 * reads from the outline plist into the static pageList before starting this screen.
 */
public class MuPDFActivity extends Activity {

	private static final String TAG = "MuPDFActivity";

	/** The page titles of the issue being opened, in page order; filled by the shelf. */
	public static ArrayList<String> pageList = new ArrayList<String>();

	private TextView nameView;
	private TextView fileView;
	private ListView pageListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mupdf_standin);
		nameView = (TextView) findViewById(R.id.mupdf_name);
		fileView = (TextView) findViewById(R.id.mupdf_file);
		pageListView = (ListView) findViewById(R.id.mupdf_pages);

		String name = getIntent().getStringExtra("pdfname");
		Uri uri = getIntent().getData();
		String path = uri == null ? "" : uri.getPath();
		Log.i(TAG, "open " + name + ", file = " + path + ", pages = " + pageList.size());
		nameView.setText(name == null ? "" : name);
		fileView.setText(path == null ? "" : path);
		pageListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new ArrayList<String>(pageList)));
	}
}
