/*
 * Shows a list of web document titles beside one WebView, where the selected entry's page loads.
 * start passes the list as an intent extra. Moving the selection and clicking both go through
 * showPage. showPage skips the position already shown and any position the adapter returns no item
 * for, so picking the current entry again does not reload its page. The first entry is shown at
 * creation, and the list then takes focus.
 */
package com.melnodex.child.story4tv.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.gson.WebUrlBean;
import com.melnodex.child.story4tv.view.adapter.WebListAdapter;

import java.util.ArrayList;

/**
 * Several web documents: their titles in a list on the left, the selected one's page on the right.
 */
public class MultiWebActivity extends FragmentActivity {
    private static final String PARAM_LIST = "PARAM_LIST";

    private WebListAdapter mAdapter;
    private WebView mWebView;
    /**
     * -1 matches no row, so the first showPage call in onCreate is never mistaken for a repeat.
     */
    private int mCurPos = -1;

    public static void start(Activity act, ArrayList<WebUrlBean> list) {
        Intent intent = new Intent(act, MultiWebActivity.class);
        // The whole list travels as one Serializable extra, which works because both ArrayList and
        // WebUrlBean are Serializable.
        intent.putExtra(PARAM_LIST, list);
        act.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_web);
        mWebView = findViewById(R.id.web_view);
        WebViewActivity.initWebView(mWebView);
        ListView listView = findViewById(R.id.lv_title);
        mAdapter = new WebListAdapter(this);
        mAdapter.setListView(listView);
        mAdapter.setList((ArrayList<WebUrlBean>) getIntent().getSerializableExtra(PARAM_LIST));
        // Moving through the titles (or clicking one) shows that document.
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showPage(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> showPage(position));
        // Loads the first document without waiting for a selection event. If the list later
        // reports position 0 as selected, mCurPos makes showPage ignore it.
        showPage(0);
        listView.requestFocus();
    }

    private void showPage(int position) {
        WebUrlBean bean = mAdapter.getItem(position);
        if (bean == null || position == mCurPos) {
            return;
        }
        mCurPos = position;
        mAdapter.setSelect(position);
        mAdapter.notifyDataChanged();
        mWebView.loadUrl(bean.getUrl());
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources while the activity is still alive, before the framework
        // tears it down.
        mWebView.destroy();
        super.onDestroy();
    }
}
