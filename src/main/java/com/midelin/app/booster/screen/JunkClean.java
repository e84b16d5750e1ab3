/*
 * Finds reclaimable storage in five stages (per-app caches, stray APK files, log and text files,
 * the Downloads folder, and large leftover files) and shows each non-empty stage as a selectable
 * group in an expandable list. Each stage is an AsyncTask on the thread pool. Its completion
 * callback runs on the main thread, builds the group, stops that stage's spinner, adds the stage
 * size to totalJunk and starts the next stage. So the stages run strictly one after another, and
 * the last one calls updateAdapter. The adapter shares groupItems, and selection callbacks keep
 * cleanJunk equal to the bytes of checked children. Tapping cleanup passes the checked children to
 * JunkCleanView's animation, then opens a result screen.
 */
package com.midelin.app.booster.screen;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.midelin.app.booster.R;
import com.midelin.app.booster.activity.BaseActivity;
import com.midelin.app.booster.adapter.JunkCleanAdapter;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.midelin.app.booster.model.ChildItem;
import com.midelin.app.booster.model.GroupItem;
import com.midelin.app.booster.model.ResultInfo;
import com.midelin.app.booster.utils.FileUtils;
import com.midelin.app.booster.utils.PreferenceUtils;
import com.midelin.app.booster.utils.SystemUtils;
import com.midelin.app.booster.widget.CircleRotateLoading;
import com.midelin.app.booster.widget.JunkCleanView;
import com.midelin.app.booster.widget.animate.Techniques;
import com.midelin.app.booster.widget.animate.YoYo;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class JunkClean extends BaseActivity {
    /**
     * Shared by reference with the adapter. Groups are appended in scan order, and only when a
     * stage found something, so a list position is not tied to a group type. Use
     * GroupItem.getType() to tell groups apart.
     */
    private final LinkedList<GroupItem> groupItems = new LinkedList<>();
    /**
     * Filled by addPackage on a worker or binder thread during the cache stage. The same list is
     * returned to the callback and becomes the system-cache group's items.
     */
    private final LinkedList<ChildItem> cacheFiles = new LinkedList<>();
    /**
     * Filled by TaskScanApkFiles; the task returns this field itself, so the callback receives the
     * same list.
     */
    private final LinkedList<File> apkFiles = new LinkedList<>();
    private final LinkedList<File> logFiles = new LinkedList<>();
    private final LinkedList<File> downloadFiles = new LinkedList<>();
    private final LinkedList<File> residualFiles = new LinkedList<>();
    private LottieAnimationView lavScan;
    private CircleRotateLoading circleLoadingUselessApk;
    private CircleRotateLoading circleLoadingSystemCache;
    private CircleRotateLoading circleLoadingDownloadFiles;
    private CircleRotateLoading circleLoadingLogFiles;
    private CircleRotateLoading circleLoadingResidualFiles;
    private TextView tvTotalCache;
    private TextView tvUnit;
    private TextView tvPackageName;
    private TextView tvJunkFound;
    private View layoutLoading;
    private ExpandableListView expandableListView;
    private TextView tvCleanup;
    private JunkCleanView junkCleanView;
    /**
     * Sum of every stage's size, checked or not. It is the denominator of the ratio computed when
     * cleanup starts.
     */
    private long totalJunk;
    /**
     * Bytes of currently checked children. updateSizeTotal rebuilds it from scratch, so the
     * incremental += and -= in the selection methods are overwritten on each refresh.
     */
    private long cleanJunk;
    private JunkCleanAdapter junkCleanAdapter;
    /**
     * Stays false until updateAdapter runs, so back presses are ignored while the scan chain is
     * still running.
     */
    private Boolean flagExit = false;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, JunkClean.class);
        context.startActivity(intent);
    }

    @Override
    protected String getClassName() {
        return JunkClean.class.getName();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        lavScan = findViewById(R.id.lav_scan);
        tvTotalCache = findViewById(R.id.tv_total_cache);
        tvUnit = findViewById(R.id.tv_unit);
        tvPackageName = findViewById(R.id.tv_package_name);
        tvJunkFound = findViewById(R.id.tv_junk_found);
        circleLoadingUselessApk = findViewById(R.id.circle_loading_useless_apk);
        circleLoadingSystemCache = findViewById(R.id.circle_loading_system_cache);
        circleLoadingDownloadFiles = findViewById(R.id.circle_loading_download_files);
        circleLoadingLogFiles = findViewById(R.id.circle_loading_log_files);
        circleLoadingResidualFiles = findViewById(R.id.circle_loading_residual_files);
        layoutLoading = findViewById(R.id.layout_loading);
        expandableListView = findViewById(R.id.expandable_list_view);
        tvCleanup = findViewById(R.id.tv_cleanup);
        junkCleanView = findViewById(R.id.junk_clean_view);
    }

    @Override
    protected void initData() {
        setToolbarTitle(R.string.junk_clean);
        // Group taps toggle expansion by hand. Header and child checkbox events go to
        // changeCleanFileHeader and changeCleanFileItem, which update the check flags, refresh the
        // list and recompute the headline size.
        junkCleanAdapter = new JunkCleanAdapter(this, groupItems, new JunkCleanAdapter.OnGroupClickListener() {
            @Override
            public void onGroupClick(int position) {
                if (expandableListView.isGroupExpanded(position)) {
                    expandableListView.collapseGroup(position);
                } else {
                    expandableListView.expandGroup(position);
                }
            }

            @Override
            public void onSelectItemHeader(int position, boolean isAllChecked) {
                changeCleanFileHeader(position, isAllChecked);
            }

            @Override
            public void onSelectItem(int groupPosition, int childPosition, boolean isAllChecked) {
                changeCleanFileItem(groupPosition, childPosition, isAllChecked);
            }
        });
        expandableListView.setAdapter(junkCleanAdapter);

        // On a fresh instance the list starts empty, so the headline shows zero, the loading
        // layout and all five spinners appear, and the scan chain begins. A non-empty list only
        // needs a redraw.
        if (groupItems.size() == 0) {
            FileUtils.formatSize(0, tvTotalCache, tvUnit);
            layoutLoading.setVisibility(View.VISIBLE);
            startCircleLoading();
            scanCacheFiles();
        } else {
            junkCleanAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void initListener() {
        // Walks every group and collects each checked child, whatever the group's own check flag
        // says.
        tvCleanup.setOnClickListener(v -> {
            LinkedList<ChildItem> cleanFiles = new LinkedList<>();
            Iterator<GroupItem> iterator = groupItems.iterator();
            while (iterator.hasNext()) {
                for (ChildItem childItem : iterator.next().getItems()) {
                    if (childItem.isCheck()) {
                        cleanFiles.add(childItem);
                    }
                }
            }
            if (!cleanFiles.isEmpty()) {
                // Fraction of found junk that is selected, for example 50 MB selected of 200 MB
                // found gives 0.25. It is computed before cleanup starts and passed to the result
                // screen.
                float curSize = cleanJunk * 1.0f / (totalJunk * 1.0f);
                cleanUp(cleanFiles, curSize);
                FirebaseManager.getInstance().junkClean();
            } else {
                Toast.makeText(this, getString(R.string.select_file_to_clean), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Called when a group header checkbox changes. Unchecking always clears the whole group.
     * Checking a group of any type other than 0, 1 or 2 first asks through a dialog.
     */
    private void changeCleanFileHeader(int position, boolean isAllChecked) {
        GroupItem groupItem = groupItems.get(position);
        if (isAllChecked) {
            // System cache, useless apk and log groups are selected without confirmation
            if (groupItem.getType() == 0 ||
                    groupItem.getType() == 1 ||
                    groupItem.getType() == 2
            ) {
                selectHeader(groupItem);
            } else {
                // In this dialog the positive button checks the whole group. The negative button
                // only clears the header flag, leaves the children as they were and does not
                // refresh the adapter.
                new AlertDialog
                        .Builder(this)
                        .setTitle(getString(R.string.junk_waring))
                        .setMessage(getString(R.string.junk_waring_content))
                        .setPositiveButton(getString(R.string.junk_confirm).toUpperCase(), (dialog, id) -> {
                            dialog.dismiss();
                            selectHeader(groupItem);
                        })
                        .setNegativeButton(getString(R.string.junk_check).toUpperCase(), (dialog, id) -> {
                            dialog.dismiss();
                            groupItem.setIsCheck(false);
                        })
                        .create()
                        .show();
            }
        } else {
            unselectHeader(groupItem);
        }
    }

    /**
     * Marks the header and every child checked. The cleanJunk increment is then replaced by
     * updateSizeTotal's full recount, which also updates the headline.
     */
    private void selectHeader(GroupItem groupItem) {
        long totalSelected = groupItem.getTotal();
        cleanJunk += totalSelected;
        groupItem.setIsCheck(true);
        for (ChildItem child : groupItem.getItems()) {
            child.setIsCheck(true);
        }
        junkCleanAdapter.notifyDataSetChanged();
        updateSizeTotal();
    }

    /**
     * Mirror of selectHeader: clears the header and every child, then recounts and redraws.
     */
    private void unselectHeader(GroupItem groupItem) {
        long totalSelected = groupItem.getTotal();
        cleanJunk -= totalSelected;
        groupItem.setIsCheck(false);
        for (ChildItem child : groupItem.getItems()) {
            child.setIsCheck(false);
        }
        junkCleanAdapter.notifyDataSetChanged();
        updateSizeTotal();
    }

    /**
     * Applies one child's new check state. The header is then checked only if every child in the
     * group is checked.
     */
    private void changeCleanFileItem(int groupPosition, int childPosition, boolean isAllChecked) {
        long cacheSize = groupItems.get(groupPosition).getItems().get(childPosition).getCacheSize();
        if (isAllChecked) {
            cleanJunk += cacheSize;
        } else {
            cleanJunk -= cacheSize;
        }
        groupItems.get(groupPosition).getItems().get(childPosition).setIsCheck(isAllChecked);
        // Stops at the first unchecked child. For children checked as [true, false, true], the
        // loop ends at index 1 with false. An empty item list leaves it false.
        boolean isCheckAll = false;
        for (ChildItem child : groupItems.get(groupPosition).getItems()) {
            isCheckAll = child.isCheck();
            if (!isCheckAll) break;
        }
        groupItems.get(groupPosition).setIsCheck(isCheckAll);
        junkCleanAdapter.notifyDataSetChanged();
        updateSizeTotal();
    }

    /**
     * One spinner per stage. Each is stopped by its own stage's completion callback.
     */
    private void startCircleLoading() {
        circleLoadingUselessApk.start();
        circleLoadingSystemCache.start();
        circleLoadingDownloadFiles.start();
        circleLoadingLogFiles.start();
        circleLoadingResidualFiles.start();
    }

    /**
     * First stage of the chain. Its callback also shows the cache total as the headline before any
     * other stage reports.
     */
    private void scanCacheFiles() {
        new TaskScanCacheFiles((size, result) -> {
            FileUtils.formatSize(size, tvTotalCache, tvUnit);
            // A group is added only when the stage found something. With no app over the cache
            // threshold, the first group is the APK group, if any.
            if (result.size() > 0) {
                GroupItem groupCache = new GroupItem();
                groupCache.setTitle(getString(R.string.system_cache));
                groupCache.setTotal(size);
                // Type 0, checked by default along with every child, which addPackage creates
                // checked.
                groupCache.setIsCheck(true);
                groupCache.setType(0);
                groupCache.setItems(result);
                groupItems.add(groupCache);
            }
            circleLoadingSystemCache.stop();
            totalJunk += size;
            scanApkFiles();
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Second stage. Its callback turns each found file into a checked child of group type 1, and
     * then starts the log stage.
     */
    private void scanApkFiles() {
        new TaskScanApkFiles((size, result) -> {
            if (result.size() > 0) {
                GroupItem groupApk = new GroupItem();
                groupApk.setTitle(getString(R.string.useless_apk));
                groupApk.setIsCheck(true);
                groupApk.setType(1);
                List<ChildItem> childApkList = new ArrayList<>();
                for (File file : result) {
                    // Child built from the file's name, twice, with its length as size and its
                    // path. The fifth argument is 0 here, while the group type is 1.
                    childApkList.add(
                            new ChildItem(
                                    file.getName(),
                                    file.getName(),
                                    ContextCompat.getDrawable(this, R.drawable.ic_junk_apk),
                                    file.length(),
                                    0,
                                    file.getPath(),
                                    true
                            )
                    );
                }
                groupApk.setTotal(size);
                groupApk.setItems(childApkList);
                groupItems.add(groupApk);
            }
            circleLoadingUselessApk.stop();
            totalJunk += size;
            scanLogFiles();
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Third stage. Same pattern with group type 2 and checked children, then starts the download
     * stage.
     */
    private void scanLogFiles() {
        new TaskScanLogFiles((size, result) -> {
            if (result.size() > 0) {
                GroupItem groupLog = new GroupItem();
                groupLog.setTitle(getString(R.string.log_files));
                groupLog.setIsCheck(true);
                groupLog.setType(2);
                List<ChildItem> childLogList = new ArrayList<>();
                for (File file : result) {
                    childLogList.add(
                            new ChildItem(
                                    file.getName(),
                                    file.getName(),
                                    ContextCompat.getDrawable(this, R.drawable.ic_junk_log),
                                    file.length(),
                                    2,
                                    file.getPath(),
                                    true
                            )
                    );
                }
                groupLog.setItems(childLogList);
                groupLog.setTotal(size);
                groupItems.add(groupLog);
            }
            circleLoadingLogFiles.stop();
            totalJunk += size;
            scanDownLoadFiles();
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fourth stage. Download entries become type 3 children that start unchecked, so nothing here
     * is cleaned unless the user selects it.
     */
    public void scanDownLoadFiles() {
        new TaskScanDownLoadFiles((size, result) -> {
            if (result.size() > 0) {
                GroupItem groupDownload = new GroupItem();
                groupDownload.setTitle(getString(R.string.downloader_files));
                // Unchecked by default. Checking this header later goes through the confirmation
                // dialog, since its type is 3.
                groupDownload.setIsCheck(false);
                groupDownload.setType(3);
                List<ChildItem> childDownloadList = new ArrayList<>();
                for (File file : result) {
                    childDownloadList.add(
                            new ChildItem(
                                    file.getName(),
                                    file.getName(),
                                    ContextCompat.getDrawable(this, R.drawable.ic_junk_download),
                                    file.length(),
                                    3,
                                    file.getPath(),
                                    false
                            )
                    );
                }
                groupDownload.setTotal(size);
                groupDownload.setItems(childDownloadList);
                groupItems.add(groupDownload);
            }
            circleLoadingDownloadFiles.stop();
            totalJunk += size;
            scanResidualFiles();
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Last stage. Large leftover files become unchecked type 4 children, and the callback ends the
     * chain by calling updateAdapter.
     */
    private void scanResidualFiles() {
        new TaskScanResidualFiles((size, result) -> {
            if (result.size() > 0) {
                GroupItem groupResidual = new GroupItem();
                groupResidual.setTitle(getString(R.string.residual_files));
                groupResidual.setIsCheck(false);
                groupResidual.setType(4);
                List<ChildItem> childResidualList = new ArrayList<>();
                for (File file : result) {
                    childResidualList.add(
                            new ChildItem(
                                    file.getName(),
                                    file.getName(),
                                    ContextCompat.getDrawable(this, R.drawable.ic_junk_residual),
                                    file.length(),
                                    4,
                                    file.getPath(),
                                    false
                            )
                    );
                }
                groupResidual.setItems(childResidualList);
                groupResidual.setTotal(size);
                groupItems.add(groupResidual);
            }
            circleLoadingResidualFiles.stop();
            totalJunk += size;
            updateAdapter();
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs once, after every stage has finished. It either reveals the results or, when no stage
     * found anything, goes straight to the result screen.
     */
    private void updateAdapter() {
        if (groupItems.size() > 0) {
            updateSizeTotal();
            // New groups start collapsed, so toggling each one expands all of them.
            for (int i = 0; i < groupItems.size(); i++) {
                if (expandableListView.isGroupExpanded(i)) {
                    expandableListView.collapseGroup(i);
                } else {
                    expandableListView.expandGroup(i);
                }
            }
            // A non-empty cacheFiles means the system-cache group exists and sits at position 0,
            // so that group is folded back to keep the long app list closed.
            if (cacheFiles.size() > 0) expandableListView.collapseGroup(0);
            YoYo.with(Techniques.FadeInUp).duration(1000).playOn(expandableListView);
            tvCleanup.setVisibility(View.VISIBLE);
            junkCleanAdapter.notifyDataSetChanged();
            layoutLoading.setVisibility(View.GONE);
            lavScan.setVisibility(View.INVISIBLE);
            YoYo.with(Techniques.FadeIn).duration(1000).playOn(tvTotalCache);
            YoYo.with(Techniques.FadeIn).duration(1000).playOn(tvUnit);
            YoYo.with(Techniques.FadeIn).duration(1000).playOn(tvJunkFound);
            YoYo.with(Techniques.FadeOut).duration(1000).playOn(tvPackageName);
        } else {
            // Nothing was found. The result screen opens with the same ResultInfo code the cleanup
            // path uses, but without any sizes.
            showResultActivity(new ResultInfo(10006));
            finish();
        }
        // Set on both branches, so the back button works from here on.
        flagExit = true;
    }

    /**
     * Recomputes the selected bytes from scratch and writes them to the headline. For example,
     * checked children of 300 KB and 200 KB plus an unchecked one of 1 MB give 500 KB.
     */
    private void updateSizeTotal() {
        cleanJunk = 0;
        Iterator<GroupItem> iterator = groupItems.iterator();
        while (iterator.hasNext()) {
            for (ChildItem items : iterator.next().getItems()) {
                if (items.isCheck()) {
                    cleanJunk += items.getCacheSize();
                }
            }
        }
        FileUtils.formatSize(cleanJunk, tvTotalCache, tvUnit);
    }

    /**
     * Records the clean time first. When the animation's completion callback fires, it opens the
     * result screen with the selected bytes and the ratio, then closes this screen.
     */
    private void cleanUp(LinkedList<ChildItem> cleanFiles, float curSize) {
        PreferenceUtils.getInstance().setJunkCleanTime();
        junkCleanView.startAnimationClean(cleanFiles, () -> {
            showResultActivity(new ResultInfo(10006).putExtraLong(cleanJunk).putExtraFloat(curSize));
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed until the scan chain has finished.
        if (flagExit) super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_junk_clean;
    }

    /**
     * Completion callback for the cache stage. It receives the summed cache bytes and the sorted
     * per-app children.
     */
    public interface OnScanCacheFileListener {
        void onScanCompleted(long totalSize, LinkedList<ChildItem> result);
    }

    /**
     * Completion callback shared by the four file stages. It receives the summed file lengths and
     * the matching files.
     */
    public interface OnScanFilesListener {
        void onScanCompleted(long totalSize, LinkedList<File> result);
    }

    /**
     * Collects the cache size of every app that has a launcher activity. It uses
     * StorageStatsManager on API 26 and later, and otherwise the reflective size query, and adds
     * qualifying apps through addPackage.
     */
    private class TaskScanCacheFiles extends AsyncTask<Void, String, LinkedList<ChildItem>> {
        private final OnScanCacheFileListener onScanCacheFileListener;
        private long totalSize;

        public TaskScanCacheFiles(OnScanCacheFileListener onScanCacheFileListener) {
            this.onScanCacheFileListener = onScanCacheFileListener;
        }

        @Override
        protected void onProgressUpdate(String[] this_package) {
            super.onProgressUpdate(this_package);
            if (!TextUtils.isEmpty(this_package[0])) {
                tvPackageName.setText(this_package[0]);
            }
        }

        @Override
        protected LinkedList<ChildItem> doInBackground(Void... voids) {
            getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            Method method = null;
            try {
                // Hidden API, used on older releases where StorageStatsManager is not taken
                method = getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            // Only apps with a MAIN/LAUNCHER activity are measured, so packages without a launcher
            // icon are never listed.
            Intent resolveIntent = new Intent("android.intent.action.MAIN", null);
            resolveIntent.addCategory("android.intent.category.LAUNCHER");
            List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(resolveIntent, 0);

            for (ResolveInfo pkg : pkgAppsList) {
                // StorageStatsManager exists from API 26 (O); older releases take the reflective branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    StorageStatsManager storageStatsManager = (StorageStatsManager) getSystemService(Context.STORAGE_STATS_SERVICE);
                    try {
                        // The app's storage volume and uid identify it to StorageStatsManager. Any
                        // failure for one package is printed and that package is skipped.
                        ApplicationInfo ai = getPackageManager().getApplicationInfo(pkg.activityInfo.packageName, 0);
                        addPackage(storageStatsManager.queryStatsForUid(ai.storageUuid, ai.uid).getCacheBytes(), pkg.activityInfo.packageName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // method stays null if the lookup above failed. The result is then
                        // delivered through the observer callback on a binder thread, so this
                        // thread waits for it before the next package and the return.
                        CountDownLatch done = new CountDownLatch(1);
                        // The stats arrive in the observer. Each completed callback adds the
                        // package through addPackage and releases the latch.
                        method.invoke(getPackageManager(), pkg.activityInfo.packageName, new IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                                long cacheSize = pStats.cacheSize;
                                addPackage(cacheSize, pkg.activityInfo.packageName);
                                done.countDown();
                            }
                        });
                        done.await();
                    } catch (IllegalAccessException | InvocationTargetException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Published after each package, whichever branch measured it.
                publishProgress(pkg.activityInfo.packageName);
                try {
                    // A 20 ms pause per package, so 100 launcher apps make the stage last at least
                    // two seconds.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Returns the activity-level list that addPackage filled, not a copy.
            return cacheFiles;
        }

        @Override
        protected void onPostExecute(LinkedList<ChildItem> list) {
            // Runs on the main thread and orders children largest cache first, for example 5 MB,
            // 20 MB, 1 MB becomes 20 MB, 5 MB, 1 MB.
            Collections.sort(list, (o1, o2) -> Long.compare(o2.getCacheSize(), o1.getCacheSize()));
            if (onScanCacheFileListener != null) {
                onScanCacheFileListener.onScanCompleted(totalSize, list);
            }
        }

        /**
         * Adds one app when its cache is over 102400 bytes, the preferences allow cleaning it, and
         * SystemUtils counts it as a user app. Exactly 102400 bytes is left out, while 102401
         * bytes is added. Each added child is checked and has no path.
         */
        private void addPackage(long cacheSize, String packageName) {
            try {
                PackageManager pm = getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (cacheSize > 102400 && PreferenceUtils.getInstance().canPackageCacheClean(packageName)) {
                    if (SystemUtils.isUserApp(appInfo)) {
                        totalSize += cacheSize;
                        cacheFiles.add(
                                new ChildItem(
                                        packageName,
                                        pm.getApplicationLabel(appInfo).toString(),
                                        appInfo.loadIcon(pm),
                                        cacheSize,
                                        1,
                                        null,
                                        true
                                )
                        );
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks external storage for files whose names end in ".apk", summing their lengths.
     */
    class TaskScanApkFiles extends AsyncTask<Void, String, LinkedList<File>> {
        private long totalSize;
        private final OnScanFilesListener onScanCompleted;

        public TaskScanApkFiles(OnScanFilesListener onScanCompleted) {
            this.onScanCompleted = onScanCompleted;
        }

        @Override
        protected void onProgressUpdate(String[] values) {
            super.onProgressUpdate(values);
            if (!TextUtils.isEmpty(values[0])) {
                tvPackageName.setText(values[0]);
            }
        }

        @Override
        protected LinkedList<File> doInBackground(Void... voids) {
            // Starts at the root of external storage with pausing on, so only top-level entries
            // are paced.
            return getFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()), true);
        }

        /**
         * Recurses into every directory except those named like the standard Downloads directory,
         * at any depth. Nested calls pass false, so only the root loop sleeps.
         */
        public LinkedList<File> getFile(File dir, boolean isSleep) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    publishProgress(file.getPath());
                    if (file.isDirectory() && !file.getName()
                            .equals(Environment.DIRECTORY_DOWNLOADS)) {
                        getFile(file, false);
                    } else if (file.getName().endsWith(".apk")) {
                        totalSize += file.length();
                        apkFiles.add(file);
                    }

                    // 20 ms per top-level entry. With 30 entries at the root, that adds about 0.6
                    // s.
                    if (isSleep) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return apkFiles;
        }

        @Override
        protected void onPostExecute(LinkedList<File> list) {
            if (onScanCompleted != null) {
                onScanCompleted.onScanCompleted(totalSize, list);
            }
        }
    }

    /**
     * Walks external storage, collecting files whose names end in "log", "txt" or "logs". The apk
     * stage skips the same Download-named directories.
     */
    private class TaskScanLogFiles extends AsyncTask<Void, String, LinkedList<File>> {
        private final OnScanFilesListener onScanFilesListener;
        private long totalSize;

        public TaskScanLogFiles(OnScanFilesListener onScanFilesListener) {
            this.onScanFilesListener = onScanFilesListener;
        }

        @Override
        protected void onProgressUpdate(String[] this_package) {
            super.onProgressUpdate(this_package);
            if (!TextUtils.isEmpty(this_package[0])) {
                tvPackageName.setText(this_package[0]);
            }
        }

        @Override
        protected LinkedList<File> doInBackground(Void... voids) {
            return getFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()), true);
        }

        @Override
        protected void onPostExecute(LinkedList<File> list) {
            if (onScanFilesListener != null) {
                onScanFilesListener.onScanCompleted(totalSize, list);
            }
        }

        public LinkedList<File> getFile(File dir, boolean isSleep) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    publishProgress(file.getPath());
                    if (file.isDirectory() && !file.getName()
                            .equals(Environment.DIRECTORY_DOWNLOADS)) {
                        getFile(file, false);
                    } else if (
                            file.getName().endsWith("log") ||
                                    file.getName().endsWith("txt") ||
                                    file.getName().endsWith("logs")) {
                        totalSize += file.length();
                        logFiles.add(file);
                    }

                    if (isSleep) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
            return logFiles;
        }
    }

    /**
     * Lists only the direct entries of the public Downloads directory, without descending.
     */
    private class TaskScanDownLoadFiles extends AsyncTask<Void, String, LinkedList<File>> {
        private final OnScanFilesListener onScanFilesListener;
        private long totalSize;

        public TaskScanDownLoadFiles(OnScanFilesListener onScanFilesListener) {
            this.onScanFilesListener = onScanFilesListener;
        }

        @Override
        protected void onProgressUpdate(String[] this_package) {
            super.onProgressUpdate(this_package);
            if (!TextUtils.isEmpty(this_package[0])) {
                tvPackageName.setText(this_package[0]);
            }
        }

        @Override
        protected LinkedList<File> doInBackground(Void... voids) {
            File downloadDir = new File(
                    Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            .getAbsolutePath()
            );

            File[] files = downloadDir.listFiles();
            // A missing or empty directory returns the shared list right away, so the callback
            // gets size 0 and no group is created.
            if (files == null || files.length == 0) return downloadFiles;
            // Every entry is taken, directories included, with its length added. The pause here
            // runs for every entry.
            for (File file : files) {
                publishProgress(file.getName());
                downloadFiles.add(file);
                totalSize += file.length();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return downloadFiles;
        }

        @Override
        protected void onPostExecute(LinkedList<File> list) {
            if (onScanFilesListener != null) {
                onScanFilesListener.onScanCompleted(totalSize, list);
            }
        }
    }

    /**
     * Walks external storage for files of at least 10 MB that the apk and log stages do not list,
     * skipping the same Download-named directories.
     */
    private class TaskScanResidualFiles extends AsyncTask<Void, String, LinkedList<File>> {
        private final OnScanFilesListener onScanFilesListener;
        private long totalSize;

        public TaskScanResidualFiles(OnScanFilesListener onScanFilesListener) {
            this.onScanFilesListener = onScanFilesListener;
        }

        @Override
        protected void onProgressUpdate(String[] this_package) {
            super.onProgressUpdate(this_package);
            if (!TextUtils.isEmpty(this_package[0])) {
                tvPackageName.setText(this_package[0]);
            }
        }

        @Override
        protected LinkedList<File> doInBackground(Void... voids) {
            return getFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()), true);
        }

        @Override
        protected void onPostExecute(LinkedList<File> list) {
            if (onScanFilesListener != null) {
                onScanFilesListener.onScanCompleted(totalSize, list);
            }
        }

        public LinkedList<File> getFile(File dir, boolean isSleep) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    publishProgress(file.getPath());
                    if (file.isDirectory() && !file.getName()
                            .equals(Environment.DIRECTORY_DOWNLOADS)) {
                        getFile(file, false);
                    } else if (file.length() / 1024 / 1024 >= 10 && !file.getName().endsWith(".apk")
                            && !file.getName().endsWith("log") && !file.getName().endsWith("txt")
                            && !file.getName().endsWith("logs")) {
                        // Non-apk files of 10 MB or more that the log scan does not list
                        totalSize += file.length();
                        residualFiles.add(file);
                    }
                    if (isSleep) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return residualFiles;
        }
    }
}
