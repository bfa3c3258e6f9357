/*
 * Application start-up that runs when the process is created. It registers Crashlytics through
 * Fabric and builds the Realm configuration that every Realm.getDefaultInstance call then uses. It
 * also starts AlarmService, unless the activity manager already lists that service as running.
 */
package net.melvono.fakemessageapp;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import net.melvono.fakemessageapp.brodcastrecivers.AlarmService;

public class MyApplication extends Application {

    /**
     * Static so other classes can reach it; it is assigned only in onCreate and stays null before
     * that.
     */
    public static RealmConfiguration realmConfiguration;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // deleteRealmIfMigrationNeeded drops all stored messages instead of migrating when the
        // schema changes, for example when a field is added to FakeMessage.
        realmConfiguration = new RealmConfiguration.Builder(this)
                .name("realm.config").deleteRealmIfMigrationNeeded().build();
        Realm.setDefaultConfiguration(realmConfiguration);
        initService();
    }

    private void initService() {
        if (!isServiceRunning(AlarmService.class)) {
            Intent service = new Intent(this, AlarmService.class);
            service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(service);
        }
    }

    private boolean isServiceRunning(Class<?> serviceClass) {
        boolean res = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches running services by class name; Integer.MAX_VALUE puts no upper limit on the
        // returned list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                res = true;
                break;
            }
        }
        return res;
    }
}
