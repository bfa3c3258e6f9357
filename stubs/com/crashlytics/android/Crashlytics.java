/*
 * Stand-in for Crashlytics (com.crashlytics.android): reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
