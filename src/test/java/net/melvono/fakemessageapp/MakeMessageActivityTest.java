/*
 * Robolectric tests of MakeMessageActivity. A typed message is stored with the highest id plus
 * one, its date and time set through the pickers, and an alarm set at that time. The tests also
 * check that a missing field stores nothing and that a picked contact fills the number, name and
 * photo. When opened from a conversation with its extras, the number is fixed and up closes the
 * screen. Each test reads the stored message back from Realm to check it.
 */
package net.melvono.fakemessageapp;

import static net.melvono.fakemessageapp.Fixtures.snackbar;
import static net.melvono.fakemessageapp.Fixtures.store;
import static net.melvono.fakemessageapp.Fixtures.stored;
import static net.melvono.fakemessageapp.Fixtures.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import net.melvono.fakemessageapp.activities.ListMessagesActivity;
import net.melvono.fakemessageapp.activities.MakeMessageActivity;

/** Job 4: a new fake message, stored with the next id and an alarm at its time. */
@RunWith(RobolectricTestRunner.class)
public class MakeMessageActivityTest {

    @Test
    public void storesTypedMessageWithTheNextIdAndSetsItsAlarm() {
        // An existing id 7 makes the new message id 8; its date at epoch 0 lies in the past.
        store(7, "999", null, null, "earlier", 0L, false);
        MakeMessageActivity activity = Robolectric.buildActivity(MakeMessageActivity.class).setup().get();
        // Next year keeps the picked date in the future whatever the test date is.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        type(activity, R.id.edit_make_contact, "333");
        activity.showDatePicker(null);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, Calendar.MARCH, 9);
        Fixtures.answerDialog(android.R.id.button1);
        activity.showTimePicker(null);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(14, 5);
        Fixtures.answerDialog(android.R.id.button1);
        // The date line pads the day to two digits and uses the short month name.
        assertEquals(activity.getString(R.string.text_info_date) + " 09 Mar " + year,
                ((TextView) activity.findViewById(R.id.out_data)).getText().toString());
        type(activity, R.id.edit_make_text, "Ring me");
        shadowOf(activity).clickMenuItem(R.id.action_done);

        assertEquals(activity.getString(R.string.positive_creation), snackbar(activity));
        // 7 + 1 = 8.
        FakeMessage message = stored(8);
        assertEquals("333", message.getContactNumber());
        assertEquals("Ring me", message.getMessage());
        assertFalse(message.isSentByUser());
        assertNull(message.getContactName());
        Calendar at = Calendar.getInstance();
        at.setTime(message.getDate());
        assertEquals(year, at.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, at.get(Calendar.MONTH));
        assertEquals(9, at.get(Calendar.DAY_OF_MONTH));
        assertEquals(14, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        // The alarm is set at exactly the stored time.
        Intent alarm = Fixtures.lastAlarm(activity, message.getDate().getTime());
        assertEquals("ID_8", alarm.getAction());
        assertEquals(8, alarm.getIntExtra("ID_FAKE_MESSAGE", -1));

        // Outside a conversation, up opens the message list.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(ListMessagesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyFieldStoresNothing() {
        MakeMessageActivity activity = Robolectric.buildActivity(MakeMessageActivity.class).setup().get();
        type(activity, R.id.edit_make_contact, "333");
        shadowOf(activity).clickMenuItem(R.id.action_done);

        assertEquals(activity.getString(R.string.empty_fields), snackbar(activity));
        // With the message text empty, nothing is written to Realm.
        assertEquals(0, Fixtures.storedCount());
    }

    @Test
    public void aPickedContactGivesNameNumberAndPhoto() {
        Fixtures.contactsProvider();
        MakeMessageActivity activity = Robolectric.buildActivity(MakeMessageActivity.class).setup().get();
        activity.getContact(activity.findViewById(R.id.btn_contact));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick asks for phone entries, so the result points to a phone data row.
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.getType());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "5")));
        assertEquals("555 0101", ((TextView) activity.findViewById(R.id.edit_make_contact)).getText().toString());
        type(activity, R.id.edit_make_text, "Hello");
        shadowOf(activity).clickMenuItem(R.id.action_done);
        Fixtures.idle();

        // With nothing stored before, the first id is 1.
        FakeMessage message = stored(1);
        assertEquals("555 0101", message.getContactNumber());
        assertEquals("Ann", message.getContactName());
        // The phone row's PHOTO_ID, 42, is stored as the message's photo id.
        assertEquals(Integer.valueOf(42), message.getIdPhoto());

        type(activity, R.id.edit_make_contact, "777");
        shadowOf(activity).clickMenuItem(R.id.action_done);
        Fixtures.idle();
        // Typing another number after a pick drops the picked name.
        assertNull(stored(2).getContactName());
    }

    @Test
    public void fromAConversationTheNumberIsFixedAndUpGoesBack() {
        // Only the presence of from_talk_activity is set; its value is empty. NAME and PHOTO carry
        // the conversation's contact.
        Intent fromTalk = new Intent().putExtra("from_talk_activity", "")
                .putExtra("NUMBER", "444").putExtra("NAME", "Cy").putExtra("PHOTO", 42);
        MakeMessageActivity activity = Robolectric.buildActivity(MakeMessageActivity.class, fromTalk).setup().get();
        TextView number = activity.findViewById(R.id.edit_make_contact);
        assertEquals("444", number.getText().toString());
        assertFalse(number.isEnabled());
        // Both the number field and the contact button are disabled, so the number cannot change.
        assertFalse(activity.findViewById(R.id.btn_contact).isEnabled());
        type(activity, R.id.edit_make_text, "Call back");
        shadowOf(activity).clickMenuItem(R.id.action_done);
        Fixtures.idle();

        FakeMessage message = stored(1);
        assertEquals("Cy", message.getContactName());
        assertEquals(Integer.valueOf(42), message.getIdPhoto());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // From a conversation, up finishes this screen instead of starting the list.
        assertTrue(activity.isFinishing());
    }
}
