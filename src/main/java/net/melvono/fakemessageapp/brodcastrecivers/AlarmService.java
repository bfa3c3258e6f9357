package net.melvono.fakemessageapp.brodcastrecivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import io.realm.Realm;
import io.realm.RealmResults;

import net.melvono.fakemessageapp.FakeMessage;

import rx.Observable;

/**
 * While alive, this service re-registers alarms for every future message every five minutes.
 */
public class AlarmService extends Service {

    private Handler handler;
    /**
     * 5 * 60 * 1000 = 300000 ms, i.e. five minutes.
     */
    private final long INTERVAL_RESTARTING = 5 * 60 * 1000;

    public AlarmService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        handler = new Handler();
        // The first pass runs one interval after creation, not immediately.
        handler.postDelayed(runnable, INTERVAL_RESTARTING);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which restarts
        // the timer through onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Ends the loop; onCreate starts it again when the system recreates the service.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                sendBackData();
            } finally {
                // Reposting in finally keeps the loop going even if sendBackData throws.
                handler.postDelayed(runnable, INTERVAL_RESTARTING);
            }
        }
    };

    private void sendBackData() {
        Realm realm = Realm.getDefaultInstance();

        RealmResults<FakeMessage> results = realm.where(FakeMessage.class).findAll();

        // Only messages dated after now get an alarm; past ones are skipped.
        Observable.from(results)
                .filter(message -> message.getDate().getTime() > System.currentTimeMillis())
                .subscribe(this::refreshAlarmMessage);
        realm.close();

    }

    /**
     * Action "ID_<id>" and request code id give each message its own PendingIntent, so repeated
     * calls replace that message's alarm rather than adding one.
     */
    final void refreshAlarmMessage(FakeMessage message) {

        // L'Intent dotato dell'azione identificativa dell'allarme specifica
        Intent alarmIntent = new Intent(this, AlarmReceiver.class)
                .setAction("ID_" + message.getId());

        // L'Intent dotato del bundle contenente i dati dell'elemento da passare al ricevitore
        // per la produzione della notifica
        alarmIntent.putExtra("ALARM_FAKE_MESSAGE", 0);
        // AlarmReceiver uses this id both to load the message and as the notification id.
        alarmIntent.putExtra("ID_FAKE_MESSAGE", message.getId());

        // Il PendingIntent per questo allarme
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(getBaseContext(), message.getId(),
                        alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Acquisisci un riferimento al sistema servizio
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // L'allarme programmato in modalità sveglia il dispositivo se questo è in sleepMode
        alarmManager.set(AlarmManager.RTC_WAKEUP, message.getDate().getTime(), pendingIntent);
    }
}
