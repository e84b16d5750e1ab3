/*
 * Tests the notification cleaner from the home tile through the guide, the access dialog, the
 * settings screen, the listener service, the list screen and the summary notification.
 * connectListener builds the service and keeps it in a field. post() then mimics the system by
 * putting a notification in the shade and calling onNotificationPosted. The tests compare the
 * listener's taken list with what is still in the shade to see which posts it took. summary()
 * inflates the summary notification's layout to read its count and visible icons.
 */
package com.midelin.app.booster;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.midelin.app.booster.activity.NotificationGuideActivity;
import com.midelin.app.booster.activity.NotificationSettingActivity;
import com.midelin.app.booster.activity.ResultActivity;
import com.midelin.app.booster.dialog.DialogRequestPermission;
import com.midelin.app.booster.screen.NotificationClean;
import com.midelin.app.booster.service.NotificationServiceListener;
import com.midelin.app.booster.utils.NotificationUtils;
import com.midelin.app.booster.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationCleanTest extends AppTestBase {
    /**
     * This field stays null until connectListener runs, and post() needs it set.
     */
    private NotificationServiceListener listener;

    @Test
    public void guideSettingsListenerScreenAndClean() throws Exception {
        // The test expects the first app to be listed among the social apps and switched on at
        // first visit. The other two appear in the third-party list.
        installApp("com.whatsapp", "WhatsApp", false);
        installApp("com.test.news", "News", false);
        installApp("com.test.shop", "Shop", false);
        Activity main = startApp();
        main.findViewById(R.id.notification_clean).performClick();
        // started() skips other intents from the tap and takes the one that opens the guide.
        ActivityController<NotificationGuideActivity> guide = Robolectric.buildActivity(NotificationGuideActivity.class,
                started(intent -> String.valueOf(intent.getComponent()).contains(".NotificationGuideActivity"))).setup();
        View enable = guide.get().findViewById(R.id.tv_enable);
        assertEquals(View.INVISIBLE, enable.getVisibility());
        // Without this, the window stays hidden and the enable button never becomes visible.
        shown(guide.get());
        waitUntil(() -> enable.getVisibility() == View.VISIBLE, 50);

        // No access yet: enable explains it, then opens the system's listener settings.
        enable.performClick();
        idle(1);
        DialogFragment dialog = (DialogFragment) guide.get().getSupportFragmentManager()
                .findFragmentByTag(DialogRequestPermission.class.getName());
        dialog.getDialog().findViewById(R.id.tv_grant_now).performClick();
        idle(1);
        // Fails the test unless the system listener settings were requested.
        started(intent -> Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.equals(intent.getAction()));
        grantNotificationAccess();
        connectListener();
        // Posted while cleaning is still off: it stays in the shade.
        post("com.whatsapp", 1, "Ann", "Hi", System.currentTimeMillis() - 5 * 60000);
        // On resume, the guide sees that access was granted and finishes.
        guide.pause().resume();
        assertTrue(guide.get().isFinishing());

        // First visit: cleaning on, every social app chosen; News is chosen by its switch.
        NotificationSettingActivity setting = followTo(NotificationSettingActivity.class);
        waitUntil(() -> !setting.findViewById(R.id.progress_bar).isShown(), 50);
        idle(1);
        RecyclerView social = setting.findViewById(R.id.rcv_social);
        RecyclerView third = setting.findViewById(R.id.rcv_third);
        assertTrue(texts(social), texts(social).startsWith("WhatsApp\ncom.whatsapp\n"));
        assertTrue(((SwitchCompat) social.getChildAt(0).findViewById(R.id.sc_app)).isChecked());
        assertEquals("News\ncom.test.news\n\nShop\ncom.test.shop\n\n", texts(third));
        // Turns on the first third-party row, News. Shop stays unchosen.
        third.getChildAt(0).findViewById(R.id.sc_app).performClick();
        // Nothing is taken while the settings screen is open; the earlier post is still in the
        // shade.
        assertEquals(1, listener.getActiveNotifications().length);
        // Save takes in what is already in the shade and opens the list.
        setting.findViewById(R.id.iv_toolbar_option).performClick();
        assertEquals(0, listener.getActiveNotifications().length);
        NotificationClean screen = followTo(NotificationClean.class);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(screen), texts(screen).contains("Ann\nHi\n5 min ago"));

        // New posts of the chosen apps are taken from the shade; Shop was not chosen.
        post("com.whatsapp", 2, "Bob", "Hello", System.currentTimeMillis());
        post("com.test.news", 3, "Sale", "Half price", System.currentTimeMillis());
        post("com.test.shop", 4, "Deal", "Buy", System.currentTimeMillis());
        idle(1);
        assertEquals(3, list.getAdapter().getItemCount());
        // The list puts the newest post first: Sale, then Bob, then the older Ann.
        assertTrue(texts(screen), texts(screen).contains("Sale\nHalf price\nJust now\nBob\nHello\nJust now\nAnn"));
        // Shop's post is the only one left in the shade, because Shop was not chosen.
        assertEquals("com.test.shop", listener.getActiveNotifications()[0].getPackageName());
        // Here there are three messages from two apps, and the summary shows three icons.
        assertEquals("3 messages, 3 icons", summary());

        // A tap opens the notification's own intent.
        list.getChildAt(1).performClick();
        // Row 1 is Bob's post with id 2, so notification() built its intent for the ".Chat2"
        // class.
        assertEquals("com.whatsapp.Chat2", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A swipe removes one row here and in the listener.
        swipe(list, list.getChildAt(0));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, listener.getNotificationInfoList().size());
        assertEquals("Bob", listener.getNotificationInfoList().get(0).getTitle());
        assertEquals("2 messages, 2 icons", summary());

        // Clean all: the listener is emptied, the summary goes, the result shows.
        screen.findViewById(R.id.tv_clean).performClick();
        assertEquals(0, listener.getNotificationInfoList().size());
        // Cleaning all removes the summary notification too.
        assertNull(shadowOf(notificationManager()).getNotification(NotificationUtils.NOTIFICATION_ID_CLEAN));
        ResultActivity result = followTo(ResultActivity.class);
        assertEquals("Notifications cleaned", ((TextView) result.findViewById(R.id.tv_1)).getText().toString());

        // From the tile again (feature used, access granted): the empty list.
        main.findViewById(R.id.notification_clean).performClick();
        NotificationClean empty = followTo(NotificationClean.class);
        assertTrue(texts(empty), texts(empty).contains("No notifications to clean"));
    }

    @Test
    public void listenerTakesOnlyChosenClearableAppsWhileOnAndInWindow() throws Exception {
        installApp("com.test.chat", "Chat", false);
        installApp("com.test.other", "Other", false);
        grantNotificationAccess();
        PreferenceUtils.getInstance().setUsedNotification();
        // Chooses the chat app and the app's own package. The test shows the app's own posts are
        // still never taken.
        PreferenceUtils.getInstance().setAppNotificationList(new LinkedList<>(Arrays.asList("com.test.chat", app.getPackageName())));
        connectListener();

        // Off: nothing is taken.
        post("com.test.chat", 1, "One", "a", System.currentTimeMillis());
        assertEquals(0, listener.getNotificationInfoList().size());

        // On, but the clock is outside the cleaning window.
        PreferenceUtils.getInstance().setNotificationClean(true);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Window times are hour × 100 + minutes. The window starts two hours ahead, so the current
        // hour is outside. For example, at 22 the window runs from 0 to 100.
        PreferenceUtils.getInstance().setNotificationStart((hour + 2) % 24 * 100);
        PreferenceUtils.getInstance().setNotificationStop((hour + 3) % 24 * 100);
        post("com.test.chat", 2, "Two", "b", System.currentTimeMillis());
        assertEquals(0, listener.getNotificationInfoList().size());

        // From this hour to the next day's hour before it; unchosen, ongoing and own notifications stay.
        PreferenceUtils.getInstance().setNotificationStart(hour * 100);
        // This covers the whole day by wrapping past midnight. For example, at 9 the window runs
        // from 900 to the next day's 859.
        PreferenceUtils.getInstance().setNotificationStop((hour + 23) % 24 * 100 + 59);
        post("com.test.other", 3, "Three", "c", System.currentTimeMillis());
        Notification ongoing = notification("com.test.chat", 4, "Four", "d");
        ongoing.flags |= Notification.FLAG_ONGOING_EVENT;
        post(ongoing, "com.test.chat", 4, System.currentTimeMillis());
        post(app.getPackageName(), 5, "Five", "e", System.currentTimeMillis());
        assertEquals(0, listener.getNotificationInfoList().size());
        // All five posts, including the two earlier chat posts, remain in the shade.
        assertEquals(5, listener.getActiveNotifications().length);

        // Switching cleaning off and on in the settings takes in what the rules allow from the shade.
        NotificationSettingActivity setting = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        SwitchCompat clean = setting.findViewById(R.id.sc_notification_clean);
        // The switch reflects the cleaning preference set above.
        assertTrue(clean.isChecked());
        clean.performClick();
        assertEquals(0, listener.getNotificationInfoList().size());
        clean.performClick();
        // Turning cleaning on takes the two earlier clearable chat posts, One and Two. The other
        // app's post, the ongoing post and the app's own post stay.
        assertEquals(2, listener.getNotificationInfoList().size());
        // The earlier post, One, is at index 1 and the later post, Two, is at index 0.
        assertEquals("One", listener.getNotificationInfoList().get(1).getTitle());
        assertEquals(3, listener.getActiveNotifications().length);
        assertEquals("2 messages, 2 icons", summary());

        // Off again: the summary goes and new posts stay.
        clean.performClick();
        assertNull(shadowOf(notificationManager()).getNotification(NotificationUtils.NOTIFICATION_ID_CLEAN));
        post("com.test.chat", 6, "Six", "f", System.currentTimeMillis());
        // With cleaning off, the new post is not taken and the count stays at 2.
        assertEquals(2, listener.getNotificationInfoList().size());
    }

    /** The system tells the app its window shows (Robolectric leaves it hidden): animations play. */
    private static void shown(Activity activity) {
        // Calls the hidden dispatchAppVisibility(true) on the window's ViewRootImpl by reflection.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    /** The system binds the listener once access is granted. */
    private void connectListener() {
        // The system would bind the service. Here it is created directly and told that it is
        // connected.
        listener = Robolectric.buildService(NotificationServiceListener.class).create().get();
        listener.onListenerConnected();
    }

    private Notification notification(String pkg, int id, String title, String text) {
        // Each id gets its own class name, pkg + ".Chat" + id, so a tap can be traced to its post.
        Intent open = new Intent(Intent.ACTION_VIEW).setClassName(pkg, pkg + ".Chat" + id);
        return new Notification.Builder(app, "messages").setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(title).setContentText(text)
                .setContentIntent(PendingIntent.getActivity(app, id, open, PendingIntent.FLAG_IMMUTABLE)).build();
    }

    private void post(String pkg, int id, String title, String text, long when) {
        post(notification(pkg, id, title, text), pkg, id, when);
    }

    /** As the system does: the notification shows in the shade and the listener is told. */
    private void post(Notification notification, String pkg, int id, long when) {
        // Tag and override group key are null, the uid is this process's, initial pid 0, and the
        // post time is the given when.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0,
                notification, Process.myUserHandle(), null, when);
        // The notification goes into the shade before the callback, so the listener already sees
        // it among the active notifications.
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The summary notification's message count and number of app icons. */
    private String summary() {
        Notification summary = shadowOf(notificationManager()).getNotification(NotificationUtils.NOTIFICATION_ID_CLEAN);
        // Applies the summary's RemoteViews into a throwaway parent to get real views. This fails
        // if no summary is posted.
        View view = summary.contentView.apply(app, new FrameLayout(app));
        int icons = 0;
        // Checks the ten slots iv_icon_0 to iv_icon_9, which are found by name, and counts the
        // visible ones.
        for (int i = 0; i < 10; i++) {
            int id = app.getResources().getIdentifier("iv_icon_" + i, "id", app.getPackageName());
            icons += view.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return ((TextView) view.findViewById(R.id.tv_count)).getText() + " messages, " + icons + " icons";
    }

    private Intent started(Predicate<Intent> wanted) {
        // Each call consumes one started intent. Intents passed over before the match are lost to
        // later checks.
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null;
             intent = shadowOf(app).getNextStartedActivity()) {
            if (wanted.test(intent)) { // newest first
                return intent;
            }
        }
        throw new AssertionError("not started");
    }

    /** A finger drags the row sideways across most of the list. */
    private static void swipe(RecyclerView list, View row) {
        long t = SystemClock.uptimeMillis();
        // Starts at a quarter of the row's width, in the middle of its height.
        float x = row.getWidth() / 4f;
        float y = row.getY() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of width/15 each cover 2/3 of the width. For a 1080 px row this goes from
            // 270 to 990, and the finger lifts at 1026.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * row.getWidth() / 15f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + row.getWidth() * 0.7f, y, 0));
        // Lets the swipe animation and the removal run.
        idle(2);
    }
}
