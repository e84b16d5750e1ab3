/*
 * Tests the result screen that features end in. They check its texts per ResultInfo, which feature
 * tiles show and where they lead, the access flow behind the notification shortcut, and when the
 * rate-us dialog appears. open() runs the activity to resumed, waits for the Lottie done animation
 * to load on its own thread, then marks it visible so it plays. tiles() reports the shown tile ids
 * in TILES order. Each test sets the main guide counter first; a low value makes the result only
 * show its texts and close.
 */
package com.midelin.app.booster;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.midelin.app.booster.activity.AppLockGuideActivity;
import com.midelin.app.booster.activity.PermissionGuideActivity;
import com.midelin.app.booster.activity.ResultActivity;
import com.midelin.app.booster.dialog.DialogRateUs;
import com.midelin.app.booster.dialog.DialogRequestPermission;
import com.midelin.app.booster.model.ResultInfo;
import com.midelin.app.booster.screen.CpuCooler;
import com.midelin.app.booster.screen.NotificationClean;
import com.midelin.app.booster.screen.PhoneBoost;
import com.midelin.app.booster.utils.FileUtils;
import com.midelin.app.booster.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The result screen every feature ends in, its shortcuts and the rate-us prompt. */
public class ResultTest extends AppTestBase {
    /**
     * tiles() reports ids in this order, so expected lists must follow it.
     */
    private static final int[] TILES = {R.id.junk_clean, R.id.phone_boost, R.id.cpu_cooler, R.id.battery_saver,
            R.id.anti_virus, R.id.notification_clean, R.id.app_lock, R.id.app_manager};

    @Test
    public void boostWithNothingToFreeEndsInItsResult() throws Exception {
        // A counter of 10 gives the full result. The second test shows that 3 gives the short
        // text-only one.
        PreferenceUtils.getInstance().setGuideCurrent("GUIDE_MAIN", 10);
        grantUsageAccess();
        startApp().findViewById(R.id.phone_boost).performClick();
        followTo(PhoneBoost.class);
        Intent started = null;
        // The boost works off the main thread, so the test polls real time, up to 500 × 10 ms, and
        // runs queued main-looper tasks between polls.
        for (int i = 0; i < 500 && started == null; i++) {
            Thread.sleep(10);
            idle(0);
            started = shadowOf(app).getNextStartedActivity();
        }
        ResultActivity result = open(started);
        assertTrue(texts(result).startsWith("Done\nYour phone is fast\nMemory has already been optimized\n"));
        // Every tile shows except phone_boost, the feature that just ran.
        assertEquals(Arrays.asList(R.id.junk_clean, R.id.cpu_cooler, R.id.battery_saver, R.id.anti_virus,
                R.id.notification_clean, R.id.app_lock, R.id.app_manager), tiles(result));
        // The ad stand-in fills nothing, so the native container stays empty.
        assertEquals(0, ((ViewGroup) result.findViewById(R.id.fl_container)).getChildCount());
        // The first result does not show the rate-us dialog.
        assertNull(result.getSupportFragmentManager().findFragmentByTag(DialogRateUs.class.getName()));

        result.findViewById(R.id.cpu_cooler).performClick();
        // A tile closes the result and opens its feature.
        assertTrue(result.isFinishing());
        assertEquals(CpuCooler.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachFeatureShowsItsFiguresAndHidesItsTile() throws Exception {
        PreferenceUtils.getInstance().setGuideCurrent("GUIDE_MAIN", 10);
        ResultActivity junk = open(result(new ResultInfo(10006).putExtraLong(5_000_000L)));
        assertTrue(texts(junk).startsWith("Done\n" + FileUtils.formatSize(5_000_000L) + "\nof junk cleaned\n"));
        assertFalse(tiles(junk).contains(R.id.junk_clean));
        // A cooling of 25 % reads as 25 % of 80 °C, or the same drop in °F when that is the chosen unit.
        PreferenceUtils.getInstance().setTempUnit(1);
        // A 25 % cooling of 80 °C is a 20 °C drop. In °F a drop scales by 9/5, giving 36.0.
        assertTrue(texts(open(result(new ResultInfo(10005).putExtraFloat(25f)))).startsWith("Done\n36.0°F\ncooled down\n"));
        ResultActivity saver = open(result(new ResultInfo(10004).putExtraInt(3)));
        assertTrue(texts(saver).startsWith("Done\n3\napps hibernated, battery life extended\n"));
        assertFalse(tiles(saver).contains(R.id.battery_saver));
        // A feature run lately keeps its tile away from other results too.
        PreferenceUtils.getInstance().setJunkCleanTime();
        ResultActivity virus = open(result(new ResultInfo(10001)));
        assertTrue(texts(virus).startsWith("Done\nYour phone is safe\nNo threats left on your device\n"));
        assertEquals(Arrays.asList(R.id.phone_boost, R.id.cpu_cooler, R.id.battery_saver, R.id.notification_clean,
                R.id.app_lock, R.id.app_manager), tiles(virus));
        virus.findViewById(R.id.app_lock).performClick();
        assertEquals(AppLockGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Before the home guide is done the result only shows its texts, then closes.
        PreferenceUtils.getInstance().setGuideCurrent("GUIDE_MAIN", 3);
        ResultActivity early = open(result(new ResultInfo(10007)));
        assertEquals("Notifications cleaned\nYour notification bar is tidy\n", texts(early));
        // The short result closes itself at once.
        assertTrue(early.isFinishing());
    }

    @Test
    public void notificationShortcutAsksForAccessAndOpensTheCleanerOnceGiven() throws Exception {
        PreferenceUtils.getInstance().setGuideCurrent("GUIDE_MAIN", 10);
        PreferenceUtils.getInstance().setUsedNotification();
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class,
                result(new ResultInfo(10004).putExtraInt(1)));
        ResultActivity result = open(controller);
        // Empties the started intents so later reads see only what the tap starts.
        drainStarted();
        result.findViewById(R.id.notification_clean).performClick();
        idle(1);
        // The screen stays to explain the access, and waits for it.
        assertFalse(result.isFinishing());
        ((DialogFragment) result.getSupportFragmentManager().findFragmentByTag(DialogRequestPermission.class.getName()))
                .getDialog().findViewById(R.id.tv_grant_now).performClick();
        idle(1);
        // The tap starts the permission guide and the system settings; they are read in that
        // order.
        assertEquals(PermissionGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        drainStarted();
        grantNotificationAccess();
        // On resume the screen sees the access, closes and opens the cleaner.
        controller.pause().resume();
        assertTrue(result.isFinishing());
        assertEquals(NotificationClean.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateUsComesOnTheSecondResultThenEveryFifthAndFollowsTheRating() throws Exception {
        PreferenceUtils.getInstance().setGuideCurrent("GUIDE_MAIN", 10);
        // First result: no prompt. Second result: the prompt shows.
        assertNull(rateUs(open(result(new ResultInfo(10001)))));
        ResultActivity second = open(result(new ResultInfo(10001)));
        View dialog = rateUs(second);
        // The buttons stay hidden until a rating is given.
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_button).getVisibility());
        rate(dialog, 4f);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_button).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.lav_rate_guide).getVisibility());
        // A rating of 4 shows the sad face and 4.5 the laughing one.
        assertEquals(R.drawable.ic_rating_sad, face(dialog));
        rate(dialog, 4.5f);
        assertEquals(R.drawable.ic_rating_laugh, face(dialog));
        rate(dialog, 3.5f);
        dialog.findViewById(R.id.tv_ok).performClick();
        idle(1);
        // OK on a 3.5 rating dismisses the dialog.
        assertNull(rateUs(second));

        // The third and fourth results do not prompt. The fifth does.
        assertNull(rateUs(open(result(new ResultInfo(10001)))));
        assertNull(rateUs(open(result(new ResultInfo(10001)))));
        ResultActivity fifth = open(result(new ResultInfo(10001)));
        rate(rateUs(fifth), 5f);
        rateUs(fifth).findViewById(R.id.tv_ok).performClick();
        idle(1);
        // The store prompt takes the rate-us dialog's place.
        rateUs(fifth).findViewById(R.id.tv_go_now).performClick();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(app).getNextStartedActivity().getData());
        // Once the user went to the store it never asks again.
        for (int i = 0; i < 5; i++) {
            assertNull(rateUs(open(result(new ResultInfo(10001)))));
        }
    }

    private void drainStarted() {
        // Calls idle(0) between reads so tasks that start more activities run before the loop
        // ends.
        while (shadowOf(app).getNextStartedActivity() != null) {
            idle(0);
        }
    }

    private Intent result(ResultInfo info) {
        return new Intent(app, ResultActivity.class).putExtra("EXTRA_TYPE", info);
    }

    /** Opens the result and runs it through. */
    private ResultActivity open(Intent intent) throws InterruptedException {
        return open(Robolectric.buildActivity(ResultActivity.class, intent));
    }

    private ResultActivity open(ActivityController<ResultActivity> controller) throws InterruptedException {
        // setup() runs create through visible.
        ResultActivity result = stillScrollBars(controller.setup().get());
        LottieAnimationView done = result.findViewById(R.id.lav_done);
        // The animation loads on a real thread.
        for (int i = 0; i < 500 && done.getComposition() == null; i++) {
            Thread.sleep(10);
            idle(0);
        }
        // Robolectric leaves its windows hidden, and Lottie plays only in a shown one: the
        // loaded animation is told what a phone's window tells it.
        done.onVisibilityAggregated(true);
        // Plays the done animation and whatever the screen runs after it.
        idle(5);
        return result;
    }

    private static java.util.List<Integer> tiles(ResultActivity result) {
        java.util.List<Integer> shown = new java.util.ArrayList<>();
        for (int id : TILES) {
            // isShown needs the view and every ancestor visible, so a tile hidden through its
            // container also counts as hidden.
            if (result.findViewById(id).isShown()) {
                shown.add(id);
            }
        }
        return shown;
    }

    private static View rateUs(ResultActivity result) {
        DialogFragment dialog = (DialogFragment) result.getSupportFragmentManager()
                .findFragmentByTag(DialogRateUs.class.getName());
        // Returns null while no dialog fragment with the tag is attached.
        return dialog == null ? null : dialog.getDialog().getWindow().getDecorView();
    }

    /** Touches the star that gives this rating: its left half for x.5, its right half for x.0. */
    private static void rate(View dialog, float rating) {
        View bar = dialog.findViewById(R.id.rating_bar);
        // Five 36 dp stars 8 dp apart.
        float dp = bar.getWidth() / 212f;
        // Star k = ceil(rating) starts at (k − 1) × 44 dp. For example, 4.5 gives 176 + 10 = 186
        // dp, in the left half of star 5 (176–212), and 4 gives 132 + 30 = 162 dp, in the right
        // half of star 4.
        float x = (float) (Math.ceil(rating) - 1) * 44 * dp + (rating % 1 == 0 ? 30 : 10) * dp;
        long now = SystemClock.uptimeMillis();
        // y is 10 px from the bar's top. Down and up at the same x make a tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    private static int face(View dialog) {
        // Returns the resource id the face drawable was created from, to compare with R.drawable
        // values.
        return shadowOf(((ImageView) dialog.findViewById(R.id.iv_face)).getDrawable()).getCreatedFromResId();
    }
}
