/*
 * Lists the apps flagged by the hosting AntiVirus activity and lets the user uninstall or trust
 * each one. The view is built in onCreateView, and data is loaded later in onViewCreated, because
 * initData writes to the views found by initView. Tapping a row stores its index in positionSelect
 * and opens DialogAppInfo. Trust removes the entry at once. Uninstall removes it only when the
 * system uninstaller returns RESULT_OK to onActivityResult. In both cases disposed drops the entry
 * from the activity's list and the local copy, then refreshes the count and the adapter.
 */
package com.midelin.app.booster.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.adapter.AntiVirusAdapter;
import com.midelin.app.booster.dialog.DialogAppInfo;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.midelin.app.booster.model.AppInfo;
import com.midelin.app.booster.screen.AntiVirus;
import com.midelin.app.booster.utils.PreferenceUtils;

import java.util.Iterator;
import java.util.LinkedList;

public class AppWarningFragment extends Fragment {
    private RecyclerView recyclerView;
    private TextView tvAppNum;

    private AntiVirusAdapter adapter;

    private final LinkedList<AppInfo> apps = new LinkedList<>();
    /**
     * Index of the row last tapped, or -1 before any tap; the dialog callbacks and disposed all
     * act on this index.
     */
    private int positionSelect = -1;

    private OnButtonClickListener onButtonClickListener;

    public AppWarningFragment() {

    }

    public AppWarningFragment(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_warning, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initData();
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        tvAppNum = view.findViewById(R.id.tv_app_num);

        TextView tvSkipAll = view.findViewById(R.id.tv_skip_all);
        tvSkipAll.setOnClickListener(v -> {
            if (onButtonClickListener != null) {
                onButtonClickListener.onSkipAllClickListener();
            }

            // The back stack is popped even when no listener was supplied.
            getFragmentManager().popBackStack();
        });
    }

    private void initData() {
        // Cleared first so a recreated view does not append the warnings a second time.
        apps.clear();

        // The host must be AntiVirus; any other activity makes this cast throw ClassCastException.
        AntiVirus antivirus = (AntiVirus) getActivity();
        if (null == antivirus)
            return;

        LinkedList<AppInfo> warnings = antivirus.getWarningList();
        if (warnings == null)
            return;

        // Copies the activity's list in the same order, so an index into apps names the same entry
        // in warnings while both are edited together in disposed.
        apps.addAll(warnings);
        tvAppNum.setText(String.valueOf(apps.size()));

        DialogAppInfo.OnButtonClickListener listener = new DialogAppInfo.OnButtonClickListener() {
            @Override
            public void onUninstallClick(String pkgName) {
                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                Uri packageUri = Uri.parse("package:" + pkgName);
                intent.setData(packageUri);
                // EXTRA_RETURN_RESULT asks the uninstaller to report a result code, which
                // onActivityResult checks under request code 211.
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                startActivityForResult(intent, 211);

                FirebaseManager.getInstance().antivirus("Uninstall");
            }

            @Override
            public void onTrustClick(String pkgName) {
                PreferenceUtils.getInstance().addPackageToVirusWhiteList(pkgName);
                // Trusting needs no system confirmation, so the row is removed right away.
                disposed();

                FirebaseManager.getInstance().antivirus("Trust");
            }
        };

        adapter = new AntiVirusAdapter(getActivity(), apps);
        adapter.setItemClickListener(position -> {
            positionSelect = position;
            // The row index from the adapter picks the entry in apps.
            DialogAppInfo dialogAppInfo = new DialogAppInfo(apps.get(position), listener);
            dialogAppInfo.show(getFragmentManager(), "");

            FirebaseManager.getInstance().antivirus("AppDetail");
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // uninstall request
            case 211: {
                // A cancelled or failed uninstall keeps the entry listed.
                if (resultCode == Activity.RESULT_OK) {
                    disposed();
                }
                break;
            }
        }
    }

    private void disposed() {
        AntiVirus antivirus = (AntiVirus) getActivity();
        if (null != antivirus) {
            LinkedList<AppInfo> warnings = antivirus.getWarningList();
            // Guards the get below; a selected index past the end of the activity's list skips its
            // cleanup.
            if (warnings.size() > positionSelect) {
                AppInfo appInfo = warnings.get(positionSelect);
                Iterator<AppInfo> itr = warnings.iterator();
                while (itr.hasNext()) {
                    AppInfo si = itr.next();
                    // Compares by reference, so only this exact AppInfo object is removed, not
                    // other entries that look equal.
                    if (appInfo == si)
                        itr.remove();
                }
            }
        }

        apps.remove(positionSelect);
        tvAppNum.setText(String.valueOf(apps.size()));
        if (null != antivirus) {
            antivirus.updateData();
        }
        // Notifying a single removal after the list shrinks lets the RecyclerView drop just that
        // row.
        adapter.notifyItemRemoved(positionSelect);
    }

    public interface OnButtonClickListener {
        void onSkipAllClickListener();
    }
}
