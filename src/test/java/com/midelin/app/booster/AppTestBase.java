package com.midelin.app.booster;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.startup.InitializationProvider;

import com.midelin.app.booster.application.MyApplication;
import com.midelin.app.booster.service.NotificationServiceListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every test shares: a fresh process (the app's own singletons point at this test's
 * application), the app started as the launcher would, access granted as a user would grant it,
 * apps installed into Robolectric's package manager, and the activity each step starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A phone starts a new process, so the singleton the application keeps is this one.
        Field instance = MyApplication.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, app);
        Robolectric.setupContentProvider(InitializationProvider.class, "com.midelin.app.booster.androidx-startup");
    }

    /** A phone shows the started screens' windows, so their Lottie animations play and end. */
    protected static void showWindows() {
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    }

    /**
     * Robolectric keeps the app's classes loaded from test to test, so the statics the app keeps
     * (singletons, prefs held by PreferenceUtils, observers, MainService.instance, screen state)
     * go back to their start values here, and the next test's application builds them anew.
     * androidx's cache of the enabled notification listeners goes too: the next test's setting may be unset.
     */
    @After
    public void endProcess() throws Exception {
        System.clearProperty("robolectric.areWindowsMarkedVisible");
        // FirebaseManager, AdMobManager and AppLockManager are set up again by every onCreate.
        String[] classes = {"application.MyApplication", "utils.PreferenceUtils", "utils.ObserverUtils",
                "utils.SystemUtils", "service.MainService", "service.NotificationServiceListener",
                "service.LockService", "receiver.ScreenReceiver"};
        for (String name : classes) {
            for (Field field : Class.forName("com.midelin.app.booster." + name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, Array.get(Array.newInstance(field.getType(), 1), 0));
                }
            }
        }
        Field listeners = NotificationManagerCompat.class.getDeclaredField("sEnabledNotificationListeners");
        listeners.setAccessible(true);
        listeners.set(null, null);
        Field packages = NotificationManagerCompat.class.getDeclaredField("sEnabledNotificationListenerPackages");
        packages.setAccessible(true);
        packages.set(null, new HashSet<String>());
    }

    /** The launcher's start: SplashActivity, then whatever it hands on to. */
    protected Activity startApp() throws Exception {
        Activity splash = Robolectric.buildActivity(Class.forName("com.midelin.app.booster.activity.SplashActivity")
                .asSubclass(Activity.class)).setup().get();
        idle(1);
        return follow();
    }

    /** Builds the activity that was started last (explicit intent), and runs the looper a while. */
    protected Activity follow() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        idle(1);
        return activity;
    }

    /** Follows started activities until one of the given class shows. */
    protected <T extends Activity> T followTo(Class<T> type) {
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null;
             intent = shadowOf(app).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                T activity = Robolectric.buildActivity(type, intent).setup().get();
                idle(1);
                return activity;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits, in real time, for work on other threads, running the main looper at each turn; fails if it never comes. */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        waitUntil(done, 0);
    }

    /** The same, with the looper's clock moving stepMillis at each turn. */
    protected static void waitUntil(BooleanSupplier done, long stepMillis) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
        }
        assertTrue(done.getAsBoolean());
    }

    protected static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected void grantUsageAccess() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
    }

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected void grantNotificationAccess() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationServiceListener.class).flattenToString());
    }

    protected void grantOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Installs an app into Robolectric's package manager, with the permissions it asks for. */
    protected PackageInfo installApp(String packageName, String label, boolean system, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = Process.FIRST_APPLICATION_UID + Math.abs(packageName.hashCode() % 50000);
        info.applicationInfo.sourceDir = app.getApplicationInfo().sourceDir;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    /** Gives an installed app a launcher entry. */
    protected void addLauncherEntry(String packageName) {
        ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Every shown text of a view tree, one after another. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Robolectric's legacy Interpolator never ends a scroll bar's fade, so a screen whose scroll
     * bars wake (shown, scrolled) would redraw at every frame for ever: their bars stay still.
     */
    protected static <T extends Activity> T stillScrollBars(T activity) {
        stillScrollBars(activity.getWindow().getDecorView());
        return activity;
    }

    private static void stillScrollBars(View view) {
        // A view without scroll bars has no bar to draw: turning its fading off would make it draw a null one.
        if (view.isVerticalScrollBarEnabled() || view.isHorizontalScrollBarEnabled()) {
            view.setScrollbarFadingEnabled(false);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                stillScrollBars(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
