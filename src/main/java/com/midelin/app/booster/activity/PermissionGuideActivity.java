/*
 * Guide screen that asks the user to find this app by name and turn it on. It closes with no exit
 * animation when either the close icon or the padding area is tapped.
 */
package com.midelin.app.booster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.midelin.app.booster.R;

public class PermissionGuideActivity extends BaseActivity {

    private static final String PERMISSION_NAME = "PERMISSION_NAME";

    /**
     * Static launcher that puts permissionName into the intent under PERMISSION_NAME before
     * starting the screen.
     */
    public static void show(Context context, String permissionName) {
        Intent intent = new Intent(context, PermissionGuideActivity.class);
        intent.putExtra(PERMISSION_NAME, permissionName);
        context.startActivity(intent);
    }

    @Override
    protected String getClassName() {
        return PermissionGuideActivity.class.getName();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findViewById(R.id.layout_padding).setOnClickListener(this::close);
        findViewById(R.id.iv_close).setOnClickListener(this::close);
    }

    private void close(View v) {
        finish();
        // Zero for both animation resources, so the screen disappears at once instead of sliding
        // out.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void initData() {
        TextView title = findViewById(R.id.tv_title);

        // The app name is quoted and wrapped in <b>, so fromHtml renders it bold between the two
        // translated pieces.
        String content = getString(R.string.find) + " <b>" + "\"" + getString(R.string.app_name) + "\"</b> " + getString(R.string.turn_it_on);

        // The overload with a mode flag exists from API 24; older releases use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            title.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
        }
        else {
            title.setText(Html.fromHtml(content));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_permission_guide;
    }
}
