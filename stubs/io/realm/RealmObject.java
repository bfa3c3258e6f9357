/*
 * Stand-in for Realm's model base class (io.realm): an object of the store. See Realm.
 */
package io.realm;

public abstract class RealmObject {

    transient Realm.Store store;

    public final void deleteFromRealm() {
        store.remove(this);
    }
}
