package com.obrevik.imp.ui.view.audit.display;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the displayable objects through the transformation. After a tap (onClick) the next frame
 * first draws them on the back buffer in their picking colours, reads the tapped pixel and hands
 * its colour to the click listener, then draws the frame as usual.
 */
public class IMP_Renderer implements GLSurfaceView.Renderer {

    /**
     * Set by the view on the UI thread, read on the GL thread.
     */
    volatile boolean onClick;

    private List<IDisplayable> displayableObjects;
    private Transformation transformation;
    private OnClickListener onClickListener;

    public IMP_Renderer(Context context) {
    }

    public void setDisplayableObjects(List<IDisplayable> displayableObjects) {
        this.displayableObjects = displayableObjects;
    }

    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // White reads back as index 65535, which names no object. Dithering would change the
        // picking colours.
        gl.glClearColor(1f, 1f, 1f, 1f);
        gl.glDisable(GL10.GL_DITHER);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        transformation.setViewport(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The list is changed on the UI thread, so each frame draws a copy of it.
        IDisplayable[] objects = displayableObjects.toArray(new IDisplayable[0]);
        transformation.apply(gl);
        if (onClick) {
            onClick = false;
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            for (IDisplayable object : objects) {
                object.displayOnBackBuffer(gl);
            }
            ByteBuffer pixel = ByteBuffer.allocateDirect(4);
            gl.glReadPixels((int) transformation.actX, transformation.getHeight() - 1 - (int) transformation.actY, 1, 1,
                    GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixel);
            if (onClickListener != null) {
                onClickListener.onClick(new int[]{pixel.get(0) & 0xff, pixel.get(1) & 0xff, pixel.get(2) & 0xff});
            }
        }
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        for (IDisplayable object : objects) {
            object.display(gl);
        }
    }

    public interface OnClickListener {
        void onClick(int[] rgb);
    }
}
