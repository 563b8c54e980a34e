/*
 * Robolectric tests that drive GL2JNIActivity through launch, lifecycle changes, touches, the back
 * key and its view's renderer, and check what reaches the engine through the lines ShadowGL2JNILib
 * records. Each recorded line is the native method name followed by its arguments, separated by
 * spaces, so expectations are exact strings built from the same objects, such as the activity's
 * own toString. The call list is static and shared by every test: clearCalls empties it before
 * each test, and most tests clear it again after setup so that only the calls they cause are
 * matched.
 */
package com.velrarel.rathunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrarel.rathunter.stubs.ShadowGL2JNILib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GL2JNIActivityTest {
    /**
     * Same list object as ShadowGL2JNILib.sCalls, so calls made on any thread during the test land
     * here.
     */
    List<String> calls = ShadowGL2JNILib.sCalls;

    @Before
    public void clearCalls() {
        // Without this, lines left by an earlier test would shift every index checked below.
        calls.clear();
    }

    @Test
    public void startAndLifecycleReachTheEngine() {
        // setup() runs create, start, resume and makes the activity visible, so the first three
        // recorded calls come from launch.
        ActivityController<GL2JNIActivity> controller = Robolectric.buildActivity(GL2JNIActivity.class).setup();
        GL2JNIActivity activity = controller.get();

        FrameLayout root = activity.getUIRoot();
        assertEquals(root, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(activity.getGLView(), root.getChildAt(0));
        int bgColor = activity.getResources().getColor(R.color.bgColor);
        // No frame is drawn under Robolectric, so the view still holds the resource colour it was
        // constructed with.
        assertEquals(bgColor, ((ColorDrawable) activity.getGLView().getBackground()).getColor());

        File files = activity.getExternalFilesDir(null);
        File cache = activity.getCacheDir();
        assertTrue(files.isDirectory() && cache.isDirectory());
        String source = activity.getApplicationInfo().sourceDir;
        // A fresh launch has no saved Bundle, which the recorder prints as "null"; the paths
        // follow in order: APK, external files dir, cache dir.
        assertEquals("nativeOnActivityCreate " + activity + " null " + source + " " + files + " " + cache, calls.get(0));
        assertEquals("nativeOnActivityStart " + activity, calls.get(1));
        assertEquals("nativeOnActivityResume " + activity, calls.get(2));

        controller.windowFocusChanged(true).pause().stop().saveInstanceState(new android.os.Bundle()).destroy();
        assertTrue(calls.contains("nativeOnActivityWindowFocusChanged " + activity + " true"));
        int pause = calls.indexOf("nativeOnActivityPause " + activity);
        // Index 2 is the resume call, so the pause must come after launch; the focus change
        // recorded earlier sits between them.
        assertTrue(pause > 2);
        assertEquals("nativeOnActivityStop " + activity, calls.get(pause + 1));
        // Only the prefix is fixed because the Bundle's printed form is not part of the
        // expectation.
        assertTrue(calls.get(pause + 2).startsWith("nativeOnActivitySaveInstanceState " + activity + " Bundle"));
        assertEquals("nativeOnActivityDestroy " + activity, calls.get(calls.size() - 1));

        // Called directly rather than through the controller; resultCode -1 is the value of
        // Activity.RESULT_OK.
        activity.onActivityResult(7, -1, null);
        assertEquals("nativeOnActivityResult " + activity + " 7 -1 null", calls.get(calls.size() - 1));

        // With shared storage reported unavailable, the files path passed to the engine is
        // expected to fall back to internal getFilesDir, while the cache dir stays the same.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        calls.clear();
        GL2JNIActivity noSharedStorage = Robolectric.buildActivity(GL2JNIActivity.class).setup().get();
        assertTrue(calls.get(0).endsWith(" " + noSharedStorage.getFilesDir() + " " + cache));
    }

    @Test
    public void touchSendsTheChangedPointerOrEveryMovingOne() {
        GL2JNIActivity activity = Robolectric.buildActivity(GL2JNIActivity.class).setup().get();
        calls.clear();
        long now = SystemClock.uptimeMillis();
        // One pointer, index 0 with id 0, action 0 (ACTION_DOWN) at (10, 20), which gives the
        // first expected line.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 20f, 0);
        assertTrue(activity.getGLView().dispatchTouchEvent(down));

        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = 3 + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100f * (i + 1);
            coords[i].y = 50f * (i + 1);
        }
        // 5 | (1 << 8) = 261: pointer down for index 1, whose id is 4, so only that pointer is
        // sent, as "4 5 200.0 100.0".
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        activity.getGLView().dispatchTouchEvent(MotionEvent.obtain(now, now, pointerDown, 2, ids, coords, 0, 0, 1f, 1f, 0, 0, 0, 0));
        // A move (action 2) is expected to send every pointer, id 3 then id 4, each with its own
        // coordinates.
        activity.getGLView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, ids, coords, 0, 0, 1f, 1f, 0, 0, 0, 0));

        assertEquals("nativeOnActivityTouchEvent 0 0 10.0 20.0", calls.get(0));
        assertEquals("nativeOnActivityTouchEvent 4 5 200.0 100.0", calls.get(1));
        assertEquals("nativeOnActivityTouchEvent 3 2 100.0 50.0", calls.get(2));
        assertEquals("nativeOnActivityTouchEvent 4 2 200.0 100.0", calls.get(3));
        // The activity's onTouch answers false for the UI root, so touches there are not consumed
        // by it.
        assertFalse(activity.onTouch(activity.getUIRoot(), down));
    }

    @Test
    public void backShowsTheHintThenExitsWithin2000Ms() {
        GL2JNIActivity activity = Robolectric.buildActivity(GL2JNIActivity.class).setup().get();
        activity.onBackPressed();
        Toast hint = ShadowToast.getLatestToast();
        assertEquals("Tap again to exit", ShadowToast.getTextOfLatestToast());
        // These reads need the toast's text view, which ShadowTextToast supplies.
        assertEquals(Color.BLACK, ((ColorDrawable) hint.getView().getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) hint.getView().findViewById(android.R.id.message)).getCurrentTextColor());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(hint).isCancelled());

        GL2JNIActivity later = Robolectric.buildActivity(GL2JNIActivity.class).setup().get();
        later.onBackPressed();
        Toast firstHint = ShadowToast.getLatestToast();
        // Moves the first press 2001 ms into the past, just outside the 2000 ms window, so the
        // next press shows a new hint instead of finishing.
        later.mBackPressed -= 2001;
        later.onBackPressed();
        assertFalse(later.isFinishing());
        assertNotSame(firstHint, ShadowToast.getLatestToast());
    }

    @Test
    public void glViewRendererForwardsSizeAndFrames() {
        GL2JNIView view = Robolectric.buildActivity(GL2JNIActivity.class).setup().get().getGLView();
        calls.clear();
        // Called directly with a null GL10, which these renderer methods never read.
        view.onSurfaceChanged(null, 640, 480);
        view.onDrawFrame(null);
        // Exact list: the size first, then one frame, and no other engine call.
        assertEquals(List.of("nativeOnRenderSurfaceChanged 640 480", "nativeOnRenderDrawFrame"), calls);
    }
}
