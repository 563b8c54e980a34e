package com.velrarel.rathunter;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// GLES 2 view whose renderer hands surface changes and frames to the native engine

public class GL2JNIView extends GLSurfaceView implements GLSurfaceView.Renderer
{
    public GL2JNIView(Context context, int bgColor)
    {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Shown until GL2JNIHelper.onRenderFirstFrame clears it.
        setBackgroundColor(bgColor);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        GL2JNILib.nativeOnRenderSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        GL2JNILib.nativeOnRenderDrawFrame();
    }
}
