/*
 * Shows a list of AppInfo entries, given through the constructor, as a vertical RecyclerView
 * backed by AppManagerAdapter, built each time the view is inflated.
 */
package com.midelin.app.booster.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.adapter.AppManagerAdapter;
import com.midelin.app.booster.model.AppInfo;

import java.util.LinkedList;

public class AppManagerListFragment extends Fragment {
    /**
     * Starts as an empty list, so the no-argument constructor yields an empty screen rather than
     * skipping setup.
     */
    private LinkedList<AppInfo> listInfo = new LinkedList<>();

    public AppManagerListFragment() {

    }

    public AppManagerListFragment(LinkedList<AppInfo> listInfo) {
        this.listInfo = listInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_list, container, false);
        initView(view);
        return view;
    }

    private void initView(View rootView) {
        // A null list passed in leaves the RecyclerView with no layout manager and no adapter.
        if (listInfo == null)
            return;

        RecyclerView rvCustomized = rootView.findViewById(R.id.recycler_view);
        rvCustomized.setLayoutManager(new LinearLayoutManager(getActivity()));
        AppManagerAdapter adapter = new AppManagerAdapter(getContext());
        rvCustomized.setAdapter(adapter);

        // The list is passed after the adapter is attached to the RecyclerView.
        adapter.setAppInfo(listInfo);
    }
}
