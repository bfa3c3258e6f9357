/*
 * Stand-in for Realm (io.realm), whose core is native code for Android devices only. A small
 * object store: the objects of the model classes, kept in memory and, after each write
 * transaction, in one file named after the configuration in the app's files folder, so that they
 * outlive the process. Only the members that the app calls are here. A transaction given to
 * executeTransactionAsync runs at once under the store's lock; its callbacks are posted to the
 * calling thread's Looper, as Realm delivers them.
 */
package io.realm;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    private static RealmConfiguration defaultConfiguration;
    private static final Map<File, Store> STORES = new HashMap<>();

    private final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        synchronized (STORES) {
            Store store = STORES.get(defaultConfiguration.file);
            if (store == null) {
                store = new Store(defaultConfiguration);
                STORES.put(defaultConfiguration.file, store);
            }
            return new Realm(store);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store.objectsOf(clazz));
    }

    /**
     * Adds the object whether or not a transaction is open, unlike Realm, which throws
     * IllegalStateException outside a write transaction; the file gets the object only at the next
     * save.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            E object = clazz.getConstructor().newInstance();
            store.add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz + " needs a public constructor without arguments", e);
        }
    }

    public void beginTransaction() {
        store.lock.lock();
    }

    public void commitTransaction() {
        try {
            store.save();
        } finally {
            store.lock.unlock();
        }
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                        Transaction.OnError onError) {
        Handler handler = new Handler();
        beginTransaction();
        try {
            transaction.execute(this);
            store.save();
        } catch (RuntimeException e) {
            // Rolls back to what the file holds, the last committed state.
            store.load();
            if (onError == null) {
                throw e;
            }
            handler.post(() -> onError.onError(e));
            return;
        } finally {
            store.lock.unlock();
        }
        if (onSuccess != null) {
            handler.post(onSuccess::onSuccess);
        }
    }

    /**
     * Does nothing, unlike Realm, where a closed instance can no longer be used; here the instance
     * keeps working after close.
     */
    public void close() {
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    /**
     * The objects of one configuration and the file that keeps them: one row a object, its class
     * name under "class" and each persisted field under its own name.
     */
    static final class Store {
        final ReentrantLock lock = new ReentrantLock();
        private final RealmConfiguration configuration;
        private final List<RealmObject> objects = new ArrayList<>();

        Store(RealmConfiguration configuration) {
            this.configuration = configuration;
            load();
        }

        synchronized <E extends RealmObject> List<E> objectsOf(Class<E> clazz) {
            List<E> result = new ArrayList<>();
            for (RealmObject object : objects) {
                if (clazz.isInstance(object)) {
                    result.add(clazz.cast(object));
                }
            }
            return result;
        }

        synchronized void add(RealmObject object) {
            object.store = this;
            objects.add(object);
        }

        /**
         * Removes the object without checking for an open transaction, unlike Realm, where
         * deleteFromRealm throws outside one; the file changes only at the next save.
         */
        synchronized void remove(RealmObject object) {
            objects.remove(object);
        }

        synchronized void load() {
            objects.clear();
            if (!configuration.file.exists()) {
                return;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(configuration.file))) {
                for (Object row : (List<?>) in.readObject()) {
                    Map<?, ?> values = (Map<?, ?>) row;
                    RealmObject object = (RealmObject) Class.forName((String) values.get("class"))
                            .getConstructor().newInstance();
                    for (Field field : persistedFields(object.getClass())) {
                        field.set(object, values.get(field.getName()));
                    }
                    add(object);
                }
            } catch (IOException | ReflectiveOperationException | RuntimeException e) {
                if (!configuration.deleteRealmIfMigrationNeeded) {
                    throw new IllegalStateException("Cannot read " + configuration.file, e);
                }
                objects.clear();
                configuration.file.delete();
            }
        }

        synchronized void save() {
            ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
            try {
                for (RealmObject object : objects) {
                    HashMap<String, Object> values = new HashMap<>();
                    values.put("class", object.getClass().getName());
                    for (Field field : persistedFields(object.getClass())) {
                        values.put(field.getName(), field.get(object));
                    }
                    rows.add(values);
                }
                File temp = new File(configuration.file.getPath() + ".tmp");
                try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
                    out.writeObject(rows);
                }
                if (!temp.renameTo(configuration.file)) {
                    throw new IOException("Cannot write " + configuration.file);
                }
            } catch (IOException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        static Object valueOf(RealmObject object, String fieldName) {
            for (Field field : persistedFields(object.getClass())) {
                if (field.getName().equals(fieldName)) {
                    try {
                        return field.get(object);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass());
        }

        private static List<Field> persistedFields(Class<?> clazz) {
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            return fields;
        }
    }
}
