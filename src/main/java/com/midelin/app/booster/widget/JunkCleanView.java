/*
 * Shows a junk-cleaning animation while a background task works through a list of items.
 * startAnimationClean fades the view in and starts the Lottie animation. It then runs
 * TaskJunkClean on the AsyncTask thread pool. For each item the task reports, the center icon is
 * swapped by item type. When the task finishes, completion is passed on to the caller's listener.
 */
package com.midelin.app.booster.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.midelin.app.booster.R;
import com.midelin.app.booster.listener.AnimationListener;
import com.midelin.app.booster.model.ChildItem;
import com.midelin.app.booster.task.TaskJunkClean;
import com.midelin.app.booster.widget.animate.Techniques;
import com.midelin.app.booster.widget.animate.YoYo;

import java.util.LinkedList;

public class JunkCleanView extends RelativeLayout {

    private final Context context;
    private LottieAnimationView lavCleanJunk;
    private ImageView ivIcon;

    public JunkCleanView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public JunkCleanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // The layout is inflated with this view as root, so its children attach directly to this
        // RelativeLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.animation_junk_clean, this);
        lavCleanJunk = findViewById(R.id.lav_clean_junk);
        ivIcon = findViewById(R.id.iv_icon);
    }

    /**
     * animationListener must be non-null, because onCompleted calls it without a check.
     */
    public void startAnimationClean(LinkedList<ChildItem> listChildItem, AnimationListener animationListener) {
        setVisibility(VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(500).playOn(this);
        lavCleanJunk.playAnimation();
        TaskJunkClean taskJunkClean = new TaskJunkClean(context, listChildItem, new TaskJunkClean.OnTaskJunkCleanListener() {
            @Override
            public void onProgress(ChildItem childItem) {
                // Types 0, 2, 3 and 4 map to fixed drawables, while type 1 shows the item's own
                // application icon. Any other type leaves the previous icon in place.
                if (childItem.getType() == 0) {
                    ivIcon.setImageResource(R.drawable.ic_junk_apk);
                } else if (childItem.getType() == 2) {
                    ivIcon.setImageResource(R.drawable.ic_junk_log);
                } else if (childItem.getType() == 3) {
                    ivIcon.setImageResource(R.drawable.ic_junk_download);
                } else if (childItem.getType() == 4) {
                    ivIcon.setImageResource(R.drawable.ic_junk_residual);
                } else if (childItem.getType() == 1) {
                    ivIcon.setImageDrawable(childItem.getApplicationIcon());
                }
            }

            @Override
            public void onCompleted() {
                animationListener.onCompleted();
            }
        });
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        taskJunkClean.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
