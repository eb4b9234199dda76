/*
 * Wraps Firebase Crashlytics for breadcrumbs and recorded exceptions, Firebase Analytics for
 * events, and logcat for errors, as static methods on a class that cannot be instantiated. Every
 * event goes through analytics(), which asks for the instance with the application context on each
 * call.
 */
package common;

import android.os.Bundle;
import android.util.Log;

import com.beltarex.wifilib.app.MonitoringApplication;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Analytics events, crash-report breadcrumbs and error logging, in one place.
 */
public final class Analytics {
    private Analytics() {
    }

    private static FirebaseAnalytics analytics() {
        return FirebaseAnalytics.getInstance(MonitoringApplication.getAppContext());
    }

    public static void log(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static void logException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    public static void error(String tag, Throwable throwable) {
        // String.valueOf turns a null message into the word null, so a throwable without a message
        // still logs with its stack trace.
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void logEvent(String event) {
        analytics().logEvent(event, null);
    }

    public static void logEvent(String event, String value) {
        // The single value goes under the key value; for example, logEvent with scan and start
        // sends a params bundle holding value set to start.
        logEventWithParam(event, "value", value);
    }

    public static void logEventWithParam(String event, String key, String value) {
        final Bundle params = new Bundle();
        params.putString(key, value);
        analytics().logEvent(event, params);
    }

    public static void logEventWithParams(String event, Bundle params) {
        analytics().logEvent(event, params);
    }

    public static void logScreen(String screen) {
        // Screens are sent as screen_view events with the name under screen_name.
        logEventWithParam("screen_view", "screen_name", screen);
    }
}
