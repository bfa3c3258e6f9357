/*
 * Robolectric tests of ContactsActivity using Realm messages and the fake contacts provider in
 * Fixtures. Each number gets one row showing its newest message that is already due. The tests
 * cover taps that open TalkActivity, long-press deletion behind a confirm dialog, the empty-list
 * image, and ContactsObserver's reduction fed directly by an Observable. row finds a laid-out
 * child by the text in its contact field: the stored name when there is one, else the number.
 */
package net.melvono.fakemessageapp;

import static net.melvono.fakemessageapp.Fixtures.MINUTE;
import static net.melvono.fakemessageapp.Fixtures.store;
import static net.melvono.fakemessageapp.Fixtures.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.melvono.fakemessageapp.activities.ContactsActivity;
import net.melvono.fakemessageapp.activities.ListMessagesActivity;
import net.melvono.fakemessageapp.activities.TalkActivity;
import net.melvono.fakemessageapp.adapters.ContactsAdapter;
import net.melvono.fakemessageapp.observers.ContactsObserver;
import net.melvono.fakemessageapp.utilities.TimeFormat;

import rx.Observable;

/** Job 2: the conversations, one row per number with its newest due message. */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    private final long now = System.currentTimeMillis();

    /**
     * Searches only the children laid out on screen, which covers the few rows these tests make.
     * It fails the test when no row matches.
     */
    static View row(RecyclerView list, String contact) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_contact)).getText().toString().equals(contact)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + contact);
    }

    @Test
    public void rowsShowTheNewestDueMessageAndOpenTheConversation() {
        // The fake provider holds a photo only for data row 42, so Bob's row, stored with photo
        // 42, gets a bitmap.
        Fixtures.contactsProvider();
        store(1, "111", null, null, "old", now - 10 * MINUTE, false);
        store(2, "111", null, null, "newer", now - 5 * MINUTE, false);
        // Ten minutes ahead, this message is not yet due. "newer", five minutes ago, is therefore
        // the one shown for 111.
        store(3, "111", null, null, "future", now + 10 * MINUTE, false);
        FakeMessage bob = store(4, "222", "Bob", 42, "hi", now - MINUTE, false);
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        // Four messages but only two numbers give two rows.
        assertEquals(2, list.getAdapter().getItemCount());
        View number = row(list, "111");
        assertEquals("newer", Fixtures.text(number, R.id.txt_message));
        View named = row(list, "Bob");
        assertEquals("hi", Fixtures.text(named, R.id.txt_message));
        Date date = bob.getDate();
        // The time shows only hour and minute, formatted by TimeFormat.
        assertEquals(TimeFormat.getCustomFormatTime(date.getHours(), date.getMinutes()), Fixtures.text(named, R.id.txt_time));
        assertTrue(((ImageView) named.findViewById(R.id.img_contact)).getDrawable() instanceof BitmapDrawable);

        named.performClick();
        Intent talk = shadowOf(activity).getNextStartedActivity();
        assertEquals(TalkActivity.class.getName(), talk.getComponent().getClassName());
        assertEquals("222", talk.getStringExtra("NUMBER"));
        assertEquals("Bob", talk.getStringExtra("CONTACT_NAME"));
        assertEquals(42, talk.getIntExtra("PHOTO", -1));
        number.performClick();
        talk = shadowOf(activity).getNextStartedActivity();
        assertEquals("111", talk.getStringExtra("NUMBER"));
        // A row with no stored name sends no CONTACT_NAME extra at all.
        assertFalse(talk.hasExtra("CONTACT_NAME"));

        shadowOf(activity).clickMenuItem(R.id.action_list);
        assertEquals(ListMessagesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressDeletesThatNumbersDueMessagesAndReloads() {
        store(1, "111", null, null, "old", now - 10 * MINUTE, false);
        store(2, "111", null, null, "newer", now - 5 * MINUTE, false);
        store(3, "111", null, null, "future", now + 10 * MINUTE, false);
        store(4, "222", null, null, "hi", now - MINUTE, false);
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        row(list, "111").performLongClick();
        // button2 is "no": message 1 must survive the cancelled delete.
        Fixtures.answerDialog(android.R.id.button2);
        assertNotNull(stored(1));
        row(list, "111").performLongClick();
        // button1 is "yes": the delete runs and the list reloads.
        Fixtures.answerDialog(android.R.id.button1);

        assertNull(stored(1));
        assertNull(stored(2));
        assertNotNull(stored(3));
        assertNotNull(stored(4));
        // Only 111's due messages, 1 and 2, are deleted. Its future message 3 and number 222's
        // message stay, and the list reloads to one row.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aRowKeepsItsOwnContactWhenTheListChanges() {
        // Bob's stored photo 42 has a bitmap in the fake provider, which the assert after the
        // delete compares against.
        Fixtures.contactsProvider();
        store(1, "111", null, null, "one", now - MINUTE, false);
        store(2, "222", "Bob", 42, "two", now - MINUTE, false);
        store(3, "333", null, null, "three", now - MINUTE, false);
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        ContactsAdapter adapter = (ContactsAdapter) list.getAdapter();
        View bob = row(list, "Bob");
        ImageView photo = bob.findViewById(R.id.img_contact);
        Bitmap bobs = ((BitmapDrawable) photo.getDrawable()).getBitmap();

        // Deleting row 0 shifts the later rows. Clicking Bob's old view must still open 222, so
        // the row keeps its own contact rather than reading one by a stale position.
        adapter.deleteItem(0);
        bob.performClick();
        assertEquals("222", shadowOf(activity).getNextStartedActivity().getStringExtra("NUMBER"));
        // Bob's row, bound again to a number without contact, drops his photo.
        adapter.bindViewHolder((ContactsAdapter.ContactChatHolder) list.getChildViewHolder(bob), 1);
        // After the rebind the image view holds a different bitmap from Bob's.
        assertNotSame(bobs, ((BitmapDrawable) photo.getDrawable()).getBitmap());
    }

    @Test
    public void onlyFutureMessagesShowTheEmptyImage() {
        // A message ten minutes ahead is not due, so no row appears.
        store(1, "111", null, null, "future", now + 10 * MINUTE, false);
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();

        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_empty_list).getVisibility());
        // An empty list shows the image but leaves the activity open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void observerKeepsTheLaterOfTwoMessagesInTheSameMinute() {
        // Integer division floors to a whole minute. For example, 125_500 ms becomes 2 * 60_000 =
        // 120_000 ms, so minute + 1 stays in that same minute.
        long minute = (now - 10 * MINUTE) / MINUTE * MINUTE;
        @SuppressWarnings("unchecked")
        Map<String, FakeMessageBundle>[] rows = new Map[1];
        // "answer" is one millisecond later than "fake" in the same minute, so it wins for 111.
        // "future" is not due and is dropped. 222 has only "other".
        Observable.from(Arrays.asList(message("111", "fake", minute), message("111", "answer", minute + 1),
                        message("111", "future", now + MINUTE), message("222", "other", minute)))
                .subscribe(new ContactsObserver(RuntimeEnvironment.getApplication(), values -> rows[0] = values));

        assertEquals(2, rows[0].size());
        assertEquals("answer", rows[0].get("111").getMessage());
        assertEquals("other", rows[0].get("222").getMessage());
    }

    /**
     * Builds an unmanaged FakeMessage that is never stored in Realm and is fed straight to the
     * observer.
     */
    private static FakeMessage message(String number, String text, long date) {
        FakeMessage message = new FakeMessage();
        message.setContactNumber(number);
        message.setMessage(text);
        message.setDate(new Date(date));
        return message;
    }
}
