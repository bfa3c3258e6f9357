/*
 * Robolectric tests of ListMessagesActivity using Realm messages and the fake contacts provider.
 * Three messages are stored out of date order, one of them sent by the user. The test checks which
 * rows appear and their order, their view type and labels, the edit intent from a tap, the
 * make-message menu action, and the list count after a stop and restart.
 */
package net.melvono.fakemessageapp;

import static net.melvono.fakemessageapp.Fixtures.MINUTE;
import static net.melvono.fakemessageapp.Fixtures.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.melvono.fakemessageapp.activities.EditMessageActivity;
import net.melvono.fakemessageapp.activities.ListMessagesActivity;
import net.melvono.fakemessageapp.activities.MakeMessageActivity;
import net.melvono.fakemessageapp.adapters.ListMessagesAdapter;

/** Job 3: the scheduled messages, in date order, next ones and past ones apart. */
@RunWith(RobolectricTestRunner.class)
public class ListMessagesActivityTest {

    /**
     * Item view types expected from the adapter: 0 for a message still to come, 1 for one in the
     * past.
     */
    private static final int NEXT = 0;
    private static final int OLD = 1;

    @Test
    public void listsTheFakeMessagesAndOpensOneForEditing() {
        long now = System.currentTimeMillis();
        Fixtures.contactsProvider();
        store(2, "222", "Bob", 42, "soon", now + 60 * MINUTE, false);
        store(1, "111", null, null, "past", now - MINUTE, false);
        // Marked as sent by the user, so the list must leave it out.
        store(3, "111", null, null, "the user's answer", now - MINUTE / 2, true);
        ActivityController<ListMessagesActivity> controller =
                Robolectric.buildActivity(ListMessagesActivity.class).setup();
        ListMessagesActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        assertEquals(2, list.getAdapter().getItemCount());
        // Child 0 holds the past message. At now minus one minute, it sorts before the one an hour
        // ahead, although it was stored second.
        View past = list.getChildAt(0);
        assertEquals(OLD, list.getChildViewHolder(past).getItemViewType());
        // With no stored name the row shows the number under the number title.
        assertEquals("111", Fixtures.text(past, R.id.edit_contact));
        assertEquals(activity.getString(R.string.first_subitem_list_number),
                Fixtures.text(past, R.id.contact_title));
        View next = list.getChildAt(1);
        assertEquals(NEXT, list.getChildViewHolder(next).getItemViewType());
        assertEquals("Bob", Fixtures.text(next, R.id.edit_contact));
        assertEquals(activity.getString(R.string.first_subitem_list_name),
                Fixtures.text(next, R.id.contact_title));
        // Photo id 42 exists in the fake provider, so Bob's row gets a bitmap.
        assertTrue(((ImageView) next.findViewById(R.id.image_profile)).getDrawable() instanceof BitmapDrawable);

        next.performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditMessageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, edit.getIntExtra("ID", -1));
        ((ListMessagesAdapter) list.getAdapter()).removeItem(0);
        next.performClick();
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("ID", -1));

        shadowOf(activity).clickMenuItem(R.id.action_make_message);
        Intent make = shadowOf(activity).getNextStartedActivity();
        assertEquals(MakeMessageActivity.class.getName(), make.getComponent().getClassName());
        // Opened from the list, MakeMessageActivity gets no conversation extra.
        assertFalse(make.hasExtra("from_talk_activity"));

        // onStop clears the adapter and onStart reloads it, so the count is 2 again, not 0 or 4.
        controller.pause().stop().restart().resume();
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
