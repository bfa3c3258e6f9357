/*
 * Shows the stored fake messages that the user did not send, oldest date first, in a RecyclerView.
 * Each row gets the contact photo from MediaImage when a photo id is stored. onStart fills the
 * adapter from Realm and onStop empties it, so each return to the screen reloads from the
 * database. A tapped row gives its message id to EditMessageActivity, and the menu action starts
 * MakeMessageActivity.
 */
package net.melvono.fakemessageapp.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import io.realm.Realm;

import net.melvono.fakemessageapp.FakeMessage;
import net.melvono.fakemessageapp.FakeMessageBundle;
import net.melvono.fakemessageapp.R;
import net.melvono.fakemessageapp.adapters.ListMessagesAdapter;
import net.melvono.fakemessageapp.utilities.MediaImage;

/**
 * Lists the scheduled fake messages in date order. Tapping a row opens it in EditMessageActivity,
 * and the menu makes a new one.
 */
public class ListMessagesActivity extends AppCompatActivity {

    /**
     * Filled by getFakeMessages and emptied in onStop. The row click listener reads items from it
     * by position.
     */
    private ListMessagesAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_messages);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        RecyclerView mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // EditMessageActivity loads the record by this extra.
        mAdapter = new ListMessagesAdapter(position -> {
            Intent intent = new Intent(this, EditMessageActivity.class);
            intent.putExtra("ID", mAdapter.getItem(position).getFakeMessageId());
            startActivity(intent);
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * As in ContactsActivity, the list is cleared on every stop and rebuilt here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // addItem only appends, so this relies on onStop having emptied the adapter. The first
        // start begins from the empty adapter made in onCreate.
        getFakeMessages();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAdapter.clearData();
        // Without this notify, the rows already on screen would stay visible after their data is
        // cleared.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_messages, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_make_message) {
            startActivity(new Intent(this, MakeMessageActivity.class));
        }
        // Any other item, such as home, falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the fake messages, not the answers the user sent from a conversation.
     */
    private void getFakeMessages() {
        Realm realm = Realm.getDefaultInstance();
        // Realm's sort with a field name sorts ascending. A message at now minus one minute comes
        // before one at now plus an hour.
        for (FakeMessage message : realm.where(FakeMessage.class).findAll().sort("date")) {
            // The user's answers are still loaded from Realm but are skipped here, in Java.
            if (!message.isSentByUser()) {
                // No provider query runs when no photo id is stored. MediaImage also returns null
                // when the data row holds no photo.
                Bitmap photo = message.getIdPhoto() != null
                        ? MediaImage.queryContactImage(this, message.getIdPhoto()) : null;
                mAdapter.addItem(FakeMessageBundle.getInstance(message.getMessage(), message.getContactNumber(),
                        message.getDate(), message.getId(), message.getContactName(), photo));
            }
        }
        // The adapter gets only values read out through getters, never the managed FakeMessage
        // objects, which cannot be read once this Realm is closed.
        realm.close();
    }
}
