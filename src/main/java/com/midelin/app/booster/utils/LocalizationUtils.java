/*
 * Keeps the user's chosen UI language in default shared preferences and builds contexts whose
 * resources use it. LanguageDef holds the codes, and the languages list pairs each code with a
 * picker index and a native label. Lookups by code or index fall back to the first entry, English.
 * When nothing is stored, the preference reads as the system language if it is listed, else
 * English. setNewLocale saves a choice and applies it, setLocale reapplies the saved one, and both
 * return a new Context that the caller has to use in place of the old one.
 */
package com.midelin.app.booster.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.StringDef;

import com.midelin.app.booster.model.LanguageInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedList;
import java.util.Locale;

public class LocalizationUtils {

    /**
     * SOURCE retention means the annotation only guides lint checks on String values and is absent
     * at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({LanguageDef.ENGLISH, LanguageDef.ARABIC, LanguageDef.GERMAN, LanguageDef.SPANISH, LanguageDef.PERSIAN, LanguageDef.FRENCH, LanguageDef.HINDI, LanguageDef.INDONESIAN, LanguageDef.ITALIAN, LanguageDef.JAPANESE, LanguageDef.KOREAN, LanguageDef.DUTCH, LanguageDef.PORTUGUESE, LanguageDef.POLISH, LanguageDef.ROMANIAN, LanguageDef.RUSSIAN, LanguageDef.THAI, LanguageDef.TURKISH, LanguageDef.VIETNAM, LanguageDef.CHINESE, LanguageDef.TRADITIONAL_CHINESE})
    public @interface LanguageDef {
        String ENGLISH = "en";
        String ARABIC = "ar";
        String GERMAN = "de";
        String SPANISH = "es";
        String PERSIAN = "fa";
        String FRENCH = "fr";
        String HINDI = "hi";
        String INDONESIAN = "in";
        String ITALIAN = "it";
        String JAPANESE = "ja";
        String KOREAN = "ko";
        String DUTCH = "nl";
        String PORTUGUESE = "pt";
        String POLISH = "pl";
        String ROMANIAN = "ro";
        String RUSSIAN = "ru";
        String THAI = "th";
        String TURKISH = "tr";
        String VIETNAM = "vi";
        String CHINESE = "zh";
        // This holds a resource qualifier, not a plain language code: updateResources splits it
        // into language and region, and it will not equal what Locale.getLanguage() returns.
        String TRADITIONAL_CHINESE = "zh-rTW";
    }


    private static final String LANGUAGE_KEY = "language_key";
    /**
     * Each entry's index equals its position, 0 to 20. getLanguageByIndex matches on getIndex()
     * rather than position, so reordering entries without renumbering keeps each index tied to its
     * code.
     */
    public static final LinkedList<LanguageInfo> languages = new LinkedList<LanguageInfo>(){{
        add(new LanguageInfo(0,LanguageDef.ENGLISH,"English"));
        add(new LanguageInfo(1,LanguageDef.ARABIC,"عربى"));
        add(new LanguageInfo(2,LanguageDef.GERMAN,"Deutsche"));
        add(new LanguageInfo(3,LanguageDef.SPANISH,"Español"));
        add(new LanguageInfo(4,LanguageDef.PERSIAN,"فارسی"));
        add(new LanguageInfo(5,LanguageDef.FRENCH,"francés"));
        add(new LanguageInfo(6,LanguageDef.HINDI,"हिंदी"));
        add(new LanguageInfo(7,LanguageDef.INDONESIAN,"Indonesia"));
        add(new LanguageInfo(8,LanguageDef.ITALIAN,"italiano"));
        add(new LanguageInfo(9,LanguageDef.JAPANESE,"日本語"));
        add(new LanguageInfo(10,LanguageDef.KOREAN,"한국어"));
        add(new LanguageInfo(11,LanguageDef.DUTCH,"Nederlands"));
        add(new LanguageInfo(12,LanguageDef.PORTUGUESE,"português"));
        add(new LanguageInfo(13,LanguageDef.POLISH,"Polskie"));
        add(new LanguageInfo(14,LanguageDef.ROMANIAN,"Română"));
        add(new LanguageInfo(15,LanguageDef.RUSSIAN,"русский"));
        add(new LanguageInfo(16,LanguageDef.THAI,"ไทย"));
        add(new LanguageInfo(17,LanguageDef.TURKISH,"Türk"));
        add(new LanguageInfo(18,LanguageDef.VIETNAM,"Tiếng Việt"));
        add(new LanguageInfo(19,LanguageDef.CHINESE,"简体中文"));
        add(new LanguageInfo(20,LanguageDef.TRADITIONAL_CHINESE,"繁體中文"));
    }};

    /**
     * The system-language default is computed on every call, even when a value is already stored.
     */
    public static String getLanguagePref(Context mContext) {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(LANGUAGE_KEY, getSystemLanguage(mContext));
    }

    private static void setLanguagePref(Context mContext, String localeKey) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(LANGUAGE_KEY, localeKey).apply();
    }

    public static Context setLocale(Context mContext) {
        return updateResources(mContext, getLanguagePref(mContext));
    }

    /**
     * The code is saved before resources are updated so that later setLocale calls reproduce it;
     * an index not in the list saves and applies English.
     */
    public static Context setNewLocale(Context mContext, int languageIndex) {
        @LanguageDef String language = getLanguageByIndex(languageIndex);
        setLanguagePref(mContext, language);
        return updateResources(mContext, language);
    }

    private static Context updateResources(Context context, String language) {
        // A qualifier such as "zh-rTW" gives its language and region apart.
        String[] parts = language.split("-r");
        // A plain code such as "fr" contains no "-r", so split returns one part and the locale
        // gets no region.
        Locale newLocale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(language);
        // This replaces the process-wide default Locale, which also changes default-locale
        // formatting elsewhere, not just this context.
        Locale.setDefault(newLocale);
        Resources res = context.getResources();
        // A copy is edited, so the given context keeps its configuration and only the returned
        // context sees the new locale.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(newLocale);
        return context.createConfigurationContext(config);
    }

    public static Locale getLocale(Resources res) {
        Configuration config = res.getConfiguration();
        // From Android N the configuration holds a locale list and its first entry is used; before
        // that the single locale field is read.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }

    /**
     * Only the bare language is compared, so a system in Swedish ("sv") yields "en", and one set
     * to Chinese in Taiwan yields "zh" rather than TRADITIONAL_CHINESE.
     */
    public static @LanguageDef String getSystemLanguage(Context context) {
        @LanguageDef String language;
        // Below N this reads the process default, which updateResources replaces, so after a
        // locale change it can return the app's chosen language instead of the system's.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            language = Locale.getDefault().getLanguage();
        } else {
            language = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        }
        for (LanguageInfo languageInfo: languages){
            if (languageInfo.getCode().equals(language)){
                return language;
            }
        }
        return LocalizationUtils.LanguageDef.ENGLISH;
    }

    /**
     * A stored code that is not in the list falls back to the first label, English.
     */
    public static String getLanguageLabel(Context context){
        String languagePref = LocalizationUtils.getLanguagePref(context);
        for (LanguageInfo languageInfo: languages){
            if (languageInfo.getCode().equals(languagePref)){
                return  languageInfo.getLabel();
            }
        }
        return languages.get(0).getLabel();
    }

    /**
     * Returns 0, English's index, when the stored code is not in the list.
     */
    public static int getLanguageIndex(Context context){
        String languagePref = LocalizationUtils.getLanguagePref(context);
        for (LanguageInfo languageInfo: languages){
            if (languageInfo.getCode().equals(languagePref)){
                return  languageInfo.getIndex();
            }
        }
        return 0;
    }

    /**
     * The reverse of getLanguageIndex: an index that matches no entry gives the first code, "en".
     */
    private static @LanguageDef String getLanguageByIndex(int index){
        for (LanguageInfo languageInfo: languages){
            if (languageInfo.getIndex()==index){
                return  languageInfo.getCode();
            }
        }
        return languages.get(0).getCode();
    }
}
