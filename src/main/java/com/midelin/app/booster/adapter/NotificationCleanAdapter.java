/*
 * Each NotificationInfo in the shared list becomes a row, and the app icon and, when needed, the
 * app label are looked up through the package manager at bind time. How long ago a notification
 * came is worded by NotificationUtils. One click handler per holder resolves the row's current
 * position and passes that item to the listener set through setOnItemClickListener.
 */
package com.midelin.app.booster.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.model.NotificationInfo;
import com.midelin.app.booster.utils.NotificationUtils;
import com.midelin.app.booster.utils.SystemUtils;

import java.util.LinkedList;

/**
 * Captured notifications: app icon, title, text, how long ago, and a message count when one row
 * stands for several. A tap hands the notification to the listener; swipes are the screen's.
 */
public class NotificationCleanAdapter extends RecyclerView.Adapter<NotificationCleanAdapter.ViewHolder> {
    /**
     * The screen's own list, kept by reference: the screen changes it and then notifies.
     */
    private final LinkedList<NotificationInfo> notificationInfoList;
    /**
     * Optional; while it is null, row taps are ignored.
     */
    private OnItemClickListener onItemClickListener;

    public NotificationCleanAdapter(LinkedList<NotificationInfo> notificationInfoList) {
        this.notificationInfoList = notificationInfoList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // No context is given, so the parent's is used.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_clean, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Created once per holder, so the position is read at tap time and stays right after rows
        // are removed or moved.
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            // A tap on a row that is leaving the list, or before any listener is set, is dropped
            // rather than indexing the list with -1.
            if (position != RecyclerView.NO_POSITION && onItemClickListener != null) {
                onItemClickListener.onItemClick(notificationInfoList.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The adapter holds no context of its own, so the row view's context serves the icon,
        // label and time lookups.
        Context context = holder.itemView.getContext();
        NotificationInfo info = notificationInfoList.get(position);
        holder.ivIcon.setImageDrawable(SystemUtils.loadDrawableIcon(context, info.getPackageName()));

        // A notification without a title shows its app's name instead.
        String title = info.getTitle();
        if (TextUtils.isEmpty(title)) {
            // When no ApplicationInfo comes back for the package, the package name itself is shown
            // as the title.
            ApplicationInfo applicationInfo = SystemUtils.loadApplicationInfo(context, info.getPackageName());
            title = applicationInfo != null
                    ? applicationInfo.loadLabel(context.getPackageManager()).toString()
                    : info.getPackageName();
        }
        holder.tvTitle.setText(title);

        // Empty or null text hides the line; the text is still set so a recycled row does not keep
        // the previous notification's content.
        holder.tvContent.setVisibility(TextUtils.isEmpty(info.getText()) ? View.GONE : View.VISIBLE);
        holder.tvContent.setText(info.getText());
        // The age is computed against the current time only when the row binds, so it changes on
        // screen only after a rebind.
        holder.tvTime.setText(NotificationUtils.getInstance().getDistanceTime(context, info.getTime()));

        // The count shows only from 2 upward: for example 3 shows "3", while 1 or 0 hides the
        // view. The text is set on every bind either way.
        holder.tvCount.setVisibility(info.getMsgCount() > 1 ? View.VISIBLE : View.GONE);
        holder.tvCount.setText(String.valueOf(info.getMsgCount()));
    }

    @Override
    public int getItemCount() {
        // Read from the shared list on each call, so removals by the screen are counted once it
        // notifies.
        return notificationInfoList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(NotificationInfo notificationInfo);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivIcon;
        final TextView tvTitle;
        final TextView tvContent;
        final TextView tvTime;
        final TextView tvCount;

        ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvCount = itemView.findViewById(R.id.tv_count);
        }
    }
}
