// Stand-in for the native game engine libGL2JNI (not rebuilt here): a Robolectric shadow of GL2JNILib that loads
// nothing, prints every native call on one line (its name, then its arguments, space-separated) and keeps it.
package com.velrarel.rathunter.stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velrarel.rathunter.GL2JNILib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(GL2JNILib.class)
public class ShadowGL2JNILib {
    /** Every call received, oldest first, e.g. "nativeOnOSEvent Ping.ok t1 0". */
    public static final List<String> sCalls = new CopyOnWriteArrayList<String>();

    /**
     * Robolectric runs this empty body instead of GL2JNILib's static initializer, so none of that
     * class's static setup happens in tests.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    private static void record(String name, Object... args) {
        StringBuilder line = new StringBuilder(name);
        for (Object arg : args) {
            line.append(' ').append(arg);
        }
        System.out.println(line);
        sCalls.add(line.toString());
    }

    @Implementation
    protected static void nativeOnActivityCreate(Activity anActivity, Bundle instance, String sourceDir, String filesPath, String cachePath) {
        record("nativeOnActivityCreate", anActivity, instance, sourceDir, filesPath, cachePath);
    }

    @Implementation
    protected static void nativeOnActivityResult(Activity anActivity, int requestCode, int resultCode, Intent data) {
        record("nativeOnActivityResult", anActivity, requestCode, resultCode, data);
    }

    @Implementation
    protected static void nativeOnActivityStart(Activity anActivity) {
        record("nativeOnActivityStart", anActivity);
    }

    @Implementation
    protected static void nativeOnActivityResume(Activity anActivity) {
        record("nativeOnActivityResume", anActivity);
    }

    @Implementation
    protected static void nativeOnActivityWindowFocusChanged(Activity anActivity, boolean hasFocus) {
        record("nativeOnActivityWindowFocusChanged", anActivity, hasFocus);
    }

    @Implementation
    protected static void nativeOnActivityTouchEvent(long pointerId, int action, float x, float y) {
        record("nativeOnActivityTouchEvent", pointerId, action, x, y);
    }

    @Implementation
    protected static void nativeOnActivitySaveInstanceState(Activity anActivity, Bundle instance) {
        record("nativeOnActivitySaveInstanceState", anActivity, instance);
    }

    @Implementation
    protected static void nativeOnActivityPause(Activity anActivity) {
        record("nativeOnActivityPause", anActivity);
    }

    @Implementation
    protected static void nativeOnActivityStop(Activity anActivity) {
        record("nativeOnActivityStop", anActivity);
    }

    @Implementation
    protected static void nativeOnActivityDestroy(Activity anActivity) {
        record("nativeOnActivityDestroy", anActivity);
    }

    @Implementation
    protected static void nativeOnRenderDrawFrame() {
        record("nativeOnRenderDrawFrame");
    }

    @Implementation
    protected static void nativeOnRenderSurfaceChanged(int w, int h) {
        record("nativeOnRenderSurfaceChanged", w, h);
    }

    @Implementation
    protected static void nativeOnOSEvent(String id, String what, long code) {
        record("nativeOnOSEvent", id, what, code);
    }

    @Implementation
    protected static void nativeRunOnUiThread(long fp) {
        record("nativeRunOnUiThread", fp);
    }
}
