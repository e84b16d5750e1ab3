/*
 * Lists installed apps with icon, name, size and install date. A row tap opens DialogAppInfo for
 * that app; its uninstall goes through uninstall(), and its trust adds the package to the virus
 * whitelist. The uninstall button on user-app rows goes straight to uninstall().
 */
package com.midelin.app.booster.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.dialog.DialogAppInfo;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.midelin.app.booster.model.AppInfo;
import com.midelin.app.booster.utils.FileUtils;
import com.midelin.app.booster.utils.PreferenceUtils;
import com.midelin.app.booster.utils.SystemUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Installed apps with their size and install date. A tap opens the app's info dialog, whose
 * uninstall sends the system request; user apps also get an uninstall button. The screen reloads
 * when a package is removed.
 */
public class AppManagerAdapter extends RecyclerView.Adapter<AppManagerAdapter.ViewHolder> {
    private final Context context;
    /**
     * Starts empty so counts are 0 before setAppInfo; a null passed later is also counted as 0.
     */
    private List<AppInfo> appInfoList = new LinkedList<>();

    public AppManagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list by reference and redraws, so callers need not notify.
     */
    public void setAppInfo(List<AppInfo> appInfoList) {
        this.appInfoList = appInfoList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_manager, parent, false);
        ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            // Both hosts (the list fragment and the search dialog) hand over the AppManager screen.
            new DialogAppInfo(appInfoList.get(position), new DialogAppInfo.OnButtonClickListener() {
                @Override
                public void onUninstallClick(String packageName) {
                    uninstall(packageName);
                }

                @Override
                public void onTrustClick(String packageName) {
                    // The same whitelist AppInstallActivity reads, so later install checks of this
                    // package show it as safe.
                    PreferenceUtils.getInstance().addPackageToVirusWhiteList(packageName);
                }
            }).show(((FragmentActivity) context).getSupportFragmentManager(), DialogAppInfo.class.getSimpleName());
            FirebaseManager.getInstance().appManager("AppDetail");
        });
        // This button is visible only on user-app rows, as set in onBindViewHolder.
        holder.tvUninstall.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            uninstall(appInfoList.get(position).getPackageName());
        });
        return holder;
    }

    /**
     * The system's uninstall request; the screen reloads when the package is gone.
     */
    private void uninstall(String packageName) {
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + packageName));
        // NEW_TASK lets the request start from a context that is not an activity; the call returns
        // at once and the result is not awaited here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        FirebaseManager.getInstance().appManager("Uninstall");
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppInfo appInfo = appInfoList.get(position);
        String packageName = appInfo.getPackageName();
        holder.ivIcon.setImageDrawable(SystemUtils.loadDrawableIcon(context, packageName));
        holder.tvAppName.setText(appInfo.getAppName());

        // Example: with the size label S and the size text N the row reads "S : N", then three
        // spaces and the formatted install date.
        String info = context.getString(R.string.size) + " : " + FileUtils.getApkSize(context, packageName);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            info += "   " + SystemUtils.longToDate(packageInfo.firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        holder.tvInfo.setText(info);

        // System apps cannot be uninstalled, so only user apps get the button.
        holder.tvUninstall.setVisibility(appInfo.isUserApp() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // Guards against a null list passed to setAppInfo.
        return appInfoList == null ? 0 : appInfoList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivIcon;
        final TextView tvAppName;
        final TextView tvInfo;
        final TextView tvUninstall;

        ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvAppName = itemView.findViewById(R.id.tv_app_name);
            tvInfo = itemView.findViewById(R.id.tv_info);
            tvUninstall = itemView.findViewById(R.id.tv_uninstall);
        }
    }
}
