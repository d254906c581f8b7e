package it.zenreno.appmanager;

import android.app.Application;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The application the tests run in (robolectric.properties). After each test it lets a list build
 * that is still running deliver its rows, as the app's process would go on doing on a device.
 * Robolectric drops the main looper's queue between tests, so without this a build's end could be
 * lost and the next test would start with MainActivity.isMainListUpdating still set.
 */
public class SettledApplication extends Application implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            AppStart.settle();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
