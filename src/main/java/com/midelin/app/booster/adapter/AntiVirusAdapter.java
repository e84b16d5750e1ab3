/*
 * Shows the apps the scan flagged, one row each with icon, name, package and dangerous-permission
 * count. The adapter reads the caller's list directly and only reports taps as positions, so the
 * caller owns both removal and what a tap does.
 */
package com.midelin.app.booster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.model.AppInfo;
import com.midelin.app.booster.utils.SystemUtils;

import java.util.LinkedList;

/**
 * The apps the virus scan flagged, each with how many dangerous permissions it asks for. A tap
 * reports the row's position; the fragment then opens the app's info dialog.
 */
public class AntiVirusAdapter extends RecyclerView.Adapter<AntiVirusAdapter.ViewHolder> {
    /**
     * Used for inflating rows, loading icons and looking up the count label.
     */
    private final Context context;
    /**
     * The fragment's own list, kept by reference: the fragment removes items and then notifies.
     */
    private final LinkedList<AppInfo> apps;
    /**
     * May stay null; taps are then ignored.
     */
    private OnItemClickListener itemClickListener;

    public AntiVirusAdapter(Context context, LinkedList<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_anti_virus, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Wired once per holder when it is created, not on every bind.
        view.setOnClickListener(v -> {
            // Read at tap time, since removals above this row shift its position.
            int position = holder.getAdapterPosition();
            // NO_POSITION appears while a removal or full refresh is still pending, so such taps
            // are dropped rather than reporting a stale index.
            if (position != RecyclerView.NO_POSITION && itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppInfo appInfo = apps.get(position);
        holder.ivIcon.setImageDrawable(SystemUtils.loadDrawableIcon(context, appInfo.getPackageName()));
        holder.tvAppName.setText(appInfo.getAppName());
        holder.tvPackageName.setText(appInfo.getPackageName());
        // A null permission list counts as 0. Example: 4 entries give "4 " followed by the label.
        int count = appInfo.getPermissionDangerous() == null ? 0 : appInfo.getPermissionDangerous().size();
        holder.tvInfo.setText(count + " " + context.getString(R.string.antivirus_dangerous_permissions));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Only the position is passed, so the listener must read the item from the same list the
     * adapter shows.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivIcon;
        final TextView tvAppName;
        final TextView tvPackageName;
        final TextView tvInfo;

        ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvAppName = itemView.findViewById(R.id.tv_app_name);
            tvPackageName = itemView.findViewById(R.id.tv_package_name);
            tvInfo = itemView.findViewById(R.id.tv_info);
        }
    }
}
