/*
 * Stand-in for Google Play services' app indexing (com.google.android.gms.appindexing): indexes
 * nothing.
 */
package com.google.android.gms.appindexing;

public final class AppIndex {

    public static final Object API = new Object();

    private AppIndex() {
    }
}
