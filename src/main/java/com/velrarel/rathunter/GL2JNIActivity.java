/*
 * Hosts the game: builds a full-screen frame layout holding the GL view, registers itself with
 * GL2JNIHelper, and forwards its lifecycle callbacks, activity results, focus changes and GL-view
 * touches to native code through GL2JNILib. onCreate gathers the APK path, a files directory and a
 * cache directory for native startup, and pause and resume also drive the GL view and any banner
 * ad the helper holds.
 */
package com.velrarel.rathunter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class GL2JNIActivity extends Activity implements View.OnTouchListener
{
    static final String TAG =  "VelraRelJava";
    FrameLayout mUIRoot;
    GL2JNIView mView;
    /**
     * Holds the time in milliseconds of the back press that showed the exit toast. It starts at
     * zero, so the first press shows the toast.
     */
    long mBackPressed;
    Toast exitToast;

    public GL2JNIView getGLView()
    {
        return mView;
    }

    public FrameLayout getUIRoot()
    {
        return mUIRoot;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        GL2JNILib.nativeOnActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // A press more than 2000 ms after the recorded one restarts the window and shows the
        // toast. For example, presses at 10000 and 11500 exit, while presses at 10000 and 12500
        // only show the toast again.
        final int TIME_INTERVAL = 2000;
        long now = System.currentTimeMillis();
        if(now - mBackPressed > TIME_INTERVAL)
        {
            mBackPressed = now;
            exitToast = Toast.makeText(this.getBaseContext(), "Tap again to exit", Toast.LENGTH_SHORT);
            View toastView = exitToast.getView();
            toastView.setBackgroundColor(Color.BLACK);
            TextView text = toastView.findViewById(android.R.id.message);
            text.setTextColor(Color.WHITE);
            exitToast.show();
        }
        else
        {
            if(exitToast != null)
            {
                exitToast.cancel();
            }
            super.onBackPressed();
         }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered before the native create call below, so the helper already refers to this
        // activity when native startup runs.
        GL2JNIHelper.setActivity(this);

        // If the package lookup fails, the warning is logged and native startup still runs with
        // this initial value.
        String sourceDir =  "";
        try
        {
            String packageName = this.getPackageName();
            sourceDir = getPackageManager().getPackageInfo(packageName, 0).applicationInfo.sourceDir;
        }
        catch (PackageManager.NameNotFoundException e)
        {
                Log.w(TAG, "Get Package Dirs: ", e);
        }

        File externalFilesDir = getApplicationContext().getExternalFilesDir(null);
        // Without mounted shared storage, the engine gets the internal files directory instead.
        if (externalFilesDir == null)
        {
            externalFilesDir = getApplicationContext().getFilesDir();
        }
        // Created up front so native code gets the path of a directory that is meant to exist; the
        // mkdirs result is not checked.
        if (!externalFilesDir.exists())
        {
            externalFilesDir.mkdirs();
        }

        String filesPath = externalFilesDir.getPath();
        File cacheDir = getApplicationContext().getCacheDir();
        if(!cacheDir.exists())
        {
            cacheDir.mkdirs();
        }

        String cachePath = cacheDir.getPath();

        final ViewGroup.LayoutParams layoutParamsForRootLayer =
                new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Full-screen root frame returned by getUIRoot. Views added to a FrameLayout later draw
        // above the GL view.
        mUIRoot = new FrameLayout (this);
        mUIRoot.setLayoutParams(layoutParamsForRootLayer);

        int bgColor = getResources().getColor(R.color.bgColor);

        mView = new GL2JNIView(getApplication(), bgColor);
        // Asks the view to try to keep its EGL context through onPause, so GL resources may
        // survive a pause instead of being rebuilt.
        mView.setPreserveEGLContextOnPause(true);

        mView.setOnTouchListener(this);

        mUIRoot.addView(mView);

        setContentView(mUIRoot);

        // Native startup receives the APK, files and cache paths. Any exception it throws is
        // logged and the activity stays up.
        try
        {
            GL2JNILib.nativeOnActivityCreate(this, savedInstanceState, sourceDir, filesPath, cachePath);
        }
        catch (Exception e)
        {
            Log.w(TAG, "GL2JNILib.init: ", e);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The helper is told before native code, the reverse of onCreate, where it was set first.
        GL2JNIHelper.onDestroy();
        GL2JNILib.nativeOnActivityDestroy(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The GL view pauses rendering before native code hears of the pause.
        mView.onPause();
        if (GL2JNIHelper.getBannerAd() != null)
        {
            GL2JNIHelper.getBannerAd().pause();
        }
        GL2JNILib.nativeOnActivityPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mView.onResume();
        if (GL2JNIHelper.getBannerAd() != null)
        {
            GL2JNIHelper.getBannerAd().resume();
        }
        GL2JNILib.nativeOnActivityResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        GL2JNILib.nativeOnActivitySaveInstanceState(this, outState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        GL2JNILib.nativeOnActivityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        GL2JNILib.nativeOnActivityStop(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Only touches on the GL view are forwarded and consumed; other views get false and handle
        // their own.
        if(v == mView)
        {
            // For down and up actions, the action index names the single pointer that changed.
            int pointerIdx = event.getActionIndex();
            int pointerId = event.getPointerId(pointerIdx);
            int actionMasked = event.getActionMasked();

            switch(actionMasked)
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                {
                    float pointerX = event.getX(pointerIdx);
                    float pointerY = event.getY(pointerIdx);

                    GL2JNILib.nativeOnActivityTouchEvent(pointerId, actionMasked, pointerX, pointerY);
                    break;
                }
                // A move event carries positions for every active pointer, so each one is
                // forwarded with its own id.
                case MotionEvent.ACTION_MOVE:
                {
                    int pointerCount = event.getPointerCount();
                    for (int i = 0; i < pointerCount; i++)
                    {
                        pointerId = event.getPointerId(i);

                        float pointerX = event.getX(i);
                        float pointerY = event.getY(i);

                        GL2JNILib.nativeOnActivityTouchEvent(pointerId, actionMasked, pointerX, pointerY);
                    }
                    break;
                }
            }

            // Other actions, such as cancel, are not forwarded but are still consumed.
            return true; /* touch event handled */
        }
        return false; /* touch event not handled */
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        GL2JNILib.nativeOnActivityWindowFocusChanged(this, hasFocus);
    }
}
