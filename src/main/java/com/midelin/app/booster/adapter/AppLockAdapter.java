/*
 * Lists apps, each with a switch showing whether it is locked. The caller hands over a list, and
 * the holders toggle the lock in place. Each toggle saves the new state through AppLockManager and
 * mirrors it on the shown item, so a later rebind draws the same state.
 */
package com.midelin.app.booster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.model.AppInfo;
import com.midelin.app.booster.model.AppLockManager;
import com.midelin.app.booster.utils.SystemUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Apps with a lock switch each. A tap locks or unlocks the app through AppLockManager, which saves
 * the lock list; the tabs and the search dialog both use this adapter.
 */
public class AppLockAdapter extends RecyclerView.Adapter<AppLockAdapter.ViewHolder> {
    private final Context context;
    /**
     * Starts empty so counts are 0 before setLockInfo; a null passed later is also counted as 0 by
     * getItemCount.
     */
    private List<AppInfo> appInfoList = new LinkedList<>();

    public AppLockAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list by reference and redraws, so callers need not notify.
     */
    public void setLockInfo(List<AppInfo> appInfoList) {
        this.appInfoList = appInfoList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_lock, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // One listener serves both the row and the switch, so either tap flips the lock once.
        View.OnClickListener toggle = v -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            AppInfo appInfo = appInfoList.get(position);
            // The new state comes from the item's flag, not the switch. Example: flag false gives
            // lock true, so the manager adds the package.
            boolean lock = !appInfo.isInAppLockList();
            AppLockManager.getInstance().updateLockListStatus(appInfo.getPackageName(), lock);
            // The manager sets the flag only on its own copy, which may not be this object.
            appInfo.setInAppLockList(lock);
            // When the switch itself was tapped it has already flipped; setting it to lock gives
            // it the same value, so both tap paths end alike.
            holder.scLock.setChecked(lock);
        };
        view.setOnClickListener(toggle);
        holder.scLock.setOnClickListener(toggle);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppInfo appInfo = appInfoList.get(position);
        holder.ivIcon.setImageDrawable(SystemUtils.loadDrawableIcon(context, appInfo.getPackageName()));
        holder.tvAppName.setText(appInfo.getAppName());
        holder.tvPackageName.setText(appInfo.getPackageName());
        // Binding reads the flag, so recycled rows show the state the toggle stored on the item.
        holder.scLock.setChecked(appInfo.isInAppLockList());
    }

    @Override
    public int getItemCount() {
        // Guards against a null list passed to setLockInfo.
        return appInfoList == null ? 0 : appInfoList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivIcon;
        final TextView tvAppName;
        final TextView tvPackageName;
        final SwitchCompat scLock;

        ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvAppName = itemView.findViewById(R.id.tv_app_name);
            tvPackageName = itemView.findViewById(R.id.tv_package_name);
            scLock = itemView.findViewById(R.id.sc_lock);
        }
    }
}
