package com.midelin.app.booster.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.model.AppInfo;
import com.midelin.app.booster.utils.SystemUtils;

import java.util.LinkedList;

/**
 * Checkable list of the apps Phone Boost found, each with its foreground time. A tap on a row or
 * its check box flips the app's checked state; the screen kills the checked apps.
 */
public class PhoneBoostAdapter extends RecyclerView.Adapter<PhoneBoostAdapter.ViewHolder> {
    private final Context context;
    /**
     * The screen's own list, kept by reference: the screen refills it and then notifies.
     */
    private final LinkedList<AppInfo> apps;

    public PhoneBoostAdapter(Context context, LinkedList<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_phone_boost, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The row and the check box do the same thing, so a tap anywhere on the row toggles.
        View.OnClickListener toggle = v -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            AppInfo appInfo = apps.get(position);
            appInfo.setChecked(!appInfo.isChecked());
            holder.cbSelect.setChecked(appInfo.isChecked());
        };
        view.setOnClickListener(toggle);
        holder.cbSelect.setOnClickListener(toggle);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppInfo appInfo = apps.get(position);
        holder.ivIcon.setImageDrawable(SystemUtils.loadDrawableIcon(context, appInfo.getPackageName()));
        holder.tvAppName.setText(appInfo.getAppName());
        // The list is sorted by foreground time; formatTime gives "" for no recorded time.
        String time = SystemUtils.formatTime(appInfo.getTotalTimeInForeground());
        holder.tvInfo.setVisibility(TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);
        holder.tvInfo.setText(time);
        holder.cbSelect.setChecked(appInfo.isChecked());
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivIcon;
        final TextView tvAppName;
        final TextView tvInfo;
        final CheckBox cbSelect;

        ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvAppName = itemView.findViewById(R.id.tv_app_name);
            tvInfo = itemView.findViewById(R.id.tv_info);
            cbSelect = itemView.findViewById(R.id.cb_select);
        }
    }
}
