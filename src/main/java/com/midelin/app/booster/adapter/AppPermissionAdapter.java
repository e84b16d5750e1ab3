package com.midelin.app.booster.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.constant.Constant;

import java.util.LinkedList;

/**
 * The dangerous permission groups one app asks for, one label per row, in the app info dialog.
 */
public class AppPermissionAdapter extends RecyclerView.Adapter<AppPermissionAdapter.ViewHolder> {
    private final LinkedList<Constant.PERMISSION_DANGEROUS> permissions;

    public AppPermissionAdapter(LinkedList<Constant.PERMISSION_DANGEROUS> permissions) {
        this.permissions = permissions;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // No context is given, so the parent's is used.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_permission, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvPermission.setText(permissions.get(position).getTitleId());
    }

    @Override
    public int getItemCount() {
        // AppInfo may be given a null list through its setter.
        return permissions == null ? 0 : permissions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvPermission;

        ViewHolder(View itemView) {
            super(itemView);
            tvPermission = itemView.findViewById(R.id.tv_permission);
        }
    }
}
