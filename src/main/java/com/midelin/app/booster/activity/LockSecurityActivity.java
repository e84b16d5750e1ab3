/*
 * Collects a security question and answer, hashes them, and acts according to the mode passed in
 * the launch intent. SET_PASS stores the hash, FORGOT_PASS compares the hash with the stored one
 * and opens pattern creation on a match, and FIRST_SETUP stores the hash and then turns app lock
 * on. The static startActivity is the entry point, and it refuses FORGOT_PASS when no answer has
 * been stored. The spinner listener keeps questionPosition current, so the hash covers both the
 * chosen question and the typed answer.
 */
package com.midelin.app.booster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.midelin.app.booster.R;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.midelin.app.booster.screen.AppLock;
import com.midelin.app.booster.service.BackgroundServiceManager;
import com.midelin.app.booster.service.LockService;
import com.midelin.app.booster.utils.PreferenceUtils;
import com.midelin.app.booster.utils.SystemUtils;

import java.io.Serializable;

public class LockSecurityActivity extends BaseActivity {
    /**
     * Intent extra key that carries the TYPE_OPEN mode.
     */
    private static final String DATA_TYPE_OPEN = "DATA_TYPE_OPEN";

    private ImageView toolbarOption;
    private EditText edtAnswer;
    private Spinner spQuestion;

    /**
     * Starts at 0, matching the spinner's first item, and is updated on each selection.
     */
    private int questionPosition;
    /**
     * Read from the intent in initData. If the extra is missing, type is null, and a tap on the
     * check icon does nothing beyond the blank-answer check.
     */
    private TYPE_OPEN type;

    public enum TYPE_OPEN implements Serializable {
        SET_PASS, FORGOT_PASS, FIRST_SETUP
    }

    public static void startActivity(Context context, TYPE_OPEN type) {
        // An empty stored answer means recovery has nothing to compare against, so the user gets a
        // toast and no screen opens.
        if (type == TYPE_OPEN.FORGOT_PASS && PreferenceUtils.getInstance().getLockSecurityAnswer().isEmpty()) {
            Toast.makeText(context, context.getString(R.string.not_setup_answer_question), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(context, LockSecurityActivity.class);
        // Stored as a Serializable extra and read back with getSerializableExtra in initData.
        intent.putExtra(DATA_TYPE_OPEN, type);
        context.startActivity(intent);
    }

    @Override
    protected String getClassName() {
        return LockSecurityActivity.class.getName();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        toolbarOption = findViewById(R.id.iv_toolbar_option);
        edtAnswer = findViewById(R.id.edt_answer);
        spQuestion = findViewById(R.id.sp_question);
    }

    @Override
    protected void initData() {
        setToolbarTitle(R.string.settings);

        toolbarOption.setVisibility(View.VISIBLE);
        toolbarOption.setImageResource(R.drawable.ic_check);

        // Shows a Done action on the soft keyboard instead of a newline or next key.
        edtAnswer.setImeOptions(EditorInfo.IME_ACTION_DONE);

        type = (TYPE_OPEN) getIntent().getSerializableExtra(DATA_TYPE_OPEN);

        // The order of the questions in this resource array defines the index saved in
        // questionPosition. Reordering the array would break answers that are already stored.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.questions_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spQuestion.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        toolbarOption.setOnClickListener(v -> {
            if (edtAnswer.getText().toString().isEmpty()) {
                Toast.makeText(this, getString(R.string.answer_blank), Toast.LENGTH_LONG).show();
                return;
            }
            // Joins the index and the answer, for example question 2 and answer "blue" give
            // "2|blue". Recovery therefore needs both the same question and the same text.
            String ansString = questionPosition + "|" + edtAnswer.getText().toString();
            if (type == TYPE_OPEN.SET_PASS) {
                PreferenceUtils.getInstance().setLockSecurityAnswer(SystemUtils.md5(ansString));
                Toast.makeText(this, getString(R.string.password_answer_set_toast), Toast.LENGTH_LONG).show();
                finish();
                // The usage event is logged only after the answer is stored and finish is called.
                FirebaseManager.getInstance().appLockUsed();
            } else if (type == TYPE_OPEN.FORGOT_PASS) {
                // The stored value is compared against the same SystemUtils.md5 transform of
                // the new input, so both sides must go through md5.
                if (PreferenceUtils.getInstance().getLockSecurityAnswer().equals(SystemUtils.md5(ansString))) {
                    Intent intent = new Intent(LockSecurityActivity.this, PatternCreateActivity.class);
                    // finish follows immediately, so the pattern screen replaces this one.
                    startActivityForResult(intent, 212);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                } else {
                    Toast.makeText(LockSecurityActivity.this, getString(R.string.answer_question_error), Toast.LENGTH_LONG).show();
                    // Clears the wrong answer so the user can retry without leaving the screen.
                    edtAnswer.setText("");
                }
            } else if (type == TYPE_OPEN.FIRST_SETUP) {
                PreferenceUtils.getInstance().setLockSecurityAnswer(SystemUtils.md5(ansString));
                Toast.makeText(this, getString(R.string.password_answer_set_toast), Toast.LENGTH_LONG).show();
                // Unlike SET_PASS, this path does not call finish here; startAppLock does it.
                startAppLock();
            }
        });
        spQuestion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {
                questionPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hides the keyboard after the default back handling, which may already have started
        // finishing the activity.
        SystemUtils.hideSoftKeyboard(this);
    }

    /**
     * Stores the enabled state before starting LockService, marks first-time setup as done, then
     * opens the AppLock screen and closes this one.
     */
    private void startAppLock() {
        PreferenceUtils.getInstance().setAppLockState(true);
        BackgroundServiceManager.getInstance().startService(this, LockService.class);
        PreferenceUtils.getInstance().setAppIsFirstLock(false);
        AppLock.startActivity(this);
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_security;
    }
}
