/*
 * A search dialog for app lock entries that opens at the top of the screen and asks for the soft
 * keyboard. init wires the back button, creates a LockPresenter with this dialog as its view, and
 * attaches an AppLockAdapter to the list. Each non-empty text change sends the query to the
 * presenter, whose listener passes the results to the adapter. Clearing the field empties the
 * list.
 */
package com.midelin.app.booster.dialog;

import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.adapter.AppLockAdapter;
import com.midelin.app.booster.contract.LockContract;
import com.midelin.app.booster.model.AppInfo;
import com.midelin.app.booster.presenter.LockPresenter;

import java.util.LinkedList;

public class DialogAppLockSearch extends BaseDialog implements LockContract.View {
    /**
     * The constructor's context, reused for the presenter, the layout manager and the adapter.
     */
    private final Context context;
    // 变量
    private AppLockAdapter appLockAdapter;
    // 搜索数据
    private LockPresenter lockPresenter;

    public DialogAppLockSearch(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The soft input mode set below ORs two values from the state mask, not separate flags: 1
        // | 4 gives 5, which is the value of SOFT_INPUT_STATE_ALWAYS_VISIBLE.
        super.onCreate(savedInstanceState);
        // 弹出位置
        getWindow().getAttributes().gravity = Gravity.TOP;
        // 弹出时显示软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    protected void init() {
        findViewById(R.id.iv_toolbar_back).setOnClickListener(v -> dismiss());
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.search);
        // 构建搜索功能
        lockPresenter = new LockPresenter(this, context);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        EditText etResult = findViewById(R.id.et_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is assigned before the watcher is added, so afterTextChanged always finds it
        // set.
        recyclerView.setAdapter(appLockAdapter = new AppLockAdapter(context));
        // 搜索框满足查询条件就查询
        etResult.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field clears the list directly, without calling the presenter.
                if (s.length() == 0) {
                    appLockAdapter.setLockInfo(new LinkedList<>()); // 清空
                } else {
                    // Every non-empty edit sends the whole current text as a new query, and the
                    // results the listener receives are passed to setLockInfo.
                    lockPresenter.searchAppLockInfo(s.toString(), appLockInfoList -> {
                        // 更新数据
                        appLockAdapter.setLockInfo(appLockInfoList);
                    });
                }
            }
        });
    }

    @Override
    protected float setWidthScale() {
        // A width scale of 1F; the two animation methods below return null.
        return 1F;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_app_search;
    }

    @Override
    protected AnimatorSet setEnterAnim() {
        return null;
    }

    @Override
    protected AnimatorSet setExitAnim() {
        return null;
    }

    @Override
    public void showProgressbar(boolean show) {
    }

    @Override
    public void loadAppInfoSuccess(LinkedList<AppInfo> appInfoList) {
    }

}
