/*
 * Scans installed apps on a background task while a scan view animates, then shows how many apps
 * were flagged. initData starts the animation and TaskScanVirus. Progress callbacks feed the scan
 * view, and the result callback copies the flagged apps into warningList before updateData shows
 * the count. An empty result, opening and closing the warning fragment, or either skip button ends
 * in disposed, which opens the result screen with code 10001 and finishes this one. Back presses
 * are ignored while animationRunning is true, which lasts from scan start until results arrive.
 */
package com.midelin.app.booster.screen;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.activity.BaseActivity;
import com.midelin.app.booster.activity.WhiteListActivity;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.midelin.app.booster.fragment.AppWarningFragment;
import com.midelin.app.booster.model.AppInfo;
import com.midelin.app.booster.model.ResultInfo;
import com.midelin.app.booster.task.TaskScanVirus;
import com.midelin.app.booster.widget.VirusScanView;
import com.midelin.app.booster.widget.animate.Techniques;
import com.midelin.app.booster.widget.animate.YoYo;

import java.util.LinkedList;

public class AntiVirus extends BaseActivity {
    private ImageView toolbarOption;
    private View layoutWarning;
    private View layoutWarningList;
    private TextView tvWarning;
    private TextView tvTotalIssues;
    private VirusScanView virusScanView;
    private View gradientView;
    /**
     * Set when the scan animation starts and cleared in OnResult; onBackPressed reads it so the
     * screen cannot be left mid-scan.
     */
    private boolean animationRunning = false;

    /**
     * Final, so getWarningList always returns this same instance; results are copied into it
     * rather than assigned, and callers holding the reference see the new contents.
     */
    private final LinkedList<AppInfo> warningList = new LinkedList<>();

    public LinkedList<AppInfo> getWarningList() {
        return warningList;
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, AntiVirus.class));
    }

    @Override
    protected String getClassName() {
        return AntiVirus.class.getName();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        toolbarOption = findViewById(R.id.iv_toolbar_option);
        gradientView = findViewById(R.id.gradient_anti_virus);
        virusScanView = findViewById(R.id.virus_scan_view);
        tvWarning = findViewById(R.id.tv_number_warning);
        tvTotalIssues = findViewById(R.id.tv_total_issues);
        layoutWarningList = findViewById(R.id.layout_warning_list);
        layoutWarning = findViewById(R.id.layout_warning);
    }

    @Override
    protected void initData() {
        setToolbarTitle(R.string.antivirus);
        virusScanView.startAnimationScan();
        animationRunning = true;
        // Runs on THREAD_POOL_EXECUTOR, so the scan does not wait behind other AsyncTasks queued
        // on the default serial executor.
        new TaskScanVirus(this, 100, new TaskScanVirus.OnTaskListListener() {
            @Override
            public void OnResult(LinkedList<AppInfo> warningList) {
                YoYo.with(Techniques.FadeOut).duration(1000).playOn(virusScanView);
                // Clear-then-addAll refills the shared list in place, because the field is final
                // and cannot be reassigned.
                AntiVirus.this.warningList.clear();
                AntiVirus.this.warningList.addAll(warningList);
                // Called before the list layout is shown, because with zero warnings updateData
                // calls disposed and the activity finishes instead.
                updateData();

                layoutWarningList.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_toolbar_title).setVisibility(View.INVISIBLE);
                virusScanView.stopAnimationScan();
                animationRunning = false;
                toolbarOption.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(String curPackage, String sum, String progress) {
                virusScanView.setContent(curPackage);
                // Progress arrives as a string and is parsed here, so a non-numeric value throws
                // NumberFormatException on this callback.
                virusScanView.setProgress(Integer.parseInt(progress));
                // The null and empty checks guard the parse; any nonzero count, for example "3",
                // switches the view to its warning state, while "0" leaves it unchanged.
                if (sum != null && !sum.isEmpty() && Integer.parseInt(sum) != 0) {
                    virusScanView.showWarning();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void initListener() {
        toolbarOption.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(this, toolbarOption);
            popup.getMenuInflater().inflate(R.menu.menu_virus_scan, popup.getMenu());
            popup.setOnMenuItemClickListener(menuItem -> {
                WhiteListActivity.startActivity(this);
                return true;
            });
            popup.show();
        });
        // Both the warning row and the check button open AppWarningFragment with disposed as its
        // callback, so finishing in the fragment also closes this screen; only the button logs an
        // analytics event.
        layoutWarning.setOnClickListener(v -> addFragmentWithTag(new AppWarningFragment(() -> disposed()), AppWarningFragment.class.getName()));
        findViewById(R.id.tv_check_warning).setOnClickListener(v -> {
            addFragmentWithTag(new AppWarningFragment(() -> disposed()), AppWarningFragment.class.getName());
            FirebaseManager.getInstance().antivirus("check warning");
        });
        findViewById(R.id.tv_skip_warning).setOnClickListener(v -> {
            disposed();
            FirebaseManager.getInstance().antivirus("skip warning");
        });
        findViewById(R.id.tv_skip_all).setOnClickListener(v -> {
            disposed();
            FirebaseManager.getInstance().antivirus("skip all");
        });
    }

    public void updateData() {
        // Zero flagged apps means there is nothing to review, so the screen skips straight to the
        // result.
        if (warningList.size() == 0) {
            disposed();
            return;
        }
        layoutWarning.setVisibility(View.VISIBLE);
        tvWarning.setText(String.valueOf(warningList.size()));
        tvTotalIssues.setText(String.valueOf(warningList.size()));
        gradientView.setBackgroundColor(getResources().getColor(R.color.anti_virus_2));
    }

    /**
     * The result screen is opened first and then this activity finishes, so going back from the
     * result does not return to a finished scan.
     */
    private void disposed() {
        showResultActivity(new ResultInfo(10001));
        finish();
    }

    @Override
    public void onBackPressed() {
        // While the scan animation runs the press is swallowed; afterwards it falls through to the
        // default behaviour.
        if (!animationRunning)
            super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_anti_virus;
    }
}
