/*
 * A radio-button dialog set up through its Builder with a layout, an optional title, an initially
 * checked index and a listener. initData checks the button whose id name is "radio_" followed by
 * that index. The next selection is then reported as 1, 2 or 3 (0 for any other id), and the
 * dialog dismisses. A dialog recreated without a builder closes at once.
 */
package com.midelin.app.booster.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.midelin.app.booster.R;

public class DialogRadioSelect extends BaseDialogFragment {
    // Build参数
    private Builder builder;
    // 变量
    private TextView tvTitle;
    private RadioGroup radioGroup;

    @Override
    protected String getClassName() {
        return DialogRadioSelect.class.getName();
    }

    public static DialogRadioSelect getInstance(Builder builder) {
        DialogRadioSelect instance = new DialogRadioSelect();
        // The builder is kept by reference, not copied, so setter calls made on it later still
        // reach this dialog if they happen before it shows.
        instance.builder = builder;
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore), the dialog has no builder and so
        // no layout or listener: it closes instead of showing.
        if (builder == null) {
            // getLayoutId and initData read builder without a null check, so this guard has to run
            // in onCreate, before either of them.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected int getLayoutId() {
        return builder.layoutId;
    }

    @Override
    protected void initView(View view) {
        tvTitle = view.findViewById(R.id.tv_title);
        radioGroup = view.findViewById(R.id.radio_group);
    }

    @Override
    protected void initData() {
        // A null or empty title keeps the layout's text.
        if (!TextUtils.isEmpty(builder.title)) {
            tvTitle.setText(builder.title);
        }
        // 选中操作
        radioGroup.check(getResources()
                .getIdentifier("radio_"
                        + builder.selectIndex, "id", getContext().getPackageName()));
        // The preselection just above runs before this listener is set, so it neither fires the
        // callback nor dismisses; for example, selectIndex 2 looks up the id named radio_2. After
        // that, any change maps radio_1, radio_2 and radio_3 to 1, 2 and 3, maps anything else to
        // 0, and closes the dialog.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            int result = 0;
            if (checkedId == R.id.radio_1) result = 1;
            if (checkedId == R.id.radio_2) result = 2;
            if (checkedId == R.id.radio_3) result = 3;
            if (builder.onRadioButtonCheckedChanged != null) {
                builder.onRadioButtonCheckedChanged.onChecked(result);
            }
            dismissAllowingStateLoss();
        });
    }

    public interface OnRadioButtonCheckedChanged {
        void onChecked(int index);
    }
    /**
     * ⊙ Builder模式构造参数类
     */
    public static final class Builder {
        /**
         * All fields default to zero or null; without a setSelect call, selectIndex is 0 and the
         * lookup asks for an id named radio_0.
         */
        private int layoutId;
        private String title;
        private int selectIndex;
        private OnRadioButtonCheckedChanged onRadioButtonCheckedChanged;

        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        public Builder setSelect(int selectIndex) {
            this.selectIndex = selectIndex;
            return this;
        }
        public Builder setOnRadioButtonCheckedChanged(OnRadioButtonCheckedChanged onRadioButtonCheckedChanged) {
            this.onRadioButtonCheckedChanged = onRadioButtonCheckedChanged;
            return this;
        }
        public DialogRadioSelect build() {
            // build only creates the fragment; the caller still has to show it.
            return getInstance(this);
        }
    }
}
