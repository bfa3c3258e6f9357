/*
 * Turns a scheduled alarm broadcast into a notification that looks like an incoming message.
 * onReceive reads the message id from the intent and loads the matching FakeMessage from the
 * default Realm. It then builds the notification with buildNotificationCompact and attaches a
 * PendingIntent that opens TalkActivity with the contact extras. The message id is used both as
 * the PendingIntent request code and as the notification id.
 */
package net.melvono.fakemessageapp.brodcastrecivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v7.app.NotificationCompat;

import io.realm.Realm;
import io.realm.RealmResults;

import net.melvono.fakemessageapp.FakeMessage;
import net.melvono.fakemessageapp.R;
import net.melvono.fakemessageapp.activities.TalkActivity;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent receivedIntent) {

        // Only the presence of this extra is checked, not its value; any other broadcast reaching
        // this receiver is ignored.
        if (receivedIntent.hasExtra("ALARM_FAKE_MESSAGE")) {

            // If the id extra is missing, -1 is used, and the query below then matches only a
            // record stored with that id.
            int id = receivedIntent.getIntExtra("ID_FAKE_MESSAGE", -1);

            Realm realm = Realm.getDefaultInstance();

            RealmResults<FakeMessage> results = realm.where(FakeMessage.class).equalTo("id", id).findAll();

            // With no matching record nothing is shown, but the Realm is still closed below.
            if (results.size() > 0) {

                FakeMessage result = results.first();

                String bodyMessage = result.getMessage();
                String numberContact = result.getContactNumber();

                NotificationCompat.Builder mBuilder;

                Intent intent = new Intent(context, TalkActivity.class);

                // The title is the contact name when one is stored, otherwise the number; the
                // photo extra is only sent alongside a name.
                if (result.getContactName() != null) {
                    String contactName = result.getContactName();
                    mBuilder = buildNotificationCompact(context, contactName, bodyMessage);
                    intent.putExtra("CONTACT_NAME", contactName);
                    if (result.getIdPhoto() != null)
                        intent.putExtra("PHOTO", result.getIdPhoto().intValue());
                } else {
                    mBuilder = buildNotificationCompact(context, numberContact, bodyMessage);
                }

                intent.putExtra("NUMBER", numberContact);
                // Using the message id as request code with FLAG_UPDATE_CURRENT keeps one
                // PendingIntent per message: a second alarm for id 7 refreshes the extras of the
                // id 7 intent instead of creating a new one.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                mBuilder.setContentIntent(resultPendingIntent);

                NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // A later alarm with the same id replaces this notification rather than adding
                // another.
                mNotifyMgr.notify(id, mBuilder.build());
            }
            // Closed only after every field of result has been read, since the query results
            // belong to this Realm instance.
            realm.close();
        }
    }

    private NotificationCompat.Builder buildNotificationCompact(Context context,
                                                                String title, String bodyMessage) {
        // The chained setters return the parent builder type, so the result is cast back to this
        // subclass.
        return (NotificationCompat.Builder) new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_email_white_24dp)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bodyMessage))
                .setContentText(bodyMessage)
                .setTicker(bodyMessage)
                .setLights(Color.YELLOW, 500, 500)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }
}
