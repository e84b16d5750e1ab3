/*
 * Shows the notifications held by NotificationServiceListener and lets the user swipe single
 * entries away, open one through its PendingIntent, or clear them all and go to a result screen.
 * The local linkedList backs the adapter. It is filled once from the service in initData and
 * replaced whenever an ObserverActionAddListNotification arrives through ObserverUtils. Swipe and
 * clear-all change the local list first and then, when a service instance exists, apply the same
 * removal there. The swipe passes only an index, so both lists must keep the same order.
 */
package com.midelin.app.booster.screen;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.activity.BaseActivity;
import com.midelin.app.booster.activity.NotificationSettingActivity;
import com.midelin.app.booster.adapter.NotificationCleanAdapter;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.midelin.app.booster.model.NotificationInfo;
import com.midelin.app.booster.model.ResultInfo;
import com.midelin.app.booster.observer.ObserverActionAddListNotification;
import com.midelin.app.booster.observer.ObserverInterface;
import com.midelin.app.booster.service.NotificationServiceListener;
import com.midelin.app.booster.utils.NotificationUtils;
import com.midelin.app.booster.utils.ObserverUtils;
import com.midelin.app.booster.utils.PreferenceUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class NotificationClean extends BaseActivity implements ObserverInterface {

    private ImageView toolbarOption;
    private RecyclerView recyclerView;
    private TextView tvClean;
    private View layoutNoData;
    /**
     * The adapter holds this same instance, so all changes are made in place and followed by an
     * adapter notify.
     */
    private final LinkedList<NotificationInfo> linkedList = new LinkedList<>();
    private NotificationCleanAdapter adapter;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, NotificationClean.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_clean;
    }

    @Override
    protected String getClassName() {
        return NotificationClean.class.getName();
    }

    @Override
    protected void initViews(Bundle bundle) {
        toolbarOption = findViewById(R.id.iv_toolbar_option);
        toolbarOption.setVisibility(View.VISIBLE);
        recyclerView = findViewById(R.id.recycler_view);
        tvClean = findViewById(R.id.tv_clean);
        layoutNoData = findViewById(R.id.layout_no_data);
    }

    @Override
    protected void initData() {
        setToolbarTitle(R.string.notification_clean);
        toolbarOption.setImageResource(R.drawable.ic_settings);
        ObserverUtils.getInstance().registerObserver(this);

        adapter = new NotificationCleanAdapter(linkedList);
        recyclerView.setAdapter(adapter);

        // Drag flags are 0, so only left and right swipes are handled here.
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The position is read once, before the local removal, so the adapter and the
                // service list both get the same index.
                int position = viewHolder.getAdapterPosition();
                removeItemLst(position);
                adapter.notifyItemRemoved(position);
                if (NotificationServiceListener.getInstance() != null) {
                    NotificationServiceListener.getInstance().removeItemLst(position);
                }
                // Shows the no-data view once the last entry is swiped away.
                if (linkedList.size() == 0) {
                    layoutNoData.setVisibility(View.VISIBLE);
                }
            }
        });
        helper.attachToRecyclerView(recyclerView);

        // Without a service instance the list stays empty and the no-data view keeps the
        // visibility the layout gives it.
        if (NotificationServiceListener.getInstance() != null) {
            linkedList.addAll(NotificationServiceListener.getInstance().getNotificationInfoList());
            adapter.notifyDataSetChanged();

            if (linkedList.size() == 0) {
                layoutNoData.setVisibility(View.VISIBLE);
            }

            // After 500 ms, and only if the preference time check passes, the list is handed to
            // postNotificationSpam. It is the live list, so entries swiped away during the delay
            // are already gone from it.
            new Handler().postDelayed(() -> {
                if (PreferenceUtils.getInstance().checkNotificationCleanTime()) {
                    NotificationUtils.getInstance().postNotificationSpam(linkedList);
                }
            }, 500);
        }
    }

    @Override
    protected void initListener() {
        toolbarOption.setOnClickListener(v -> {
            NotificationSettingActivity.startActivity(this, false);
        });

        // A tap fires the entry's PendingIntent with a NEW_TASK fill-in intent. Entries without
        // one do nothing, and send failures are only printed.
        adapter.setOnItemClickListener(notificationInfoText -> {
            NotificationInfo notificationInfo = notificationInfoText;
            if (notificationInfo != null) {
                PendingIntent pendingIntent = notificationInfo.getPendingIntent();
                Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (pendingIntent != null) {
                    try {
                        pendingIntent.send(this, 0, intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Clears the local list and the service's list, opens the result screen and finishes. The
        // analytics call after finish still runs, because finish does not end this method.
        tvClean.setOnClickListener(v -> {
            linkedList.clear();
            adapter.notifyDataSetChanged();
            layoutNoData.setVisibility(View.VISIBLE);
            if (NotificationServiceListener.getInstance() != null) {
                NotificationServiceListener.getInstance().removeAllItem();
            }
            showResultActivity(new ResultInfo(10007));
            finish();

            FirebaseManager.getInstance().notificationClean();
        });
    }

    /**
     * Does nothing when position is at or past the end. Otherwise it removes every element that is
     * the same object as the one at position, compared by reference, so equal but distinct entries
     * stay.
     */
    private void removeItemLst(int position) {
        if (linkedList.size() > position) {
            NotificationInfo removed = linkedList.get(position);
            Iterator<NotificationInfo> iter = linkedList.iterator();
            while (iter.hasNext()) {
                NotificationInfo o = iter.next();
                if (removed == o) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Replaces the whole list with the observed one. The no-data view is hidden when going from
     * empty to not empty, and shown for an empty list.
     */
    @Override
    public void notifyAction(Object object) {
        if (object instanceof ObserverActionAddListNotification) {
            List<NotificationInfo> lst = ((ObserverActionAddListNotification) object).list;
            // When both the old and the new list are non-empty, the no-data view is left as it is.
            if (linkedList.size() == 0 && lst.size() > 0) {
                layoutNoData.setVisibility(View.GONE);
            } else if (lst.size() == 0) {
                layoutNoData.setVisibility(View.VISIBLE);
            }
            linkedList.clear();
            linkedList.addAll(lst);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData, so no further list updates reach this screen after
        // it is destroyed.
        ObserverUtils.getInstance().removeObserver(this);
    }
}
