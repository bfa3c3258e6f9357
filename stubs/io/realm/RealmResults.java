/*
 * Stand-in for Realm's query results (io.realm): a list of the store's objects. See Realm.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults(Collection<E> rows) {
        super(rows);
    }

    public E first() {
        return get(0);
    }

    /**
     * Ascending, objects without a value first.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName) {
        RealmResults<E> sorted = new RealmResults<>(this);
        sorted.sort(Comparator.comparing(row -> (Comparable) Realm.Store.valueOf(row, fieldName),
                Comparator.nullsFirst(Comparator.naturalOrder())));
        return sorted;
    }

    public boolean deleteAllFromRealm() {
        if (isEmpty()) {
            return false;
        }
        for (E row : this) {
            row.deleteFromRealm();
        }
        clear();
        return true;
    }
}
