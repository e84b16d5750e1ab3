package com.midelin.app.booster.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.midelin.app.booster.widget.LockPatternView;

import java.util.List;

/**
 * Saves the app-lock pattern and checks drawn patterns against it. Only the MD5 of the cell
 * sequence is stored, in its own preferences file, so it survives restarts and LockService can
 * check it from a cold start.
 */
public class LockPatternUtils {
    private static final String PREFERENCES_NAME = "lock_pattern";
    private static final String LOCK_PATTERN = "LOCK_PATTERN";

    private final SharedPreferences preferences;

    public LockPatternUtils(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each cell becomes one digit, row * 3 + column, in drawing order; e.g. the top row drawn left
     * to right gives "012".
     */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder builder = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            builder.append(cell.getRow() * 3 + cell.getColumn());
        }
        return builder.toString();
    }

    /**
     * Replaces any saved pattern. Written with commit() so the new pattern is on disk before the
     * create screen closes.
     */
    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        preferences.edit().putString(LOCK_PATTERN, SystemUtils.md5(patternToString(pattern))).commit();
    }

    /**
     * False when no pattern has been saved yet.
     */
    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        String saved = preferences.getString(LOCK_PATTERN, null);
        return saved != null && saved.equals(SystemUtils.md5(patternToString(pattern)));
    }
}
