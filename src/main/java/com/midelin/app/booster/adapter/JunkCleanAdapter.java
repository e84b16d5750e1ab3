package com.midelin.app.booster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.model.ChildItem;
import com.midelin.app.booster.model.GroupItem;
import com.midelin.app.booster.utils.FileUtils;

import java.util.List;

/**
 * The junk found, one expandable group per kind with its files or app caches as children. Every
 * tap goes to the listener, which expands groups and changes the checked states; the check boxes
 * always show the model, so a group's box follows what the screen made of its children.
 */
public class JunkCleanAdapter extends BaseExpandableListAdapter {
    private final Context context;
    /**
     * The screen's own list, kept by reference: the screen adds groups as scans finish.
     */
    private final List<GroupItem> groupItems;
    private final OnGroupClickListener onGroupClickListener;

    public JunkCleanAdapter(Context context, List<GroupItem> groupItems, OnGroupClickListener onGroupClickListener) {
        this.context = context;
        this.groupItems = groupItems;
        this.onGroupClickListener = onGroupClickListener;
    }

    @Override
    public int getGroupCount() {
        return groupItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupItems.get(groupPosition).getItems().size();
    }

    @Override
    public GroupItem getGroup(int groupPosition) {
        return groupItems.get(groupPosition);
    }

    @Override
    public ChildItem getChild(int groupPosition, int childPosition) {
        return groupItems.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_junk_clean_group, parent, false);
        }
        GroupItem groupItem = getGroup(groupPosition);
        ImageView ivArrow = convertView.findViewById(R.id.iv_arrow);
        TextView tvTitle = convertView.findViewById(R.id.tv_title);
        TextView tvSize = convertView.findViewById(R.id.tv_size);
        CheckBox cbSelect = convertView.findViewById(R.id.cb_select);

        ivArrow.setRotation(isExpanded ? 180f : 0f);
        tvTitle.setText(groupItem.getTitle());
        tvSize.setText(FileUtils.formatSize(groupItem.getTotal()));
        cbSelect.setChecked(groupItem.isCheck());

        // The row takes the click itself, so the list does not toggle the group a second time:
        // the screen expands or collapses it.
        convertView.setOnClickListener(v -> {
            if (onGroupClickListener != null) {
                onGroupClickListener.onGroupClick(groupPosition);
            }
        });
        cbSelect.setOnClickListener(v -> {
            if (onGroupClickListener != null) {
                onGroupClickListener.onSelectItemHeader(groupPosition, !groupItem.isCheck());
            }
            // Downloads and residual files wait for a confirm dialog, so the box keeps the model's
            // state until the screen changes it.
            cbSelect.setChecked(groupItem.isCheck());
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_junk_clean_child, parent, false);
        }
        ChildItem childItem = getChild(groupPosition, childPosition);
        ImageView ivIcon = convertView.findViewById(R.id.iv_icon);
        TextView tvName = convertView.findViewById(R.id.tv_name);
        TextView tvPath = convertView.findViewById(R.id.tv_path);
        TextView tvSize = convertView.findViewById(R.id.tv_size);
        CheckBox cbSelect = convertView.findViewById(R.id.cb_select);

        ivIcon.setImageDrawable(childItem.getApplicationIcon());
        tvName.setText(childItem.getApplicationName());
        // Child type 1 is an app cache (the group type for it is 0), which has no path; it shows
        // its package instead.
        tvPath.setText(childItem.getType() == 1 ? childItem.getPackageName() : childItem.getPath());
        tvSize.setText(FileUtils.formatSize(childItem.getCacheSize()));
        cbSelect.setChecked(childItem.isCheck());

        View.OnClickListener toggle = v -> {
            if (onGroupClickListener != null) {
                onGroupClickListener.onSelectItem(groupPosition, childPosition, !childItem.isCheck());
            }
            cbSelect.setChecked(childItem.isCheck());
        };
        convertView.setOnClickListener(toggle);
        cbSelect.setOnClickListener(toggle);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public interface OnGroupClickListener {
        void onGroupClick(int position);

        /**
         * isAllChecked is the group's new state.
         */
        void onSelectItemHeader(int position, boolean isAllChecked);

        /**
         * isAllChecked is the child's new state.
         */
        void onSelectItem(int groupPosition, int childPosition, boolean isAllChecked);
    }
}
