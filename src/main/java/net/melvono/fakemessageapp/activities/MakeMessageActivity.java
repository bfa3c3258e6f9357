package net.melvono.fakemessageapp.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import io.realm.Realm;

import java.util.Calendar;

import net.melvono.fakemessageapp.FakeMessage;
import net.melvono.fakemessageapp.R;
import net.melvono.fakemessageapp.brodcastrecivers.AlarmReceiver;
import net.melvono.fakemessageapp.utilities.TimeFormat;

/**
 * Activity per la creazione di un nuovo FakeMessage.
 */
public class MakeMessageActivity extends AppCompatActivity {
    /**
     * Request code matched in onActivityResult to recognise the contact pick.
     */
    static final int PICK_CONTACT_REQUEST = 1;

    private final String TAG = getClass().getCanonicalName();
    private TextView output_data;
    private TextView output_time;
    private EditText numberContact;

    //Dati per il database
    private String contact_number;
    private String contact_name;
    private int photo_id = -1;

    private Calendar calendar; //Variabile per la creazione di oggetto Date
    private int[] data_time; //array contenente i dati del calendario:
    //Una cella: anno
    //Una cella: mese
    //Una cella: giorno
    //Una cella: ora
    //Una cella: minuto

    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_message);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        numberContact = findViewById(R.id.edit_make_contact);

        //Se era passato dall'altra activity dobbiamo prendere i dati del contatto da lì.
        if (getIntent().hasExtra("from_talk_activity")) {
            String number = getIntent().getStringExtra("NUMBER");
            Button buttonContact = findViewById(R.id.btn_contact);

            //Disabilito il pulsante.
            assert buttonContact != null;
            buttonContact.setEnabled(false);

            // Name and photo are optional extras. The photo keeps -1 when it is absent.
            if (getIntent().hasExtra("NAME"))
                contact_name = getIntent().getStringExtra("NAME");

            if (getIntent().hasExtra("PHOTO")) //Verificomi di potere la foto
                photo_id = getIntent().getIntExtra("PHOTO", -1);

            numberContact.setText(number);
            contact_number = number; //I dati enrtrano nei campi
            // The number came from the calling activity and must stay fixed, so the field and the
            // contact button are disabled.
            numberContact.setEnabled(false);
        }

        //############### Logica per la gestione degli annunci ###############
        AdRequest adRequest = new AdRequest.Builder().build();
        //Annuncio a schermo intero
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAd.loadAd(adRequest);

        // The interstitial is shown as soon as it finishes loading.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                showInterstitial();
            }
        });

        //Annuncio banner in alto
        mAdView = findViewById(R.id.adView);
        assert mAdView != null;
        mAdView.loadAd(adRequest);
        //############### fine Logica per la gestione degli annunci ###############

        //Imposto come icona la freccia di ritorno
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Textview per l'output dell'orario e della data inseriti dall'utente
        output_data = findViewById(R.id.out_data);
        output_time = findViewById(R.id.out_time);

        // When the number field loses focus with a value different from the picked contact's
        // number, the name is dropped so it cannot be saved against another number.
        numberContact.setOnFocusChangeListener((v, hasFocus) -> { //Lambda expression
            //Se il contact_number (non null, quindi derivato dalla contact list) è diverso da quello immesso, il nome non vale più
            if (contact_number != null && !hasFocus && !contact_number.equals(numberContact.getText().toString()))
                contact_name = null;
        });

        //Creo l'oggetto calendar vuoto con tutte le specifiche del sistema.
        calendar = Calendar.getInstance();

        //Data di default, verrà cambiata dall'utente
        data_time = new int[]{2016, 0, 1, 12, 0};
    }

    /**
     * Mostra l'annuncio a schermo intero se è stato caricato
     */
    private void showInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    public void hideKeyboard() { //nasconde la tastiera
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        assert getCurrentFocus() != null;
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    private void createFakeMessage() {
        int next_id;
        EditText edit_make_text = findViewById(R.id.edit_make_text);
        String temp_numberContact = numberContact.getText().toString();
        String temp_text = edit_make_text.getText().toString();

        //Verifico la correttezza del contenuto
        if (!temp_numberContact.isEmpty() && !temp_text.isEmpty()) { //Se i campi necescari sono compilati..

            //Costruisco l'oggetto calendar per la futura data del messaggio
            Calendar calendar_temp = Calendar.getInstance();
            calendar_temp.setTimeInMillis(System.currentTimeMillis());
            // Month in data_time is 0-based like Calendar.MONTH, so it goes in unchanged. Seconds
            // come from the current clock because the pickers only supply hours and minutes. If no
            // picker was used, the defaults set in onCreate are what gets stored.
            calendar.set(data_time[0], data_time[1], data_time[2], data_time[3], data_time[4], calendar_temp.get(Calendar.SECOND));

            //Recupero l'instanza di realm
            Realm realm = Realm.getDefaultInstance();

            //Cerco l'id più grande nel db
            Number maxid = realm.where(FakeMessage.class).max("id");
            // max() gives null on an empty table, so the first message gets id 1. Otherwise the id
            // is one above the largest, e.g. a max of 7 gives 8.
            if (maxid == null)
                next_id = 1;
            else
                next_id = maxid.intValue() + 1;

            // Final copy so the async transaction and the success callback can both use the same
            // id.
            final int nextId = next_id;

            //Oggetto che mi permette di modificare l'istanza di realm
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    FakeMessage fakeMessage = realm.createObject(FakeMessage.class);

                    fakeMessage.setId(nextId);
                    fakeMessage.setContactNumber(temp_numberContact);
                    fakeMessage.setMessage(temp_text);
                    fakeMessage.setDate(calendar.getTime());
                    fakeMessage.setSentByUser(false); //Per il momento messaggio false;

                    //Se per una coincidenza ho preso anche il nome del contatto dalla lista lo salvo
                    if ((contact_name != null) && (temp_numberContact.equals(contact_number))) {
                        fakeMessage.setContactName(contact_name);

                        // -1 means no photo was obtained, so the photo id is left unset.
                        if (photo_id != -1) //Con un suo indice
                            fakeMessage.setIdPhoto(photo_id);
                    }
                }
            }, () ->
                    runOnUiThread(() -> {
                        // The alarm is scheduled only after the transaction succeeds, so it never
                        // points at an id with no stored message. Runs on the UI thread because it
                        // touches views and system services.
                        realm.close();
                        setAlarm(calendar, nextId);
                        showSnackBar(getResources().getString(R.string.positive_creation));
                    }), error ->
                    runOnUiThread(() -> {
                        realm.close();
                        showSnackBar(getResources().getString(R.string.negative_creation));
                    }));

        } else
            showSnackBar(getResources().getString(R.string.empty_fields));  //Campi vuoti
    }

    private void showSnackBar(String message) {
        // The snackbar is anchored to the currently focused view.
        assert getCurrentFocus() != null;
        Snackbar.make(getCurrentFocus(), message, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_make_message, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean b;

        int id = item.getItemId();

        if (id == R.id.action_done) {

            //Nascondo la tastiera
            hideKeyboard();

            createFakeMessage();
            b = true;
        } else {

            if (id == android.R.id.home) { //Ha premuto il tasto home
                // Opened from the conversation screen, the activity closes and returns there.
                // Otherwise the message list is started. In both cases the item still goes to
                // super.
                if (getIntent().hasExtra("from_talk_activity"))
                    this.finish(); //O ci si toglie di mezzo o si ritorna alla lista
                else
                    startActivity(new Intent(this, ListMessagesActivity.class));
            }

            b = super.onOptionsItemSelected(item);
        }

        return b;
    }

    private void setAlarm(Calendar targetCal, int id_fake_message) {
        // The action "ID_" plus the id, e.g. "ID_8", keeps each message's intent distinct. Intents
        // that differ only in extras would match the same PendingIntent.
        Intent intent = new Intent(this, AlarmReceiver.class).setAction("ID_" + id_fake_message); //Creo l'intent

        //Costruzione e invio dell'intent
        intent.putExtra("ALARM_FAKE_MESSAGE", 0);
        intent.putExtra("ID_FAKE_MESSAGE", id_fake_message);
        // The message id is also the request code. With FLAG_UPDATE_CURRENT, scheduling the same
        // id again replaces the extras of the existing PendingIntent instead of adding a second
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), id_fake_message, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the time is reached.
        am.set(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pendingIntent);
    }

    public void showTimePicker(View view) {
        //Ottengo l'ora corrente
        Calendar mCurrentTime = Calendar.getInstance();
        int hour = mCurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mCurrentTime.get(Calendar.MINUTE);

        //E aprire una finestra di dialogo
        TimePickerDialog mTimePicker = new TimePickerDialog(this, (timePicker, selectedHour, selectedMinute) -> { //Lambda expression
            String time = getResources().getString(R.string.text_info_time) + " " + TimeFormat.getCustomFormatTime(selectedHour, selectedMinute);
            output_time.setText(time);
            data_time[3] = selectedHour;
            data_time[4] = selectedMinute;
        }, hour, minute, true); //Finalmente l'orario in formato 24H

        //Imposto titolo dialog
        mTimePicker.setTitle(getResources().getString(R.string.title_time_picker));
        mTimePicker.show();
    }

    /**
     * Metodo per far selezionare la data
     */
    public void showDatePicker(View view) {
        Calendar mCurrentDate = Calendar.getInstance();
        int mYear = mCurrentDate.get(Calendar.YEAR);
        int mMonth = mCurrentDate.get(Calendar.MONTH);
        int mDay = mCurrentDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker;

        mDatePicker = new DatePickerDialog(this, (datepicker, selectedyear, selectedmonth, selectedday) -> { //scelta anno, mese, data
            // The picker reports months 0-based. One is added only for display; the 0-based value
            // is what gets stored.
            String data = getResources().getString(R.string.text_info_date) + " " + TimeFormat.getCustomFormatDate(selectedyear, selectedmonth + 1, selectedday);
            output_data.setText(data);
            data_time[0] = selectedyear;
            data_time[1] = selectedmonth;
            data_time[2] = selectedday;
        }, mYear, mMonth, mDay);

        //Sistemo il titolo dell'oggetto datepicker
        mDatePicker.setTitle(getResources().getString(R.string.title_date_picker));
        mDatePicker.show();
    }

    /**
     * Metodo per la gestione di uno specifico evento (pulsante contatti premuto
     */
    public void getContact(View v) {
        //Start an activity for getting the data of the selected contact.**
        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
        // Restricting the picker to phone entries makes the returned row carry Phone.NUMBER and
        // Phone.PHOTO_ID.
        pickContactIntent.setType(Phone.CONTENT_TYPE); //Mostra solo i contatti con numero di telefono
        startActivityForResult(pickContactIntent, PICK_CONTACT_REQUEST);
    }

    //Questo metodo viene chiamato quando il contatto viene selezionato
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Check details**
        if (requestCode == PICK_CONTACT_REQUEST) {
            // A cancelled pick returns a non-OK result and leaves the earlier contact data as it
            // was.
            if (resultCode == Activity.RESULT_OK) { //Read contact data**
                Uri contactUri = data.getData();
                Cursor cursor = null;
                try {
                    cursor = this.getApplicationContext().getContentResolver().query(contactUri, null, null, null, null);
                    //Fetch relevant column(s)**
                    assert cursor != null;
                    int name_field_index = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    int number_field_index = cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);
                    int photo_field_index = cursor.getColumnIndex(CommonDataKinds.Phone.PHOTO_ID);

                    // Only the first row of the result is read.
                    cursor.moveToFirst(); //Piazza il cursore sulla prima riga

                    contact_name = cursor.getString(name_field_index);
                    contact_number = cursor.getString(number_field_index); //Fetches value of column(s)**
                    // A contact without a photo has a null PHOTO_ID, which is kept as -1, no photo.
                    photo_id = cursor.isNull(photo_field_index) ? -1 : cursor.getInt(photo_field_index);

                    numberContact.setText(contact_number);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally { //Io ti chiudo COMUNQUE
                    if (cursor != null)
                        cursor.close();
                }
            }
        }
    }
}
