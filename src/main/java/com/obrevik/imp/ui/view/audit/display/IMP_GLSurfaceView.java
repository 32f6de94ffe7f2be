/*
 * Hosts the OpenGL view of the displayable objects and turns touch input into changes of a shared
 * Transformation. One finger drags the view by the per-event finger movement, and two fingers
 * pinch-zoom around their midpoint. A touch released with under 5 pixels of accumulated drag sets
 * the renderer's onClick flag. The displayable list and the Transformation are the same objects
 * the renderer was given in the constructor, so adding or clearing objects here changes what the
 * renderer draws.
 */
package com.obrevik.imp.ui.view.audit.display;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class IMP_GLSurfaceView extends GLSurfaceView {
    /**
     * Gesture state is DRAG after the first finger goes down, ZOOM once a second finger lands more
     * than 10 pixels away, and NONE after a finger lifts.
     */
    static final int NONE = 0;
    static final int ZOOM = 1;
    static final int DRAG = 2;
    int mode = NONE;
    IMP_Renderer mRenderer;
    PointF mScaleMidPoint = new PointF();
    float mPreviousDist = 1;
    float mPreviousX = 0;
    float mPreviousY = 0;
    /**
     * Scale bounds. On each move the upper bound is also multiplied by the transformation's zoom
     * coefficient.
     */
    static final float mMaxScale = 100f;
    static final float mMinScale = 1f;
    /**
     * mScale is the current absolute scale, mScaleOld the scale last applied to the
     * transformation, and mPreviousScale the scale when the current pinch began.
     */
    float mScale = 1f;
    float mScaleOld = 1f;
    float mPreviousScale = 1f;
    float xTrans = 0;
    // accumulated movement of the current gesture, used to tell a click from a drag
    float moveX = 0;
    float moveY = 0;
    private float mZoomCoefficient;

    private List<IDisplayable> displayableObjects;

    private Transformation mTransformation;
    
    /**
     * The list passed in is kept by reference and also handed to the renderer.
     */
    public IMP_GLSurfaceView(Context context, List<IDisplayable> displayableObjects) {
        super(context);

        this.displayableObjects = displayableObjects;
        
        mTransformation = new Transformation();
        mTransformation.setGlHeight(6600.0f);
        
        mRenderer = new IMP_Renderer(getContext());
        // Requests 8 bits per color channel and no depth or stencil buffer, so each channel can
        // hold the full byte values used by the id colors.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        setRenderer(mRenderer);

        mRenderer.setDisplayableObjects(displayableObjects);
        mRenderer.setTransformation(mTransformation);
    }

    public void addDisplayableObject(IDisplayable object) {
        displayableObjects.add(object);
    }

    public void clear() {
        displayableObjects.clear();
    }
    
    public void addDisplayableObjects(ArrayList<IDisplayable> objects) {
        for(int i = 0; i < objects.size(); i++)
            displayableObjects.add(objects.get(i));
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        float curX = event.getX();
        float curY = event.getY();

        // Read on every event because the upper scale bound depends on it.
        mZoomCoefficient = mTransformation.getZoomCoefficient();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mode = DRAG;
            mPreviousX = curX;
            mPreviousY = curY;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mode == ZOOM) {
                float curDist = spacing(event);
                // Moves where the two fingers are 10 pixels apart or closer are ignored.
                if (curDist > 10f) {
                    // Scale is relative to the pinch start: a start scale of 2, a start distance
                    // of 100 and a current distance of 150 give an mScale of 3. Only the ratio to
                    // the last applied scale is passed on, for example 3 / 2.5 = 1.2.
                    mScale = (mPreviousScale * (curDist / mPreviousDist));

                    // не должен уменьшаться
                    if (mScale < mMinScale) {
                        mScale = mMinScale;
                    }

                    // не должен увеличиваться
                    if (mScale > mMaxScale * mZoomCoefficient) {
                        mScale = mMaxScale * mZoomCoefficient;
                    }

                    Log.i("surfaceview", "mScale: " + mScale);

                    mTransformation.doScale(mScale / mScaleOld);
                    mScaleOld = mScale;
                }
            } else if (mode == DRAG) {
                 float dx = curX - mPreviousX;
                 float dy = curY - mPreviousY;

                // Translation is incremental: each move applies only the change since the last
                // event.
                mTransformation.doTranslate(dx, dy);

                 mPreviousX = curX;
                 mPreviousY = curY;
                
                 moveX += dx;
                 moveY += dy;
            }
            break;
        case MotionEvent.ACTION_UP:
            // A pinch never counts as a click. Otherwise the release point is stored, and a click
            // is signalled if the gesture moved less than 5 pixels on each axis.
            if(mode != ZOOM) {
                
                mTransformation.actX = curX;
                mTransformation.actY = curY;
                if(Math.abs(moveX) < 5 && Math.abs(moveY) < 5) mRenderer.onClick = true;
                Log.i("ActionUP", "x: " + curX + " y: " + curY);
                moveX = 0;
                moveY = 0;
            }
        // ACTION_UP falls through to here, so both the last finger and a secondary finger lifting
        // end the gesture. The reached scale becomes the base for the next pinch.
        case MotionEvent.ACTION_POINTER_UP:
            mode = NONE;
            mPreviousScale = mScale;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            mPreviousDist = spacing(event);
            // Pushes the accumulated movement past the 5-pixel click threshold, so a gesture that
            // used two fingers is not reported as a click.
            moveX = 6;
            if (mPreviousDist > 10f) {
                
                midPoint(mScaleMidPoint, event);

                mTransformation.setPivotForScale(mScaleMidPoint.x, mScaleMidPoint.y);
                
                mode = ZOOM;
            }
            break;
        }

        return true;
    }
    
    /**
     * Distance between the first two pointers. It is only valid while at least two pointers are
     * down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);

        point.set(x / 2, y / 2);
    }    

    public void setOnClickListener(IMP_Renderer.OnClickListener onClickListener) {
        mRenderer.setOnClickListener(onClickListener);
    }
    
    public Transformation getTransformation() {
        return mTransformation;
    }
    
}
