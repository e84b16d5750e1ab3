package com.midelin.app.booster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.midelin.app.booster.model.LanguageInfo;
import com.midelin.app.booster.utils.LocalizationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the UI languages with the current one checked. Choosing another saves it and reopens the
 * settings in a new task, so every screen is built again in that language.
 */
public class LanguageSettingActivity extends BaseActivity {
    private ListView lvLanguage;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, LanguageSettingActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_language_setting;
    }

    @Override
    protected String getClassName() {
        return LanguageSettingActivity.class.getName();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setToolbarTitle(R.string.language);
        lvLanguage = findViewById(R.id.lv_language);
    }

    @Override
    protected void initData() {
        // Rows follow LocalizationUtils.languages, so a row position is the language index.
        List<String> labels = new ArrayList<>();
        for (LanguageInfo languageInfo : LocalizationUtils.languages) {
            labels.add(languageInfo.getLabel());
        }
        lvLanguage.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, labels));
        lvLanguage.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvLanguage.setItemChecked(LocalizationUtils.getLanguageIndex(this), true);
    }

    @Override
    protected void initListener() {
        lvLanguage.setOnItemClickListener((parent, view, position, id) -> {
            LanguageInfo languageInfo = LocalizationUtils.languages.get(position);
            if (languageInfo.getIndex() == LocalizationUtils.getLanguageIndex(this)) {
                finish();
                return;
            }
            LocalizationUtils.setNewLocale(this, languageInfo.getIndex());
            FirebaseManager.getInstance().selectContent(getClassName(), "Language - " + languageInfo.getCode());
            // The old task still shows the old language, so it is cleared. EXTRA_TYPE 1 makes Back
            // in the settings start MainActivity again.
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.putExtra("EXTRA_TYPE", 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }
}
