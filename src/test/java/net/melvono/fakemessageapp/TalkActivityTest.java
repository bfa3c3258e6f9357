/*
 * Drives TalkActivity in Robolectric over message rows that Fixtures places in the store, and each
 * test opens the activity with an intent built by talk. The tests cover which stored rows a
 * conversation shows and on which side, the header for a named contact or a bare number, and the
 * storing of typed answers and gallery pictures. They also cover deletion by long press through a
 * confirmation dialog and the intents that the options menu and the back key start. Several steps
 * idle the main looper before checking the store or the list, so that posted work has run by then.
 */
package net.melvono.fakemessageapp;

import static net.melvono.fakemessageapp.Fixtures.MINUTE;
import static net.melvono.fakemessageapp.Fixtures.store;
import static net.melvono.fakemessageapp.Fixtures.stored;
import static net.melvono.fakemessageapp.Fixtures.storedCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import net.melvono.fakemessageapp.activities.ContactsActivity;
import net.melvono.fakemessageapp.activities.ListMessagesActivity;
import net.melvono.fakemessageapp.activities.MakeMessageActivity;
import net.melvono.fakemessageapp.activities.TalkActivity;
import net.melvono.fakemessageapp.adapters.TalkAdapter;

/** Job 6: a conversation: its header, its due messages, answers, pictures, deletions and menu. */
@RunWith(RobolectricTestRunner.class)
public class TalkActivityTest {

    /**
     * Item view types of the conversation rows: the first test expects RIGHT for "reply", stored
     * as sent by the user, and LEFT for the received "first".
     */
    private static final int RIGHT = 0;
    private static final int LEFT = 1;

    /**
     * Taken once for each test instance; rows are stored whole minutes before or after it, so the
     * time a test takes cannot move a row across the moment the activity loads.
     */
    private final long now = System.currentTimeMillis();

    /**
     * Builds the intent that TalkActivity reads. The number is always set; a name adds
     * CONTACT_NAME and the photo extra 42, which the menu test expects to be passed on to
     * MakeMessageActivity. A null name gives the number-only form.
     */
    private static Intent talk(String number, String name) {
        Intent intent = new Intent().putExtra("NUMBER", number);
        return name == null ? intent : intent.putExtra("CONTACT_NAME", name).putExtra("PHOTO", 42);
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    @Test
    public void showsTheHeaderAndTheDueMessagesOldestFirst() {
        Fixtures.contactsProvider();
        store(1, "111", "Ann", 42, "first", now - 10 * MINUTE, false);
        store(2, "111", "Ann", 42, "reply", now - 5 * MINUTE, true);
        // Row 3 lies ten minutes ahead and row 4 belongs to another number, so only rows 1 and 2
        // are due for 111, as the count of 2 checks.
        store(3, "111", "Ann", 42, "future", now + 10 * MINUTE, false);
        store(4, "222", null, null, "other", now - MINUTE, false);
        ActivityController<TalkActivity> controller =
                Robolectric.buildActivity(TalkActivity.class, talk("111", "Ann")).setup();
        TalkActivity activity = controller.get();
        RecyclerView list = list(activity);

        assertEquals("Ann", Fixtures.text(activity.getWindow().getDecorView(), R.id.contact_name));
        assertTrue(((ImageView) activity.findViewById(R.id.img_contact)).getDrawable() instanceof BitmapDrawable);
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows come oldest first: "first", ten minutes old, at position 0, before "reply", five
        // minutes old.
        assertEquals("first", Fixtures.text(list.getChildAt(0), R.id.txt_message));
        assertEquals(LEFT, list.getChildViewHolder(list.getChildAt(0)).getItemViewType());
        assertEquals("reply", Fixtures.text(list.getChildAt(1), R.id.txt_message));
        assertEquals(RIGHT, list.getChildViewHolder(list.getChildAt(1)).getItemViewType());

        // A full stop and restart must neither add a second copy of the content fragment nor
        // duplicate rows: after idling, the container still has one child and the adapter still
        // has two items.
        controller.pause().stop().restart().resume();
        Fixtures.idle();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.content_fragment)).getChildCount());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aNumberWithoutContactShowsTheNumberHeader() {
        TalkActivity activity = Robolectric.buildActivity(TalkActivity.class, talk("222", null)).setup().get();

        // With no name, the header shows the number, and the contact_name view is absent from the
        // layout.
        assertEquals("222", Fixtures.text(activity.getWindow().getDecorView(), R.id.contact_number));
        assertNull(activity.findViewById(R.id.contact_name));
    }

    @Test
    public void sendsTypedTextAndDeletesALongPressedMessage() {
        store(5, "111", null, null, "hey", now - MINUTE, false);
        TalkActivity activity = Robolectric.buildActivity(TalkActivity.class, talk("111", null)).setup().get();
        Fixtures.type(activity, R.id.input_text, "answer");
        activity.findViewById(R.id.button_send).performClick();
        Fixtures.idle();

        // Row 5 is the only stored row, and the typed answer is expected under id 6, the next id
        // after it.
        FakeMessage answer = stored(6);
        assertEquals("answer", answer.getMessage());
        assertEquals("111", answer.getContactNumber());
        assertTrue(answer.isSentByUser());
        assertEquals(2, list(activity).getAdapter().getItemCount());
        // A second click with nothing new typed must store nothing, so the count stays at two
        // rows.
        activity.findViewById(R.id.button_send).performClick();
        assertEquals(2, storedCount());

        // A long press on the first row's bubble asks for confirmation. button1 is the dialog's
        // positive button, and choosing it removes row 5 both from the store and from the adapter.
        list(activity).getChildAt(0).findViewById(R.id.chat_bubble).performLongClick();
        Fixtures.answerDialog(android.R.id.button1);
        assertNull(stored(5));
        assertEquals(1, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void aLongPressAfterARowIsRemovedDeletesThatRowsMessage() {
        store(1, "111", null, null, "one", now - 2 * MINUTE, false);
        store(2, "111", null, null, "two", now - MINUTE, false);
        TalkActivity activity = Robolectric.buildActivity(TalkActivity.class, talk("111", null)).setup().get();
        // The second row's view is kept before row 0 is removed from the adapter only. After
        // deleteItem(0) that view sits at position 0, and its long press has to delete the message
        // it shows, row 2, leaving row 1 in the store.
        View two = list(activity).getChildAt(1);

        ((TalkAdapter) list(activity).getAdapter()).deleteItem(0);
        two.findViewById(R.id.chat_bubble).performLongClick();
        Fixtures.answerDialog(android.R.id.button1);
        assertNull(stored(2));
        assertNotNull(stored(1));
    }

    @Test
    public void aPictureFromTheGalleryIsStoredAndShown() throws Exception {
        Fixtures.mediaProvider();
        TalkActivity activity = Robolectric.buildActivity(TalkActivity.class, talk("111", "Ann")).setup().get();
        File file = new File(activity.getFilesDir(), "picture.png");
        // The picture is written into the activity's files folder, and the stored message is
        // expected to point at this path.
        Files.write(file.toPath(), Fixtures.photoBytes());
        // Passing null as the view works here; the call starts an activity for a result, which is
        // read back as the chooser.
        activity.getImageFromGallery(null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "0")));
        // The first pick, item 0, must store nothing; only the second pick, item 9, yields a row.
        assertEquals(0, storedCount());
        activity.getImageFromGallery(null);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "9")));
        // Advances the main looper's clock by 500 ms so that delayed posts from handling the
        // result run before the store is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        FakeMessage picture = stored(1);
        assertEquals(file.getPath(), picture.getImgMediaPath());
        // The text of a picture message is the sent_image string, not a file name.
        assertEquals(activity.getString(R.string.sent_image), picture.getMessage());
        ImageView image = list(activity).getChildAt(0).findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, image.getVisibility());
        // Glide decodes the file on its own threads and sets the bitmap from the main looper.
        for (int wait = 0; wait < 200 && !(image.getDrawable() instanceof BitmapDrawable); wait++) {
            // Up to 200 rounds of 50 ms, about ten seconds in all; each round idles the looper so
            // that a posted bitmap gets set before the check.
            Thread.sleep(50);
            Fixtures.idle();
        }
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void theMenuMakesAMessageCallsListsAndBackOpensTheConversations() {
        TalkActivity activity = Robolectric.buildActivity(TalkActivity.class, talk("111", "Ann")).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_make_message);
        Intent make = shadowOf(activity).getNextStartedActivity();
        assertEquals(MakeMessageActivity.class.getName(), make.getComponent().getClassName());
        // MakeMessageActivity is told that it came from a conversation, and it receives the
        // number, name and photo under its own keys; the name arrives as NAME, although
        // TalkActivity read it as CONTACT_NAME.
        assertTrue(make.hasExtra(TalkActivity.FROM_TALK_ACTIVITY));
        assertEquals("111", make.getStringExtra("NUMBER"));
        assertEquals("Ann", make.getStringExtra("NAME"));
        assertEquals(42, make.getIntExtra("PHOTO", -1));

        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Dialing depends on the SIM state: READY gives an ACTION_DIAL intent for tel:111, while
        // ABSENT starts nothing and shows the toast instead.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(activity).clickMenuItem(R.id.phone_action);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:111", dial.getDataString());
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(activity).clickMenuItem(R.id.phone_action);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Telephone service is not ready", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.action_list_message);
        assertEquals(ListMessagesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Back starts ContactsActivity, not the list that the menu item above opens.
        activity.onBackPressed();
        assertEquals(ContactsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
