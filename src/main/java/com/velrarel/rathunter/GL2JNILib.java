/*
 * Declares the native entry points in the GL2JNI library. They cover activity lifecycle, touch and
 * render callbacks, OS events, download progress and results, and the UI-thread hand-back used by
 * GL2JNIHelper.
 */
package com.velrarel.rathunter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// Wrapper for native library

public class GL2JNILib
{
    static {
            // Runs once when the class is first initialized, before any of these methods can be
            // called; if the library cannot be found, initialization fails with
            // UnsatisfiedLinkError.
            System.loadLibrary("GL2JNI");
    }

    public static native void nativeOnActivityCreate(Activity anActivity, Bundle instance, String sourceDir, String filesPath, String cachePath);
    public static native void nativeOnActivityResult(Activity anActivity, int requestCode, int resultCode, Intent data);
    public static native void nativeOnActivityStart(Activity anActivity);
    public static native void nativeOnActivityResume(Activity anActivity);
    public static native void nativeOnActivityWindowFocusChanged(Activity anActivity, boolean hasFocus);
    public static native void nativeOnActivityTouchEvent(long pointerId, int action, float x, float y);
    public static native void nativeOnActivitySaveInstanceState(Activity anActivity, Bundle instance);
    public static native void nativeOnActivityPause(Activity anActivity);
    public static native void nativeOnActivityStop(Activity anActivity);
    public static native void nativeOnActivityDestroy(Activity anActivity);
    public static native void nativeOnRenderDrawFrame();
    public static native void nativeOnRenderSurfaceChanged(int w, int h);

    /**
     * GL2JNIHelper sends every ad, ping and text-render result through this method with a dotted
     * string id, a detail string and a code of 0.
     */
    public static native void nativeOnOSEvent(String id, String what, long code);
    public static native void nativeOnAsyncDownloadProgress(long fp, String url, int downloadedBytes, int totalBytes);
    public static native void nativeOnAsyncDownloadComplete(long fp, String url, String path);
    public static native void nativeOnAsyncDownloadFailed(long fp, String url, int responseCode, String message);

    /**
     * Receives the value passed to GL2JNIHelper.requestRunOnUiThread, now called on the UI thread.
     */
    public static native void nativeRunOnUiThread(long fp);
}
