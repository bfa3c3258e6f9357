/*
 * Stand-in for Realm's query (io.realm): filters the store's objects of one class by the value of
 * a field, named as in the model class. See Realm.
 */
package io.realm;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final List<E> rows;

    RealmQuery(List<E> rows) {
        this.rows = rows;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return keep(fieldName, field -> Objects.equals(field, value));
    }

    public RealmQuery<E> equalTo(String fieldName, int value) {
        return keep(fieldName, field -> Objects.equals(field, value));
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
        return keep(fieldName, field -> field != null && !((Date) field).after(value));
    }

    /**
     * Gives a fixed list of the matches, unlike Realm's results, which stay live after later
     * writes.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(rows);
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Number max(String fieldName) {
        Number max = null;
        for (E row : rows) {
            Number value = (Number) Realm.Store.valueOf(row, fieldName);
            if (value != null && (max == null || value.doubleValue() > max.doubleValue())) {
                max = value;
            }
        }
        return max;
    }

    private RealmQuery<E> keep(String fieldName, Predicate<Object> test) {
        rows.removeIf(row -> !test.test(Realm.Store.valueOf(row, fieldName)));
        return this;
    }
}
