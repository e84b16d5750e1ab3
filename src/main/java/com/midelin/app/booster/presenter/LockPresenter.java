/*
 * Loads the app list for the lock screen and runs app searches off the UI thread, then hands the
 * results back to the view or to a callback. loadAppLockInfo starts a background load that shows a
 * progress bar first, fetches the list from AppLockManager and hides the bar afterward.
 * searchAppLockInfo runs queryBlurryList once per call and reports the result to its listener.
 * Both tasks run on AsyncTask's thread pool, so a search can run alongside a load, and onDestroy
 * cancels only the load task.
 */
package com.midelin.app.booster.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.midelin.app.booster.contract.LockContract;
import com.midelin.app.booster.model.AppInfo;
import com.midelin.app.booster.model.AppLockManager;

import java.util.LinkedList;

/**
 * Presenter cho view khóa sản phầm
 */
public class LockPresenter implements LockContract.Presenter {
    private final LockContract.View view;
    /**
     * Holds the most recent load task so onDestroy can cancel it; search tasks are not kept.
     */
    private AsyncTaskLoadAppLockInfo asyncTaskLoadAppLockInfo;

    public LockPresenter(LockContract.View view, Context context) {
        this.view = view;
    }

    @Override
    public void loadAppLockInfo(Context context) {
        asyncTaskLoadAppLockInfo = new AsyncTaskLoadAppLockInfo();
        // THREAD_POOL_EXECUTOR lets this run in parallel with other AsyncTasks instead of queueing
        // on the default serial executor.
        asyncTaskLoadAppLockInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Tìm kiếm ứng dụng
     *
     * @param query                query
     * @param searchResultListener callback
     */
    @Override
    public void searchAppLockInfo(String query, ISearchResultListener searchResultListener) {
        new AsyncTaskSearchAppLockInfo(searchResultListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
    }

    @Override
    public void onDestroy() {
        // A task that has already finished is left alone; cancel(true) may interrupt the worker
        // thread, and a cancelled AsyncTask skips onPostExecute.
        if (asyncTaskLoadAppLockInfo != null && asyncTaskLoadAppLockInfo.getStatus() != AsyncTask.Status.FINISHED)
            asyncTaskLoadAppLockInfo.cancel(true);
    }

    /**
     * Task cho quét và load danh sách thông tin hiện thị ra view
     */
    private class AsyncTaskLoadAppLockInfo extends AsyncTask<Void, String, LinkedList<AppInfo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the progress bar appears before
            // scanning starts.
            if (view != null)
                view.showProgressbar(true);
        }

        @Override
        protected LinkedList<AppInfo> doInBackground(Void... params) {
            return AppLockManager.getInstance().getAppInfoList();
        }

        @Override
        protected void onPostExecute(LinkedList<AppInfo> appInfoList) {
            super.onPostExecute(appInfoList);
            if (view != null)
                view.showProgressbar(false);
            view.loadAppInfoSuccess(appInfoList);
        }
    }


    /**
     * Task cho tìm kiếm ứng dụng
     */
    private static class AsyncTaskSearchAppLockInfo extends AsyncTask<String, Void, LinkedList<AppInfo>> {

        /**
         * Being a static nested class, the task holds only this listener and not the presenter;
         * the listener is called on the UI thread in onPostExecute.
         */
        private final ISearchResultListener searchResultListener;

        public AsyncTaskSearchAppLockInfo(ISearchResultListener searchResultListener) {
            this.searchResultListener = searchResultListener;
        }

        @Override
        protected LinkedList<AppInfo> doInBackground(String... params) {
            // params[0] is the single query string passed by searchAppLockInfo.
            return AppLockManager.getInstance().queryBlurryList(params[0]);
        }

        @Override
        protected void onPostExecute(LinkedList<AppInfo> appInfoList) {
            super.onPostExecute(appInfoList);
            searchResultListener.onSearchResult(appInfoList);
        }
    }


    /**
     * Interface cho callback search
     */
    public interface ISearchResultListener {
        /**
         * Trả về danh sách match khi tìm kiếm
         *
         * @param results
         */
        void onSearchResult(LinkedList<AppInfo> results);
    }
}
