/*
 * Shows entries built from stored FakeMessage records, and lets the user open or delete a
 * conversation. onStart reloads the list from Realm through ContactsObserver, which returns a map
 * of FakeMessageBundle values that are appended to the adapter. onStop clears the adapter and
 * cancels the subscription, so each visible period starts from a fresh load. A tap starts
 * TalkActivity with the number plus, when known, the name and photo id. A long press asks for
 * confirmation, then deletes that number's messages up to now and reloads. With no stored messages
 * at all, the activity switches to ListMessagesActivity and finishes.
 */
package net.melvono.fakemessageapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import net.melvono.fakemessageapp.FakeMessage;
import net.melvono.fakemessageapp.FakeMessageBundle;
import net.melvono.fakemessageapp.R;
import net.melvono.fakemessageapp.adapters.ContactsAdapter;
import net.melvono.fakemessageapp.observers.ContactsObserver;
import net.melvono.fakemessageapp.utilities.DialogManager;

import rx.Observable;
import rx.Subscription;

public class ContactsActivity extends AppCompatActivity {

    /**
     * Package-visible; the click listener reads items back from it by adapter position.
     */
    ContactsAdapter mAdapter;

    private GoogleApiClient client;
    /**
     * Holds only the subscription from the latest getConversations call, which is the one onStop
     * cancels.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_contacts);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        RecyclerView mRecyclerView = findViewById(R.id.recycler_view);
        assert mRecyclerView != null;
        mRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager =
                new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new ContactsAdapter(new ContactsAdapter.ClickItemListener() {
            @Override
            public void onItemClick(int position) {
                int id_photo;
                // A null contact name marks a number-only conversation, so only the number is
                // passed on.
                if (mAdapter.getItem(position).getContactName() != null) {
                    String contactName = mAdapter.getItem(position).getContactName();
                    String contactNumber = mAdapter.getItem(position).getNumberContact();
                    // The photo id is forwarded only when a bitmap is present, because getIdPhoto
                    // alone reports 0 when none was set.
                    if (mAdapter.getItem(position).getPhoto() != null) {
                        id_photo = mAdapter.getItem(position).getIdPhoto();
                        startConversation(contactName, contactNumber, id_photo);
                    } else {
                        startConversation(contactName, contactNumber);
                    }
                } else {
                    String contactNumber = mAdapter.getItem(position).getNumberContact();
                    startConversation(contactNumber);
                }
            }

            @Override
            public void onLongClick(int position) {
                String number = mAdapter.getItem(position).getNumberContact();
                // Deletion is deferred to the dialog listener lambda, which uses the number read
                // above.
                new DialogManager(ContactsActivity.this, R.style.AlertDialogCustomTwo)
                        .setMessage(getResources().getString(R.string.message_dialog_deletion_conversation))
                        .setTitle(getResources().getString(R.string.title_message_dialog_confirm))
                        .isCancellable(false)
                        .setPositiveButtonText(getResources().getString(R.string.positive_response))
                        .setNegativeButtonText(getResources().getString(R.string.negative_response))
                        .setDialogManagerListener(() -> deleteConversation(number), null)
                        .makeAndShowDialog();
            }
        });

        mRecyclerView.setAdapter(mAdapter);

        // Built here, connected in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }

    /**
     * Within one write transaction, deletes this number's messages dated at or before now, leaving
     * future-dated ones in place. On success it empties the adapter and reloads.
     */
    final void deleteConversation(String number) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmResults<FakeMessage> results = realm.where(FakeMessage.class)
                .equalTo("contactNumber", number)
                .lessThanOrEqualTo("date", new Date(System.currentTimeMillis()))
                .findAll();
        // deleteAllFromRealm returns false when no message matched, for example when all of the
        // number's messages are future-dated, and the list is then left unchanged.
        if (results.deleteAllFromRealm()) {
            mAdapter.clearData();
            mAdapter.notifyDataSetChanged();
            // Rebuilds the list from the messages that remain; if none remain at all,
            // getConversations switches to ListMessagesActivity and finishes.
            getConversations();
        } else {
            Log.e("D", "Deletion not completed");
        }
        // The commit runs whether or not anything was deleted, so the transaction is closed on
        // both paths.
        realm.commitTransaction();
        realm.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contacts, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the message list, and the event is still passed on to the superclass.
        if (item.getItemId() == R.id.action_list) {
            startActivity(new Intent(this, ListMessagesActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * NUMBER, CONTACT_NAME and PHOTO are the extra keys sent to TalkActivity; the three overloads
     * differ only in which keys they set.
     */
    final void startConversation(String contactName, String contactNumber) {
        Intent intent = new Intent(ContactsActivity.this, TalkActivity.class);
        intent.putExtra("NUMBER", contactNumber);
        intent.putExtra("CONTACT_NAME", contactName);
        startActivity(intent);
    }

    final void startConversation(String contactName, String contactNumber, int photo) {
        Intent intent = new Intent(ContactsActivity.this, TalkActivity.class);
        intent.putExtra("NUMBER", contactNumber);
        intent.putExtra("CONTACT_NAME", contactName);
        intent.putExtra("PHOTO", photo);
        startActivity(intent);
    }

    final void startConversation(String contactNumber) {
        Intent intent = new Intent(ContactsActivity.this, TalkActivity.class);
        intent.putExtra("NUMBER", contactNumber);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing here pairs with the reload in onStart, so returning to this screen does not add
        // entries twice.
        mAdapter.clearData();
        mAdapter.notifyDataSetChanged();
        client.disconnect();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        client.connect();
        getConversations();
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, rather than stepping back one screen.
        finishAffinity();
    }

    private void getConversations() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<FakeMessage> results = realm.where(FakeMessage.class).findAll();
        if (results.size() > 0) {
            // The live results are copied into an ArrayList, and Observable.from with no scheduler
            // emits each item on this thread during subscribe, before realm.close below.
            subscription = Observable.from(new ArrayList<>(results))
                    .subscribe(new ContactsObserver(this, (Map<String, FakeMessageBundle> map) -> {
                for (FakeMessageBundle fakeMessageBundle : map.values()) {
                    mAdapter.addItem(fakeMessageBundle);
                }
                // The empty-list image is only ever made visible here, never hidden again.
                if (mAdapter.getItemCount() == 0) {
                    findViewById(R.id.image_empty_list).setVisibility(View.VISIBLE);
                }
            }));
        } else {
            // No messages stored at all: open the message list and finish, so Back does not return
            // to this empty screen.
            startActivity(new Intent(this, ListMessagesActivity.class));
            finish();
        }
        realm.close();
    }

}
