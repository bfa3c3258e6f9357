/*
 * Shows one stored fake message, found by the integer id in the launching intent, and lets the
 * user change its text, date and time, then saves the change to Realm and sets its alarm again.
 * Two bundles are built from the same record: the default one keeps the stored values, and the
 * temp one collects picker choices. Change detection compares them, plus the message field against
 * the stored message. The options menu switches between view and edit mode through
 * setComponentEnable. After a successful asynchronous write, the default bundle takes the saved
 * values, the alarm is rescheduled and the screen returns to view mode.
 */
package net.melvono.fakemessageapp.activities;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.realm.Realm;

import java.util.Calendar;

import net.melvono.fakemessageapp.FakeMessage;
import net.melvono.fakemessageapp.FakeMessageBundle;
import net.melvono.fakemessageapp.R;
import net.melvono.fakemessageapp.brodcastrecivers.AlarmReceiver;
import net.melvono.fakemessageapp.utilities.DialogManager;
import net.melvono.fakemessageapp.utilities.TimeFormat;

public class EditMessageActivity extends AppCompatActivity {

    /**
     * Values as last loaded or saved, used to repaint the fields and as the baseline for change
     * detection.
     */
    private FakeMessageBundle defaultFakeMessageBundle;
    /**
     * Working copy that the picker callbacks write into; clearEditing restores it from the default
     * bundle.
     */
    private FakeMessageBundle tempFakeMessageBundle;
    private TextView textViewContact;
    private TextView textViewDate;
    private TextView textViewTime;
    private EditText editTextMessage;
    private TextView textViewSendBy;
    private AdView mAdView;
    private Menu menu;
    /**
     * True while the editing controls are enabled; written only by setComponentEnable and read by
     * onBackPressed.
     */
    private boolean EDIT_MODE_ACTIVED;
    /**
     * Record id taken from the intent extra "ID", or -1 when the extra is absent.
     */
    private int idFakeMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_message);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        textViewContact = findViewById(R.id.text_view_contact);
        textViewDate = findViewById(R.id.text_view_date);
        textViewTime = findViewById(R.id.text_view_time);
        editTextMessage = findViewById(R.id.edit_text_message);
        textViewSendBy = findViewById(R.id.send_to_info);

        enableHomeAsUp(true);

        idFakeMessage = getIntent().getIntExtra("ID", -1);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The lookup runs here rather than in onCreate, so both bundles are rebuilt from the
        // database each time the activity starts. Picker choices held in the temp bundle are
        // replaced, and setDefaultFields then rewrites every field from the stored values.
        fetchDataFromDatabase(idFakeMessage);
        setDefaultFields();
    }

    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    /**
     * Builds both bundles from the record with the given id. The factory that takes a contact name
     * is chosen only when the stored name is non-null. The two bundles are created by separate
     * calls, so setters on the temp one leave the default one as loaded.
     */
    public void fetchDataFromDatabase(int id) {
        Realm realm = Realm.getDefaultInstance();
        FakeMessage fakeMessage = realm.where(FakeMessage.class).equalTo("id", id)
                .findFirst();
        if (fakeMessage.getContactName() == null) {
            defaultFakeMessageBundle = FakeMessageBundle.getInstanceWithOutContactName(fakeMessage.getMessage(), fakeMessage.getContactNumber(),
                    fakeMessage.getDate(), fakeMessage.getId());
            tempFakeMessageBundle = FakeMessageBundle.getInstanceWithOutContactName(fakeMessage.getMessage(), fakeMessage.getContactNumber(),
                    fakeMessage.getDate(), fakeMessage.getId());
        } else {
            defaultFakeMessageBundle = FakeMessageBundle.getInstanceWithContactName(fakeMessage.getMessage(), fakeMessage.getContactNumber(),
                    fakeMessage.getDate(), fakeMessage.getId(), fakeMessage.getContactName());
            tempFakeMessageBundle = FakeMessageBundle.getInstanceWithContactName(fakeMessage.getMessage(), fakeMessage.getContactNumber(),
                    fakeMessage.getDate(), fakeMessage.getId(), fakeMessage.getContactName());
        }
        // Closing comes after all getters have run, because a Realm-managed object cannot be read
        // once its Realm instance is closed.
        realm.close();
    }


    @Override
    public void onBackPressed() {
        // While editing, Back does nothing, so the user must save or clear first. In view mode it
        // navigates up to the parent activity instead of only finishing this one.
        if (!EDIT_MODE_ACTIVED) {
            NavUtils.navigateUpFromSameTask(this);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so setComponentEnable can toggle its groups. That is why view mode is
        // first entered here, once the menu exists, not in onCreate.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_edit_message, menu);
        setComponentEnable(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * With flag false (view mode) the date and time buttons and the message field are disabled,
     * the buttons get the disabled background, group_one is visible and the Up arrow is shown.
     * With flag true, all of these are reversed. If any of the three views is missing, only the
     * flag changes.
     */
    public void setComponentEnable(boolean flag) {
        EDIT_MODE_ACTIVED = flag;
        EditText textViewMessage = findViewById(R.id.edit_text_message);
        Button buttonChangeDate = findViewById(R.id.change_date);
        Button buttonChangeTime = findViewById(R.id.change_time);
        if (textViewMessage != null && buttonChangeDate != null && buttonChangeTime != null) {
            if (!flag) {
                buttonChangeDate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rounded_button_disable));
                buttonChangeTime.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rounded_button_disable));
            } else {
                buttonChangeDate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rounded_button_enable));
                buttonChangeTime.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rounded_button_enable));
            }
            buttonChangeDate.setEnabled(flag);
            buttonChangeTime.setEnabled(flag);
            textViewMessage.setEnabled(flag);
            menu.setGroupVisible(R.id.group_two, flag);
            menu.setGroupVisible(R.id.group_one, !flag);
            enableHomeAsUp(!flag);
        }
    }

    private void enableHomeAsUp(boolean displayHomeAsUp) {
        // Both callers run after setSupportActionBar in onCreate, so the action bar is expected to
        // exist here.
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(displayHomeAsUp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_edit enters edit mode. action_clear leaves it, asking first if anything changed.
        // action_save writes the edits. Other items go to the superclass.
        switch (item.getItemId()) {
            case R.id.action_edit:
                setComponentEnable(true);
                break;
            case R.id.action_clear:
                clearEditing();
                break;
            case R.id.action_save:
                // The keyboard is hidden before saving.
                hideKeyboard();
                doUpdateOfFakeMessage();
                break;
            default:
                //nothing to do
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Every view of the window has its token, so the message field gives it even when no view
        // has focus.
        imm.hideSoftInputFromWindow(editTextMessage.getWindowToken(), 0);
    }

    /**
     * @param view the clicked view
     */
    public void showTimePicker(View view) {
        // The picker opens at the current wall-clock time in 24-hour mode, not at the stored time.
        // A choice updates only the label and the temp bundle; nothing is written until
        // action_save.
        TextView textViewTime = findViewById(R.id.text_view_time);
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker = new TimePickerDialog(this, (TimePicker timePicker, int selectedHour, int selectedMinute) -> {
            String time = TimeFormat.getCustomFormatTime(selectedHour, selectedMinute);
            if (textViewTime != null)
                textViewTime.setText(time);
            tempFakeMessageBundle.setHour(selectedHour);
            tempFakeMessageBundle.setMinute(selectedMinute);
        }, hour, minute, true);
        mTimePicker.setTitle(getResources().getString(R.string.title_time_picker));
        mTimePicker.show();
    }

    /**
     * @param view the clicked view
     */
    public void showDatePicker(View view) {
        // The picker starts at today's date, not the stored one. A choice updates only the label
        // and the temp bundle.
        TextView textViewDate = findViewById(R.id.text_view_date);
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog mDatePicker = new DatePickerDialog(this, (DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) -> {
            // The DatePicker month is zero-based. March arrives as 2, is shown as 3 and is stored
            // as 2.
            int displayMonth = selectedmonth + 1;
            String data = TimeFormat.getCustomFormatDate(selectedyear, displayMonth, selectedday);
            if (textViewDate != null)
                textViewDate.setText(data);
            tempFakeMessageBundle.setYear(selectedyear);
            tempFakeMessageBundle.setMonth(selectedmonth);
            tempFakeMessageBundle.setDay(selectedday);

        }, mYear, mMonth, mDay);
        mDatePicker.setTitle(getResources().getString(R.string.title_date_picker));
        mDatePicker.show();
    }


    private void clearEditing() {
        // Confirmation is asked only when something differs from the stored values. The positive
        // answer restores the temp bundle, repaints the fields and leaves edit mode; the negative
        // answer stays in edit mode. With no change, edit mode is left at once.
        if (verifyMatchComponent()) {
            new DialogManager(this, R.style.AlertDialogCustom)
                    .setMessage(getResources().getString(R.string.message_dialog_confirm))
                    .setTitle(getResources().getString(R.string.title_message_dialog_confirm))
                    .isCancellable(false)
                    .setPositiveButtonText(getResources().getString(R.string.positive_response))
                    .setNegativeButtonText(getResources().getString(R.string.negative_response))
                    .setDialogManagerListener(() -> {
                        // The working copy takes the default bundle's date value before the fields
                        // are repainted, so the next comparison finds no date or time difference.
                        tempFakeMessageBundle.setData(defaultFakeMessageBundle.getDataCustom());
                        setDefaultFields();
                        setComponentEnable(false);
                    }, () -> setComponentEnable(true)).makeAndShowDialog();
        } else {
            setComponentEnable(false);
        }
    }


    /**
     * The date to save comes from the temp bundle and the text from the field. A write happens
     * only when something changed and the text is non-empty; each failing check shows its own
     * snackbar.
     */
    private void doUpdateOfFakeMessage() {
        Calendar calendar = Calendar.getInstance();
        // This Calendar is captured by both transaction callbacks, so the written date and the
        // alarm time are the same instant.
        calendar.setTime(tempFakeMessageBundle.getData());
        final String message = editTextMessage.getText().toString();

        if (verifyMatchComponent()) {
            if (!message.isEmpty()) {
                Realm realm = Realm.getDefaultInstance();
                // The write runs on a background thread with its own Realm, so the record is
                // queried again there by id. The success and error callbacks run on the calling
                // thread, which is why the outer instance is closed inside them.
                realm.executeTransactionAsync((backgroundRealm) -> {
                    FakeMessage myFakeMessage = backgroundRealm.where(FakeMessage.class)
                            .equalTo("id", idFakeMessage).findFirst();
                    myFakeMessage.setMessage(message);
                    myFakeMessage.setDate(calendar.getTime());
                }, () -> {
                    // Runs only after the write commits, so the alarm is rescheduled only for a
                    // saved date. The saved values become the stored ones for comparison and reset.
                    realm.close();
                    defaultFakeMessageBundle.setMessage(message);
                    defaultFakeMessageBundle.setData(calendar.getTime());
                    resetAlarm(calendar, idFakeMessage);
                    setComponentEnable(false);
                    showSnackBar(getResources().getString(R.string.positive_update));
                }, error -> {
                    realm.close();
                    showSnackBar(getResources().getString(R.string.negative_update));
                });
            } else{
                // A change exists but the message field is empty, so nothing is written.
                showSnackBar(getResources().getString(R.string.message_control_update));
            }
        } else {
            // Nothing differs from the stored values, so there is nothing to save.
            showSnackBar(getResources().getString(R.string.empty_fields));
        }
    }

    /**
     * True when the date, time or message differs. Date and time are compared as formatted
     * strings, so choosing 09:30 over a stored 09:30 counts as no change. The message is read from
     * the field because the temp bundle's message is not updated while typing.
     */
    private boolean verifyMatchComponent() {
        return !defaultFakeMessageBundle.getDataFormatted().equals(tempFakeMessageBundle.getDataFormatted()) ||
                !defaultFakeMessageBundle.getTimeFormatted().equals(tempFakeMessageBundle.getTimeFormatted()) ||
                !defaultFakeMessageBundle.getMessage().equals(editTextMessage.getText().toString());
    }

    public void showSnackBar(String message) {
        // The snackbar is anchored on the message field, which stays in the layout when saving
        // disables it and takes its focus.
        Snackbar.make(editTextMessage, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * The intent's action is "ID_" plus the id, and the request code is the id. A PendingIntent
     * with the same action, receiver and request code counts as the same one, so set replaces an
     * alarm already scheduled with it instead of adding a second. FLAG_UPDATE_CURRENT refreshes
     * the extras.
     */
    private void resetAlarm(Calendar targetCal, int fakeMessageId) {
        Intent alarmIntent = new Intent(this, AlarmReceiver.class).setAction("ID_" + fakeMessageId);
        alarmIntent.putExtra("ALARM_FAKE_MESSAGE", 0);
        alarmIntent.putExtra("ID_FAKE_MESSAGE", fakeMessageId);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), fakeMessageId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm fires.
        manager.set(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pendingIntent);
    }

    /**
     * Fills every field from the default bundle. The "send to" label is set only when a contact
     * name exists; otherwise it keeps its layout text.
     */
    public void setDefaultFields() {
        textViewDate.setText(defaultFakeMessageBundle.getDataFormatted());
        editTextMessage.setText(defaultFakeMessageBundle.getMessage());
        textViewContact.setText(defaultFakeMessageBundle.getNumberContact());
        textViewTime.setText(defaultFakeMessageBundle.getTimeFormatted());
        if (defaultFakeMessageBundle.getContactName() != null) {
            String sendToText = getResources().getString(R.string.text_send_to) + " " + defaultFakeMessageBundle.getContactName();
            textViewSendBy.setText(sendToText);
        }
    }
}
