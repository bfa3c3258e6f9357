/*
 * Robolectric tests of EditMessageActivity opened on stored message 3 through the "ID" extra. The
 * fields load read-only and the edit menu action unlocks them. The tests check what save rejects
 * with its different snackbars, that a save resets the alarm to the new time, and that clear asks
 * for confirmation only while there are unsaved changes. Fixtures.type sets the focus before
 * writing text, as a user does, and answerDialog presses a button of the latest dialog.
 */
package net.melvono.fakemessageapp;

import static net.melvono.fakemessageapp.Fixtures.MINUTE;
import static net.melvono.fakemessageapp.Fixtures.snackbar;
import static net.melvono.fakemessageapp.Fixtures.store;
import static net.melvono.fakemessageapp.Fixtures.stored;
import static net.melvono.fakemessageapp.Fixtures.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import net.melvono.fakemessageapp.activities.EditMessageActivity;
import net.melvono.fakemessageapp.utilities.TimeFormat;

/** Job 5: a stored message shown, edited, saved with its alarm reset, or its changes cleared. */
@RunWith(RobolectricTestRunner.class)
public class EditMessageActivityTest {

    /**
     * One hour ahead, so the stored message is still to come.
     */
    private final long at = System.currentTimeMillis() + 60 * MINUTE;

    private EditMessageActivity open() {
        store(3, "111", "Ann", null, "hello", at, false);
        // The "ID" extra must match the id given to store.
        return Robolectric.buildActivity(EditMessageActivity.class, new Intent().putExtra("ID", 3)).setup().get();
    }

    private static String text(EditMessageActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void savesOnlyAChangedMessageWithText() {
        EditMessageActivity activity = open();
        Date date = new Date(at);
        assertEquals("111", text(activity, R.id.text_view_contact));
        // The label string and the stored name are joined by one space.
        assertEquals(activity.getString(R.string.text_send_to) + " Ann", text(activity, R.id.send_to_info));
        // Date's deprecated getters count years from 1900 and months from 0, so both are shifted
        // before formatting.
        assertEquals(TimeFormat.getCustomFormatDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate()),
                text(activity, R.id.text_view_date));
        assertEquals(TimeFormat.getCustomFormatTime(date.getHours(), date.getMinutes()),
                text(activity, R.id.text_view_time));
        assertEquals("hello", text(activity, R.id.edit_text_message));
        // Fields stay disabled until the edit action.
        assertFalse(activity.findViewById(R.id.edit_text_message).isEnabled());

        shadowOf(activity).clickMenuItem(R.id.action_edit);
        assertTrue(activity.findViewById(R.id.change_time).isEnabled());
        type(activity, R.id.edit_text_message, "hello");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Saving the text unchanged shows empty_fields.
        assertEquals(activity.getString(R.string.empty_fields), snackbar(activity));
        type(activity, R.id.edit_text_message, "");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Saving an empty text shows message_control_update, and neither attempt changes the
        // stored "hello".
        assertEquals(activity.getString(R.string.message_control_update), snackbar(activity));
        assertEquals("hello", stored(3).getMessage());

        type(activity, R.id.edit_text_message, "changed");
        // The picker handler is called directly, without its button view.
        activity.showTimePicker(null);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(7, 30);
        // button1 confirms the picker and applies 7:30.
        Fixtures.answerDialog(android.R.id.button1);
        shadowOf(activity).clickMenuItem(R.id.action_save);

        assertEquals(activity.getString(R.string.positive_update), snackbar(activity));
        FakeMessage message = stored(3);
        assertEquals("changed", message.getMessage());
        Calendar saved = Calendar.getInstance();
        saved.setTime(message.getDate());
        assertEquals(7, saved.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, saved.get(Calendar.MINUTE));
        // Saving resets the alarm to the new time, with the message's action "ID_3".
        assertEquals("ID_3", Fixtures.lastAlarm(activity, message.getDate().getTime()).getAction());
        // A successful save leaves edit mode.
        assertFalse(activity.findViewById(R.id.edit_text_message).isEnabled());

        // What was saved is now the stored state: clear asks nothing.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        shadowOf(activity).clickMenuItem(R.id.action_clear);
        assertFalse(activity.findViewById(R.id.edit_text_message).isEnabled());
        assertEquals("changed", text(activity, R.id.edit_text_message));
    }

    @Test
    public void clearWithChangesAsksAndYesRestoresTheStoredValues() {
        EditMessageActivity activity = open();
        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis(at);
        String time = text(activity, R.id.text_view_time);
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        type(activity, R.id.edit_text_message, "other");
        activity.showTimePicker(null);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime((stored.get(Calendar.HOUR_OF_DAY) + 1) % 24, 0);
        Fixtures.answerDialog(android.R.id.button1);
        shadowOf(activity).clickMenuItem(R.id.action_clear);
        // Confirming the clear puts back the stored text and time.
        Fixtures.answerDialog(android.R.id.button1);

        assertEquals("hello", text(activity, R.id.edit_text_message));
        assertEquals(time, text(activity, R.id.text_view_time));
        assertFalse(activity.findViewById(R.id.edit_text_message).isEnabled());
        // Clear changes only the screen; the stored message was never written.
        assertEquals("hello", stored(3).getMessage());

        // Then only the date is changed and saved, with no field focused (the disabled one lost it).
        shadowOf(activity).setCurrentFocus(null);
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        activity.showDatePicker(null);
        // Calendar rolls the month and year as needed, so January 31 becomes February 1.
        stored.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(stored.get(Calendar.YEAR),
                stored.get(Calendar.MONTH), stored.get(Calendar.DAY_OF_MONTH));
        Fixtures.answerDialog(android.R.id.button1);
        shadowOf(activity).clickMenuItem(R.id.action_save);

        assertEquals(activity.getString(R.string.positive_update), snackbar(activity));
        Calendar saved = Calendar.getInstance();
        saved.setTime(stored(3).getDate());
        // The day moves by one while the hour and minute match the original, because the earlier
        // clear had restored the stored time.
        for (int field : new int[]{Calendar.DAY_OF_YEAR, Calendar.HOUR_OF_DAY, Calendar.MINUTE}) {
            assertEquals(stored.get(field), saved.get(field));
        }
    }
}
