/*
 * Robolectric tests of the app lock. The pattern is created through the home tile, the guide and a
 * security answer, Notes is locked, and LockService shows the lock screen when Notes comes to the
 * front. The tests also cover wrong-attempt counts, the settings and the forgotten-pattern path.
 * No thread runs LockService's worker loop: poll() calls its onHandleIntent through reflection on
 * the test thread and a timer ends the loop 400 ms later by clearing keepRunning. front() adds
 * usage events whose time stamps only rise and waits until the wall clock has passed them.
 * openCreate() sets the field main and front() advances clock, and later steps of the same test
 * read both.
 */
package com.midelin.app.booster;

import android.app.Activity;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.midelin.app.booster.activity.AppLockGuideActivity;
import com.midelin.app.booster.activity.LockSecurityActivity;
import com.midelin.app.booster.activity.LockSettingActivity;
import com.midelin.app.booster.activity.PatternActivity;
import com.midelin.app.booster.activity.PatternCreateActivity;
import com.midelin.app.booster.activity.PatternUnlockActivity;
import com.midelin.app.booster.screen.AppLock;
import com.midelin.app.booster.service.LockService;
import com.midelin.app.booster.utils.PreferenceUtils;
import com.midelin.app.booster.widget.LockPatternView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppLockTest extends AppTestBase {
    private static final String NOTES = "com.example.notes";
    /**
     * Cells are numbered row * 3 + column. L runs down the left column and then one cell right. J
     * runs down the right column and then one cell left. Both serve as correct patterns. WRONG has
     * four cells like them, so it counts as an attempt, whereas the three-cell draws in the tests
     * are rejected as too short.
     */
    private static final int[] L = {0, 3, 6, 7};
    private static final int[] J = {2, 5, 8, 7};
    private static final int[] WRONG = {0, 1, 2, 5};
    /**
     * This is the home activity kept by openCreate(), so later tile taps go through it.
     */
    private Activity main;
    /**
     * Holds the time stamp of the last usage event. front() raises it by at least 1 ms for each
     * event, which keeps the events in order.
     */
    private long clock;

    @Test
    public void tileToCreateConfirmAnswerLockAndUnlock() throws Exception {
        // finishSetup() draws L twice and answers "blue", so the tests expect L as the pattern and
        // blue as the answer.
        AppLock lock = finishSetup(openCreate());
        assertTrue(PreferenceUtils.getInstance().getAppLockState());

        // Locked through the search dialog; closing it reloads the tabs with Notes locked.
        lock.findViewById(R.id.tv_edit_search).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.et_search)).setText("note");
        RecyclerView found = search.findViewById(R.id.recycler_view);
        // The filter "note" should leave exactly one row, the Notes app. A tap on it locks Notes,
        // and closing the dialog reloads the tabs.
        waitUntil(() -> found.getChildCount() == 1);
        found.getChildAt(0).performClick();
        search.findViewById(R.id.iv_toolbar_back).performClick();
        // notesRow() is called again on every check because the reload replaces the views, so a
        // row captured earlier would be stale.
        waitUntil(() -> notesRow(lock) != null && ((SwitchCompat) notesRow(lock).findViewById(R.id.sc_lock)).isChecked());
        assertTrue(PreferenceUtils.getInstance().getAppLockList().contains(NOTES));

        // The service is built from the start request the app itself made, which drains the
        // started-service queue.
        LockService service = lockService();
        PatternUnlockActivity unlock = lockScreenFor(service, NOTES);
        assertTrue(texts(unlock).contains("Notes"));
        // Only this app's own broadcast may close it.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(r -> r.getBroadcastReceiver().getClass()
                .getSimpleName().equals("GestureUnlockReceiver") && (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
        // A three-cell draw only raises the short toast. It is not counted as a wrong attempt, so
        // the forgot-password link stays hidden.
        draw(unlock, 0, 1, 2);
        assertEquals(app.getString(R.string.pattern_short_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(texts(unlock).contains(app.getString(R.string.forgot_password)));
        // A single wrong four-cell draw brings up both the error-count text and the
        // forgot-password link.
        draw(unlock, WRONG);
        assertTrue(texts(unlock).contains(app.getString(R.string.password_error_count)));
        assertTrue(texts(unlock).contains(app.getString(R.string.forgot_password)));
        draw(unlock, L);
        idle(1);
        assertTrue(unlock.isFinishing());
        // Back in Notes it stays open; leaving it (relock on minimize, the default) locks it again.
        front(NOTES);
        // While Notes stays in front, a poll must start nothing, which shows that the unlock
        // holds.
        poll(service);
        assertNull(shadowOf(app).peekNextStartedActivity());
        front("com.android.launcher");
        // This poll records that Notes was left. Bringing Notes back then has to open the lock
        // screen again.
        poll(service);
        lockScreenFor(service, NOTES);
    }

    @Test
    public void patternRulesTooShortMismatchAndWrongCount() throws Exception {
        Activity create = openCreate();
        // Three cells are too short even at creation, and the screen says so.
        draw(create, 0, 1, 2);
        assertTrue(texts(create).contains(app.getString(R.string.pattern_event_short)));
        draw(create, L);
        idle(1);
        // A different pattern as the confirmation shows the mismatch message and leaves the screen
        // open for another try.
        draw(create, WRONG);
        assertTrue(texts(create).contains(app.getString(R.string.pattern_event_wrong)));
        assertFalse(create.isFinishing());
        draw(create, L);
        answer(followTo(LockSecurityActivity.class), "blue");
        followTo(AppLock.class);

        // Later visits ask for the pattern; short ones are not counted, the fifth wrong one closes it.
        main.findViewById(R.id.app_lock).performClick();
        Activity pattern = followTo(PatternActivity.class);
        draw(pattern, 0, 1, 2);
        assertEquals(app.getString(R.string.pattern_short_tips), ShadowToast.getTextOfLatestToast());
        // Four wrong attempts leave the screen open with the forgot link, and the fifth closes it.
        for (int i = 0; i < 4; i++) {
            draw(pattern, WRONG);
        }
        assertFalse(pattern.isFinishing());
        assertTrue(texts(pattern).contains(app.getString(R.string.forgot_password)));
        draw(pattern, WRONG);
        assertTrue(pattern.isFinishing());
        // Closing the screen is not lasting: the next tap with the right pattern still reaches
        // AppLock.
        main.findViewById(R.id.app_lock).performClick();
        draw(followTo(PatternActivity.class), L);
        followTo(AppLock.class);
    }

    @Test
    public void settingsChangePatternSwitchOffOnForgotAndRelockOnScreenOff() throws Exception {
        AppLock lock = finishSetup(openCreate());
        // A tap on the row locks Notes directly, without the search dialog.
        notesRow(lock).performClick();
        assertTrue(PreferenceUtils.getInstance().getAppLockList().contains(NOTES));
        lock.findViewById(R.id.iv_toolbar_option).performClick();
        LockSettingActivity settings = followTo(LockSettingActivity.class);
        // Chooses relock on screen off, which the end of the test depends on.
        settings.findViewById(R.id.rb_screen_off).performClick();
        settings.findViewById(R.id.sc_hide_pattern).performClick();
        assertTrue(PreferenceUtils.getInstance().getLockIsHideLine());

        settings.findViewById(R.id.app_lock_change_pattern).performClick();
        // The request is only peeked, so follow() can still open it and its Intent can be handed
        // back to settings with the creator's result.
        Intent request = shadowOf(app).peekNextStartedActivity();
        Activity create = follow();
        // J is drawn twice, once to set it and once to confirm it, and it replaces L.
        draw(create, J);
        idle(1);
        draw(create, J);
        // Robolectric does not return a finished activity's result to its caller, so the result
        // code is passed by hand. Settings then shows the reset toast.
        shadowOf(settings).receiveResult(request, shadowOf(create).getResultCode(), null);
        assertEquals(app.getString(R.string.pattern_reset_succeeded), ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.sc_app_lock).performClick();
        assertFalse(PreferenceUtils.getInstance().getAppLockState());
        // Switching the lock off has to stop LockService as well as clear the saved state.
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        settings.findViewById(R.id.sc_app_lock).performClick();
        assertTrue(PreferenceUtils.getInstance().getAppLockState());
        lock.findViewById(R.id.iv_toolbar_option).performClick();
        // Settings opened afresh still shows hide pattern checked, so the choice was saved.
        assertTrue(((SwitchCompat) followTo(LockSettingActivity.class).findViewById(R.id.sc_hide_pattern)).isChecked());

        LockService service = lockService();
        PatternUnlockActivity unlock = lockScreenFor(service, NOTES);
        // L is no longer the pattern, so drawing it counts as a wrong attempt.
        draw(unlock, L);
        assertTrue(texts(unlock).contains(app.getString(R.string.password_error_count)));
        unlock.findViewById(R.id.tv_pattern_info).performClick();
        Activity security = followTo(LockSecurityActivity.class);
        // A wrong answer only raises a toast, and "blue" leads on to pattern creation.
        answer(security, "red");
        assertEquals(app.getString(R.string.answer_question_error), ShadowToast.getTextOfLatestToast());
        answer(security, "blue");
        followTo(PatternCreateActivity.class);
        // Drawing the current pattern J on the lock screen, which is still open, unlocks and
        // finishes it.
        draw(unlock, J);
        idle(1);
        assertTrue(unlock.isFinishing());
        // Relock on screen off: leaving Notes and coming back does not lock it, screen off does.
        front("com.android.launcher");
        poll(service);
        front(NOTES);
        poll(service);
        // Leaving Notes and coming back starts nothing while relock waits for screen off.
        assertNull(shadowOf(app).peekNextStartedActivity());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(1);
        lockScreenFor(service, NOTES);
    }

    /** From the home tile through the guide (which first asks for access) to pattern creation. */
    private Activity openCreate() throws Exception {
        installApp(NOTES, "Notes", false);
        addLauncherEntry(NOTES);
        // Done after the install, so the start-up work sees Notes among the apps.
        app.onCreate(); // the process starts with Notes installed
        main = startApp();
        main.findViewById(R.id.app_lock).performClick();
        Activity guide = follow();
        assertTrue(guide instanceof AppLockGuideActivity);
        guide.findViewById(R.id.tv_start).performClick();
        // The first tap starts nothing while usage access and overlay are missing. After both are
        // granted, the same tap reaches pattern creation.
        assertNull(shadowOf(app).peekNextStartedActivity());
        grantUsageAccess();
        grantOverlay();
        guide.findViewById(R.id.tv_start).performClick();
        return followTo(PatternCreateActivity.class);
    }

    private AppLock finishSetup(Activity create) throws Exception {
        draw(create, L);
        idle(1);
        // After the first draw the screen asks for the pattern again, and the second draw of L
        // confirms it.
        assertTrue(texts(create).contains(app.getString(R.string.pattern_event_confirm)));
        draw(create, L);
        answer(followTo(LockSecurityActivity.class), "blue");
        AppLock lock = followTo(AppLock.class);
        // Waits until the user-apps tab has been filled and lists Notes.
        waitUntil(() -> notesRow(lock) != null);
        return lock;
    }

    private static void answer(Activity security, String text) {
        ((EditText) security.findViewById(R.id.edt_answer)).setText(text);
        // The toolbar option button submits the typed answer.
        security.findViewById(R.id.iv_toolbar_option).performClick();
    }

    /** The first (Notes') row of the user-apps tab, once shown. */
    private static View notesRow(AppLock lock) {
        // Returns null while the adapter, the tab fragment's view or the first row is not there
        // yet, which lets waitUntil poll it safely.
        PagerAdapter tabs = ((ViewPager) lock.findViewById(R.id.view_pager)).getAdapter();
        View users = tabs == null ? null : ((FragmentStatePagerAdapter) tabs).getItem(0).getView();
        return users == null ? null : ((RecyclerView) users.findViewById(R.id.recycler_view)).getChildAt(0);
    }

    /** LockService as the system creates it from the start the app asked for. */
    private LockService lockService() {
        Intent started = null;
        // Reads every started service and keeps the last LockService start. This empties the queue
        // as it goes.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (LockService.class.getName().equals(i.getComponent().getClassName())) {
                started = i;
            }
        }
        assertNotNull("LockService was not started", started);
        // The service is only created. Its loop runs just when poll() calls it.
        return Robolectric.buildService(LockService.class, started).create().get();
    }

    /** Runs the service's worker loop here for 400 ms, ended by its own flag (as onDestroy does). */
    private static void poll(LockService service) throws Exception {
        // A daemon timer, so a pending timer thread cannot keep the JVM alive. It clears the flag
        // from another thread while this one is inside the loop.
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                service.keepRunning = false;
            }
        }, 400);
        // The flag is set true after the timer is scheduled and before the call. Without it the
        // loop would end at once if an earlier poll had left it false.
        service.keepRunning = true;
        // onHandleIntent is protected, so it is reached through reflection and called with a null
        // Intent.
        Method onHandleIntent = LockService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, (Object) null);
    }

    /**
     * Brings an app to the front, as usage events report it. The event is past when the service
     * next looks: its queries end before the current millisecond.
     */
    private void front(String pkg) throws InterruptedException {
        // If two calls fall in the same millisecond t, the second gets t + 1, so no two events
        // share a time stamp.
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(pkg, clock, UsageEvents.Event.ACTIVITY_RESUMED);
        // With an event at 1000, the wait lasts until the clock reads 1001, so the service's next
        // query includes it.
        while (System.currentTimeMillis() <= clock) {
            Thread.sleep(1);
        }
    }

    /** The app comes to the front, the service opens the lock screen, which then is in front. */
    private PatternUnlockActivity lockScreenFor(LockService service, String pkg) throws Exception {
        // Notes comes to the front and the poll has to start the lock screen. This app is then
        // reported in front, as the lock screen would be, before followTo opens it.
        front(pkg);
        poll(service);
        front(app.getPackageName());
        PatternUnlockActivity unlock = followTo(PatternUnlockActivity.class);
        // Started once, though the app was still reported in front until the lock screen was.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            // Any further starts left in the queue must not be a second lock screen.
            assertFalse(PatternUnlockActivity.class.getName().equals(i.getComponent().getClassName()));
        }
        return unlock;
    }

    /** Drags a finger over the given cells (row * 3 + column) of the screen's pattern grid. */
    private static void draw(Activity activity, int... cells) {
        LockPatternView view = activity.findViewById(R.id.lock_pattern_view);
        // Each cell's centre is used. Cell 7, for example, is column 1 and row 2, so x = 1.5 *
        // width and y = 2.5 * height.
        float width = view.getWidth() / 3f, height = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            x = (cells[i] % 3 + 0.5f) * width;
            y = (cells[i] / 3 + 0.5f) * height;
            // The first cell gets ACTION_DOWN and each later cell gets ACTION_MOVE, all stamped
            // with the same time t.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up event at the last cell ends the gesture, and that is when the screen checks the
        // pattern.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }
}
