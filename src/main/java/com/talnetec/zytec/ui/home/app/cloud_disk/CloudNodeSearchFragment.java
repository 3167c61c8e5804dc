/*
 * Reuses CloudNodeFragment's list setup with the search layout and then hooks up the search box.
 * On the keyboard's search action, the trimmed word is set on the list and a fresh adapter is
 * attached. The old results are replaced by a new first-page load for that word.
 */
package com.talnetec.zytec.ui.home.app.cloud_disk;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talnetec.zytec.R;

/**
 * File search over the whole disk. The list starts empty; the keyboard's search action sets the
 * word and reloads.
 */
public class CloudNodeSearchFragment extends CloudNodeFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        EditText edtSearch = (EditText) view.findViewById(R.id.edt_cloud_search);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false so their default handling still runs.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                // The word must be set before attachAdapter, since the fresh adapter starts its
                // load as soon as it is attached.
                lv.setSearchWord(v.getText().toString().trim());
                // lv is non-null here because super.onCreateView assigned it before this listener
                // could fire.
                attachAdapter();
                return true;
            }
        });
        return view;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_cloud_node_search;
    }
}
