/*
 * A search dialog for the app manager list that opens at the top of the screen and asks for the
 * soft keyboard. init binds the back button and an AppManagerAdapter. On each text change it
 * queries the hosting AppManager synchronously and shows the result. An empty field shows an empty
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
import com.midelin.app.booster.adapter.AppManagerAdapter;
import com.midelin.app.booster.screen.AppManager;

import java.util.ArrayList;

/**
 *
 * 软件管理单独的弹窗搜索功能
 */
public class DialogAppManagerSearch extends BaseDialog {
    /**
     * This must be an AppManager: afterTextChanged casts it to call search, so any other context
     * throws ClassCastException on the first non-empty query.
     */
    private final Context context;
    private AppManagerAdapter adapter;

    public DialogAppManagerSearch(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The soft input values below are 1 | 4 = 5, which equals SOFT_INPUT_STATE_ALWAYS_VISIBLE.
        super.onCreate(savedInstanceState);
        // 弹出位置
        getWindow().getAttributes().gravity = Gravity.TOP;
        // 弹出时显示软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }


    @Override
    protected float setWidthScale() {
        return 1F;
    }

    @Override
    protected void init() {
        findViewById(R.id.iv_toolbar_back).setOnClickListener(v -> dismiss());
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.search);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        EditText etResult = findViewById(R.id.et_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is created before the watcher, so afterTextChanged always has it.
        recyclerView.setAdapter(adapter = new AppManagerAdapter(context));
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
                if (s.length() == 0) {
                    // Clearing passes a fresh empty list instead of querying AppManager.
                    adapter.setAppInfo(new ArrayList<>()); // 清空
                } else {
                    // 查询，并更新数据
                    adapter.setAppInfo(((AppManager) context).search(s.toString()));
                    // The search runs on the UI thread for every keystroke, and the adapter is
                    // notified after setAppInfo receives the result.
                    adapter.notifyDataSetChanged();
                }
            }
        });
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
}
