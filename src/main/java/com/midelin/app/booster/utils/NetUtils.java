package com.midelin.app.booster.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.midelin.app.booster.BuildConfig;
import com.midelin.app.booster.R;

/**
 * Hands links and messages to other apps: share, feedback mail, privacy policy and the store page.
 */
public class NetUtils {

    private static final String MARKET_URI = "market://details?id=";
    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Shares the app name and its store link through the system chooser.
     */
    public static void shareApp(Context context) {
        String appName = context.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, appName + "\n" + PLAY_STORE_URL + context.getPackageName());
        startActivity(context, Intent.createChooser(intent, context.getString(R.string.share_app_title)));
    }

    /**
     * Opens a mail app addressed to the feedback address, with the app name and version in the
     * subject. The mailto: data keeps non-mail apps out of the list.
     */
    public static void SendFeedBack(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.feedback_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " Feedback (" + BuildConfig.VERSION_NAME + ")");
        startActivity(context, intent);
    }

    public static void privacyPolicy(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.privacy_policy_url)));
        startActivity(context, intent);
    }

    /**
     * Opens this app's page in the store app, or in the browser when no store app is installed.
     */
    public static void gotoMarket(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URI + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_URL + packageName)));
        }
    }

    /**
     * A missing app for the intent is only logged.
     */
    private static void startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
