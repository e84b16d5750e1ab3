/*
 * Pairs the presenter and view interfaces of the app lock screen. The view is given a loaded app
 * list and a progress toggle. The presenter loads lock info for a context, searches it, and is
 * told when it is destroyed. Search results go to the listener passed with each query, not through
 * the view.
 */
package com.midelin.app.booster.contract;

import android.content.Context;

import com.midelin.app.booster.model.AppInfo;
import com.midelin.app.booster.presenter.BasePresenter;
import com.midelin.app.booster.presenter.BaseView;
import com.midelin.app.booster.presenter.LockPresenter;

import java.util.LinkedList;

public class LockContract {

    public interface Presenter extends BasePresenter {

        /**
         * 加载应用锁信息
         *
         * @param context
         */
        void loadAppLockInfo(Context context);

        void onDestroy();
        /**
         * 搜索锁定应用
         * @param query 搜索条件
         */
        void searchAppLockInfo(String query, LockPresenter.ISearchResultListener listener);
    }

    public interface View extends BaseView<Presenter> {

        void showProgressbar(boolean show);

        /**
         * 应用信息加载成功
         */
        void loadAppInfoSuccess(LinkedList<AppInfo> appInfoList);
    }
}
