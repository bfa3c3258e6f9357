/*
 * Shows one contact's fake chat thread and lets the user add sent text and image messages to it.
 * The contact number, optional name and optional photo id are read from the launching intent in
 * onCreate, and every later method uses them. Messages live in Realm as FakeMessage rows and are
 * shown as FakeMessageBundle copies in a TalkAdapter. A new message is written in a background
 * transaction and added to the adapter at once under the same id. After a delete or a failed
 * write, the adapter is cleared and refilled from the database by requestChatMessage. onStop
 * empties the adapter and onStart refills it, so the list is reloaded each time the screen
 * returns.
 */
package net.melvono.fakemessageapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;

import net.melvono.fakemessageapp.FakeMessage;
import net.melvono.fakemessageapp.FakeMessageBundle;
import net.melvono.fakemessageapp.R;
import net.melvono.fakemessageapp.adapters.TalkAdapter;
import net.melvono.fakemessageapp.fragments.ContactNameFragment;
import net.melvono.fakemessageapp.fragments.ContactNumberFragment;
import net.melvono.fakemessageapp.utilities.DialogManager;

public class TalkActivity extends AppCompatActivity {

    /**
     * Key of the extra that makeFakeMessageRequest puts with an empty string value, so the key is
     * the only part of it set here.
     */
    public static final String FROM_TALK_ACTIVITY = "from_talk_activity";

    /**
     * Contact number from the NUMBER extra. It filters the Realm query, is passed to the header
     * fragment and builds the dial URI.
     */
    private String number;
    /**
     * Stays null when the intent has no CONTACT_NAME extra. Null selects ContactNumberFragment in
     * onStart and leaves the name unset on stored messages.
     */
    private String contactName;
    /**
     * -1 means no photo. Each use compares against -1 before passing the value on or storing it.
     */
    private int photo = -1;

    private static final String IMAGE_TYPE = "image/*";
    /**
     * Request code sent with the gallery chooser and matched again in onActivityResult.
     */
    private static final int SELECT_SINGLE_PICTURE = 101;

    private TalkAdapter mAdapter;
    private RecyclerView mRecyclerView;

    //****************************************************************************************************************//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        // The extras are read only here. Later calls rely on these fields and do not read the
        // intent again.
        number = getIntent().getStringExtra("NUMBER");
        if (getIntent().hasExtra("CONTACT_NAME"))
            contactName = getIntent().getStringExtra("CONTACT_NAME");
        if (getIntent().hasExtra("PHOTO"))
            photo = getIntent().getIntExtra("PHOTO", -1);

        mRecyclerView = findViewById(R.id.recycler_view);
        assert mRecyclerView != null;
        mRecyclerView.setHasFixedSize(true);
        // Registers the list for a context menu, so a long press on it can open one.
        registerForContextMenu(mRecyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter calls this with a tapped row's position and a confirmation dialog opens.
        // Only the positive button deletes, and the item's id is read from the adapter when the
        // user confirms.
        mAdapter = new TalkAdapter((view, position) -> new DialogManager(this, R.style.AlertDialogCustomTwo)
                .setMessage(getResources().getString(R.string.message_dialog_deletion))
                .setTitle(getResources().getString(R.string.title_message_dialog_confirm))
                .isCancellable(false)
                .setPositiveButtonText(getResources().getString(R.string.positive_response))
                .setNegativeButtonText(getResources().getString(R.string.negative_response))
                .setDialogManagerListener(() -> deleteItem(mAdapter.getItem(position).getFakeMessageId()), null)
                .makeAndShowDialog());
        mRecyclerView.setAdapter(mAdapter);

        findViewById(R.id.button_send).setOnClickListener(view -> addMessageToHistory());
    }


    /**
     * Deletes the row with this id in a background transaction. On success it closes the Realm it
     * opened, clears the adapter and reloads the contact's messages, so the list matches the
     * database instead of removing one row in place.
     */
    private void deleteItem(int id) {

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(transactionRealm -> {
            FakeMessage results = transactionRealm.where(FakeMessage.class).equalTo("id", id).findFirst();
            results.deleteFromRealm();
        }, () -> {
            realm.close();
            mAdapter.clearData();
            mAdapter.notifyDataSetChanged();
            requestChatMessage(number);
        });
    }

    //****************************************************************************************************************//

    @Override
    public void onBackPressed() {

        // Opens the contacts screen instead of calling super, so the default back behaviour does
        // not run here.
        startActivity(new Intent(TalkActivity.this, ContactsActivity.class));
    }


    //****************************************************************************************************************//

    @Override
    protected void onStart() {
        super.onStart();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Arguments for whichever header fragment is chosen below. NUMBER is always set, while
        // NAME and PHOTO are only set when they are known.
        Bundle bundle = new Bundle();
        bundle.putString("NUMBER", number);

        // With a known name, the name fragment is shown and gets PHOTO only when it is not -1.
        // Without a name, the number fragment is shown.
        if (contactName != null) {
            bundle.putString("NAME", contactName);
            if (photo != -1)
                bundle.putInt("PHOTO", photo);
            ContactNameFragment contactNameFragment = new ContactNameFragment();
            contactNameFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.content_fragment, contactNameFragment);
            fragmentTransaction.commit();
        } else {
            ContactNumberFragment contactNumberFragment = new ContactNumberFragment();
            contactNumberFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.content_fragment, contactNumberFragment);
            fragmentTransaction.commit();
        }
        // onStop empties the adapter, so reloading here does not add duplicates. For example, 3
        // stored messages give 3 rows, leaving gives 0, and returning gives 3 again.
        requestChatMessage(number);
    }

    //****************************************************************************************************************//

    /**
     * Add a message to the history of message
     */
    public void addMessageToHistory() {

        EditText text = findViewById(R.id.input_text);
        long time = System.currentTimeMillis();
        // The item count before the add, used as the insert index so the new message goes at the
        // end.
        int position = mAdapter.getItemCount();

        if (text != null) {
            String text_message = text.getText().toString();
            if (!text_message.isEmpty()) {
                Realm realm = Realm.getDefaultInstance();
                int nextId;
                // The new id is the largest stored id plus one, worked out on this thread before
                // the write is queued. For example, stored ids 1, 4 and 7 give 8, and an empty
                // table gives 1.
                Number maxId = realm.where(FakeMessage.class).max("id");
                if (maxId != null)
                    nextId = maxId.intValue() + 1;
                else
                    nextId = 1;
                // The row is written on a background thread. nextId, time, text_message, number,
                // photo and contactName are captured from this thread when the transaction is
                // queued.
                realm.executeTransactionAsync(transactionRealm -> {
                    FakeMessage fakeMessage = transactionRealm.createObject(FakeMessage.class);
                    fakeMessage.setId(nextId);
                    fakeMessage.setContactNumber(number);
                    fakeMessage.setMessage(text_message);
                    fakeMessage.setDate(new Date(time));
                    fakeMessage.setSentByUser(true);

                    if (photo != -1)
                        fakeMessage.setIdPhoto(photo);

                    if (contactName != null)
                        fakeMessage.setContactName(contactName);

                }, realm::close, error -> {
                    // The message was not stored, so the list is rebuilt without it.
                    realm.close();
                    mAdapter.clearData();
                    mAdapter.notifyDataSetChanged();
                    requestChatMessage(number);
                });
                // The bundle is added to the list at once, without waiting for the write to
                // finish. It holds nextId so that the delete dialog can find the stored row by that
                // id.
                FakeMessageBundle fakeMessageBundle = new FakeMessageBundle();
                fakeMessageBundle.setMessage(text_message);
                fakeMessageBundle.setNumberContact(number);
                fakeMessageBundle.setData(new Date(time));
                fakeMessageBundle.setFakeMessageId(nextId);
                fakeMessageBundle.setSentByUser(true);
                // Inserted at the old count, so the item goes last, and the scroll below brings it
                // into view.
                mAdapter.addItem(fakeMessageBundle, position);

                mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
            }
            // The input is cleared even when it was empty, and then nothing is stored.
            text.setText("");
        }
    }

    /**
     * Stores a sent message that carries an image path and shows it right away. Id choice, async
     * write, error rebuild and append follow the same steps as addMessageToHistory.
     */
    public void addMediaToHistory(String pathImage) {

        long time = System.currentTimeMillis();
        int position = mAdapter.getItemCount();


        Realm realm = Realm.getDefaultInstance();
        int nextId;
        Number maxId = realm.where(FakeMessage.class).max("id");
        if (maxId != null)
            nextId = maxId.intValue() + 1;
        else
            nextId = 1;
        // The Realm opened above is closed by the success or the error callback, not here.
        realm.executeTransactionAsync(transactionRealm -> {
            FakeMessage fakeMessage = transactionRealm.createObject(FakeMessage.class);
            fakeMessage.setId(nextId);
            fakeMessage.setContactNumber(number);
            fakeMessage.setMessage(getResources().getString(R.string.sent_image));
            fakeMessage.setDate(new Date(time));
            fakeMessage.setSentByUser(true);
            // The image path is what the adapter item and the reloaded rows carry in
            // setImgMediaPath.
            fakeMessage.setImgMediaPath(pathImage);

            if (photo != -1)
                fakeMessage.setIdPhoto(photo);

            if (contactName != null)
                fakeMessage.setContactName(contactName);

        }, realm::close, error -> {
            // The message was not stored, so the list is rebuilt without it.
            realm.close();
            mAdapter.clearData();
            mAdapter.notifyDataSetChanged();
            requestChatMessage(number);
        });
        FakeMessageBundle fakeMessageBundle = new FakeMessageBundle();
        fakeMessageBundle.setMessage("Sent image");
        fakeMessageBundle.setNumberContact(number);
        fakeMessageBundle.setData(new Date(time));
        fakeMessageBundle.setFakeMessageId(nextId);
        fakeMessageBundle.setSentByUser(true);
        fakeMessageBundle.setImgMediaPath(pathImage);

        mAdapter.addItem(fakeMessageBundle, position);

        mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);

    }

    //****************************************************************************************************************//

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true makes the menu from menu_message visible.
        getMenuInflater().inflate(R.menu.menu_message, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The three known actions each start another screen or the dialer. Every item, known or
        // not, then also goes to the superclass handler, whose result is returned.
        int id = item.getItemId();

        if (id == R.id.action_make_message)
            makeFakeMessageRequest();
        else if (id == R.id.phone_action)
            makeCallRequest();
        else if (id == R.id.action_list_message) {
            startActivity(new Intent(this, ListMessagesActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {

        super.onStop();
        mAdapter.clearData();
        // Leaves the adapter empty while the screen is stopped, so the reload in onStart starts
        // from zero.
        mAdapter.notifyDataSetChanged();
    }
    //****************************************************************************************************************//

    /**
     * Request for making a telephone call
     */
    private void makeCallRequest() {

        if (isTelephonyEnabled()) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL with a tel: URI opens the dialer with the number filled in and does not
            // place the call.
            intent.setData(Uri.parse("tel:" + number));
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), "Telephone service is not ready", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Check if we can make a call
     *
     * @return true if we can make a call
     */
    private boolean isTelephonyEnabled() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Counts telephony as usable only when the service exists and the SIM reports the ready
        // state. Any other state shows the toast instead.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    //****************************************************************************************************************//

    /**
     * Send a request to make a fake message
     */
    private void makeFakeMessageRequest() {
        Intent intent = new Intent(TalkActivity.this, MakeMessageActivity.class);

        // The NAME and PHOTO extras below follow the same rules as the header fragment arguments:
        // name only when known, photo only when not -1.
        intent.putExtra(TalkActivity.FROM_TALK_ACTIVITY, "");
        intent.putExtra("NUMBER", number);

        if (contactName != null)
            intent.putExtra("NAME", contactName);
        if (photo != -1)
            intent.putExtra("PHOTO", photo);

        startActivity(intent);
    }

    //****************************************************************************************************************//

    /**
     * Populate the list from the database
     *
     * @param contactNumber Number of the contact to retrieve
     */
    private void requestChatMessage(String contactNumber) {

        // Reads every row for the number sorted by date, copies each into a bundle and adds those
        // dated before now at the bundle's index in the sorted list. An empty result adds nothing,
        // but the scroll still runs.
        ArrayList<FakeMessageBundle> arrayList;
        Realm realm = Realm.getDefaultInstance();
        RealmResults<FakeMessage> results = realm.where(FakeMessage.class).equalTo("contactNumber", contactNumber).findAll().sort("date");
        if (results.size() > 0) {
            arrayList = new ArrayList<>();
            // The fields are copied into plain bundles because the query results cannot be used
            // after the Realm is closed below.
            for (FakeMessage message : results) {
                FakeMessageBundle fakeMessageBundle = new FakeMessageBundle();
                fakeMessageBundle.setMessage(message.getMessage());
                fakeMessageBundle.setNumberContact(message.getContactNumber());
                fakeMessageBundle.setData(message.getDate());
                fakeMessageBundle.setFakeMessageId(message.getId());
                fakeMessageBundle.setSentByUser(message.isSentByUser());
                fakeMessageBundle.setImgMediaPath(message.getImgMediaPath());
                arrayList.add(fakeMessageBundle);
            }

            long current_time = System.currentTimeMillis();


            for (int i = 0; i < arrayList.size(); i++) {

                // Messages dated later than the moment of loading are left out. For example, a
                // message dated one hour ahead is only shown by a reload that happens after that
                // hour.
                if (arrayList.get(i).getDataCustom().before(new Date(current_time))) {
                    mAdapter.addItem(arrayList.get(i), i);
                }
            }
        }
        // The instance is closed only after all values have been copied out.
        realm.close();
        mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    //****************************************************************************************************************//

    public void getImageFromGallery(View view) {

        // Asks for any image type through a chooser, and the pick comes back to onActivityResult
        // under SELECT_SINGLE_PICTURE.
        Intent intent = new Intent();
        intent.setType(TalkActivity.IMAGE_TYPE);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image_title)), TalkActivity.SELECT_SINGLE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results with other request codes, a cancelled pick or no data intent are ignored.
        if (requestCode == SELECT_SINGLE_PICTURE && resultCode == Activity.RESULT_OK) {

            if (null != data) {

                Uri selectedImage = data.getData();
                // Asks the content provider for the MediaStore DATA column, the file path stored
                // for the picked image.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);

                if (cursor != null) {
                    // A provider without the column, or without a row for the image, gives no
                    // path, and nothing is added.
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    boolean found = cursor.moveToFirst() && columnIndex != -1;

                    final String picturePath = found ? cursor.getString(columnIndex) : null;
                    // The path is read before the cursor is closed, because the cursor cannot be
                    // read afterwards.
                    cursor.close();

                    // add an image
                    if (found)
                        new Handler().postDelayed(() -> addMediaToHistory(picturePath), 500L);
                }
            }
        }
    }
}
