/*
 * Robolectric tests of AlarmReceiver and AlarmService against messages stored in Realm through
 * Fixtures. fire sends the broadcast that an alarm of the app delivers, and then runs the main
 * looper so the receiver's posted work finishes before the asserts. The first test checks each
 * notification's title, text and tap intent. The second advances the looper clock to drive the
 * service's repeated scheduling.
 */
package net.melvono.fakemessageapp;

import static net.melvono.fakemessageapp.Fixtures.MINUTE;
import static net.melvono.fakemessageapp.Fixtures.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import net.melvono.fakemessageapp.activities.TalkActivity;
import net.melvono.fakemessageapp.brodcastrecivers.AlarmReceiver;
import net.melvono.fakemessageapp.brodcastrecivers.AlarmService;

/** Jobs 7 and 8: an alarm posts its message's notification; the service sets the alarms again. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read once per test instance; every stored date in the test is an offset from it.
     */
    private final long now = System.currentTimeMillis();

    private void fire(int id) {
        // The action "ID_" plus the id matches what the app sets on its alarms, and
        // Fixtures.lastAlarm requires the ALARM_FAKE_MESSAGE extra to be present.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).setAction("ID_" + id)
                .putExtra("ALARM_FAKE_MESSAGE", 0).putExtra("ID_FAKE_MESSAGE", id));
        Fixtures.idle();
    }

    @Test
    public void anAlarmPostsTheMessageFromItsContact() {
        store(1, "111", "Ann", 42, "Wake up", now, false);
        store(2, "222", null, null, "Hi", now, false);
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        fire(1);
        fire(2);
        // No message 99 is stored, so the count of 2 below shows this broadcast posts nothing.
        fire(99);

        assertEquals(2, notifications.size());
        // Notification ids follow message ids, so id 1 is Ann's message.
        Notification named = notifications.getNotification(1);
        assertEquals("Ann", named.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Wake up", named.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent talk = shadowOf(named.contentIntent).getSavedIntent();
        assertEquals(TalkActivity.class.getName(), talk.getComponent().getClassName());
        assertEquals("111", talk.getStringExtra("NUMBER"));
        assertEquals("Ann", talk.getStringExtra("CONTACT_NAME"));
        // The stored photo id 42 is passed on to TalkActivity.
        assertEquals(42, talk.getIntExtra("PHOTO", -1));
        // Message 2 has no contact name, so its title falls back to the number "222".
        assertEquals("222", notifications.getNotification(2).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void theServiceSetsTheFutureMessagesAlarmsEveryFiveMinutes() {
        FakeMessage future = store(1, "111", null, null, "later", now + 60 * MINUTE, false);
        store(2, "111", null, null, "past", now - MINUTE, false);
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Right after start no alarm is set yet; the first pass runs only after five minutes of
        // looper time.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Only the future message gets an alarm. The one a minute in the past gets none.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals("ID_1", Fixtures.lastAlarm(app, future.getDate().getTime()).getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // A second pass sets the same alarm again, with the same PendingIntent action "ID_1", and
        // AlarmManager replaces it, so the count stays 1.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }
}
