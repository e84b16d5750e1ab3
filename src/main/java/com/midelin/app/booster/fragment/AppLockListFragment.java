package com.midelin.app.booster.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.adapter.AppLockAdapter;
import com.midelin.app.booster.model.AppInfo;

import java.util.LinkedList;

/**
 * One tab of the App Lock screen: the given apps, each with its lock switch.
 */
public class AppLockListFragment extends Fragment {
    private LinkedList<AppInfo> listInfo = new LinkedList<>();

    /**
     * Used when the system re-creates the page; the list is then empty until the screen reloads.
     */
    public AppLockListFragment() {

    }

    /**
     * Keeps the caller's list by reference.
     */
    public AppLockListFragment(LinkedList<AppInfo> listInfo) {
        this.listInfo = listInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_lock_list, container, false);
        initView(view);
        return view;
    }

    private void initView(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        AppLockAdapter adapter = new AppLockAdapter(getContext());
        recyclerView.setAdapter(adapter);

        adapter.setLockInfo(listInfo);
    }
}
