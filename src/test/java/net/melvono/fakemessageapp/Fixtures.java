package net.melvono.fakemessageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import net.melvono.fakemessageapp.brodcastrecivers.AlarmReceiver;

/**
 * What the tests share: messages stored as the app stores them, the main looper run to its end,
 * the texts, snackbar, dialogs and alarms that the user gets, and the device's providers that a
 * job reads.
 */
final class Fixtures {

    static final long MINUTE = 60_000L;

    private Fixtures() {
    }

    static FakeMessage store(int id, String number, String name, Integer photo, String text,
                             long date, boolean sentByUser) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        FakeMessage message = realm.createObject(FakeMessage.class);
        message.setId(id);
        message.setContactNumber(number);
        message.setContactName(name);
        message.setIdPhoto(photo);
        message.setMessage(text);
        message.setDate(new Date(date));
        message.setSentByUser(sentByUser);
        realm.commitTransaction();
        return message;
    }

    static FakeMessage stored(int id) {
        return Realm.getDefaultInstance().where(FakeMessage.class).equalTo("id", id).findFirst();
    }

    static int storedCount() {
        return Realm.getDefaultInstance().where(FakeMessage.class).findAll().size();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The alarm that the app set last, as AlarmReceiver will receive it. */
    static Intent lastAlarm(Context context, long at) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(at, alarm.getTriggerAtMs());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.hasExtra("ALARM_FAKE_MESSAGE"));
        return intent;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a field as the user does, who first puts the focus there. */
    static void type(Activity activity, int id, String text) {
        TextView field = activity.findViewById(id);
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    static String snackbar(Activity activity) {
        idle();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Presses a button of the latest dialog, an alert or a picker: android.R.id.button1 is yes. */
    static void answerDialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    static byte[] photoBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /**
     * The device's contacts: a photo by its data row id, and any other row as the picked phone
     * entry of Ann, 555 0101, whose photo is data row 42.
     */
    static void contactsProvider() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /**
     * The device's media store: image 0 is gone from it, and any other picked image lies at
     * picture.png in the app's files folder.
     */
    static void mediaProvider() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    public static class ContactsProvider extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (projection != null && projection[0].equals(ContactsContract.CommonDataKinds.Photo.PHOTO)) {
                MatrixCursor photo = new MatrixCursor(projection);
                if (args[0].equals("42")) {
                    photo.addRow(new Object[]{photoBytes()});
                }
                return photo;
            }
            MatrixCursor row = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_ID});
            row.addRow(new Object[]{"Ann", "555 0101", 42});
            return row;
        }
    }

    public static class MediaProvider extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor row = new MatrixCursor(projection);
            if (!uri.getLastPathSegment().equals("0"))
                row.addRow(new Object[]{new File(getContext().getFilesDir(), "picture.png").getPath()});
            return row;
        }
    }

    abstract static class ReadOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
