/*
 * Each AppInfo in the shared list becomes a row of icon, name, package name and switch. A tap on
 * the row or on the switch goes through one handler per holder to the registered listener. The
 * switch is then redrawn from the model, and this adapter itself never writes the model.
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
import com.midelin.app.booster.utils.SystemUtils;

import java.util.LinkedList;

/**
 * Installed apps with a switch each; a checked app has its notifications cleaned. The listener
 * flips the app's checked state and saves the list, so this adapter only reports the tap.
 */
public class NotificationAppAdapter extends RecyclerView.Adapter<NotificationAppAdapter.ViewHolder> {
    private final Context context;
    /**
     * The activity's own list, kept by reference: the activity refills it and then notifies.
     */
    private final LinkedList<AppInfo> apps;
    /**
     * Null until setOnSwitchCompatClickListener is called; a tap before then changes nothing in
     * the model, and the switch is put back to the model's state.
     */
    private OnSwitchCompatClickListener onSwitchCompatClickListener;

    public NotificationAppAdapter(Context context, LinkedList<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    /**
     * May be called at any time, because the click handler reads this field when the tap happens,
     * not when the holder is created.
     */
    public void setOnSwitchCompatClickListener(OnSwitchCompatClickListener onSwitchCompatClickListener) {
        this.onSwitchCompatClickListener = onSwitchCompatClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notification_app, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Built once per holder rather than on every bind, so it looks up the holder's current
        // position at tap time instead of keeping a position that may have moved.
        View.OnClickListener click = v -> {
            int position = holder.getAdapterPosition();
            // NO_POSITION is -1, returned while the item is being removed or a
            // notifyDataSetChanged has not been laid out yet; indexing the list with it would
            // throw.
            if (position == RecyclerView.NO_POSITION)
                return;
            AppInfo appInfo = apps.get(position);
            if (onSwitchCompatClickListener != null) {
                onSwitchCompatClickListener.onSwitchCompatClick(appInfo);
            }
            // The switch shows what the listener left, whichever of row or switch was tapped.
            holder.scApp.setChecked(appInfo.isChecked());
        };
        view.setOnClickListener(click);
        holder.scApp.setOnClickListener(click);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppInfo appInfo = apps.get(position);
        holder.ivIcon.setImageDrawable(SystemUtils.loadDrawableIcon(context, appInfo.getPackageName()));
        holder.tvAppName.setText(appInfo.getAppName());
        holder.tvPackageName.setText(appInfo.getPackageName());
        // Recycled holders keep the previous row's switch state, so the model's state is set on
        // every bind.
        holder.scApp.setChecked(appInfo.isChecked());
    }

    @Override
    public int getItemCount() {
        // Read from the shared list on each call, so the count follows the activity's refill once
        // it notifies.
        return apps.size();
    }

    public interface OnSwitchCompatClickListener {
        void onSwitchCompatClick(AppInfo appInfo);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivIcon;
        final TextView tvAppName;
        final TextView tvPackageName;
        final SwitchCompat scApp;

        ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvAppName = itemView.findViewById(R.id.tv_app_name);
            tvPackageName = itemView.findViewById(R.id.tv_package_name);
            scApp = itemView.findViewById(R.id.sc_app);
        }
    }
}
