package com.obrevik.imp.ui.view.audit.display;

import javax.microedition.khronos.opengles.GL10;

/**
 * Where the auditorium lies on the screen. At scale 1 its bounding box fills the view, centred,
 * with the same units on both axes; y grows downwards as on the screen. Pans and pinches move
 * and zoom it from there. The view also leaves the position of the last tap here (actX, actY,
 * in screen pixels) for the renderer.
 */
public class Transformation {

    float actX;
    float actY;

    private float glHeight = 1f;
    private int width = 1;
    private int height = 1;

    private float minX;
    private float maxX;
    private float minY;
    private float maxY;

    private float scale = 1f;
    /**
     * The map point in the middle of the view, as an offset from the middle of the bounding box,
     * in map units.
     */
    private float centerX;
    private float centerY;

    private float pivotX;
    private float pivotY;

    /**
     * The map size that the view's maximum zoom is meant for; a bigger map may be zoomed further.
     */
    public void setGlHeight(float glHeight) {
        this.glHeight = glHeight;
    }

    public float getZoomCoefficient() {
        return Math.max(1f, Math.max(maxX - minX, maxY - minY) / glHeight);
    }

    /**
     * The bounding box of the auditorium. A map loaded again keeps the pan and the zoom.
     */
    public void setProjectionMatrix(float minX, float maxX, float minY, float maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    public void setViewport(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Moves the map with the finger, by dx, dy screen pixels.
     */
    public void doTranslate(float dx, float dy) {
        centerX -= dx * unitsPerPixel();
        centerY -= dy * unitsPerPixel();
    }

    public void setPivotForScale(float x, float y) {
        pivotX = x;
        pivotY = y;
    }

    /**
     * Zooms by the factor, keeping the map point under the pivot where it is.
     */
    public void doScale(float factor) {
        float before = unitsPerPixel();
        scale *= factor;
        float after = unitsPerPixel();
        centerX += (pivotX - width / 2f) * (before - after);
        centerY += (pivotY - height / 2f) * (before - after);
    }

    /**
     * Loads the orthographic projection of the visible part of the map.
     */
    public void apply(GL10 gl) {
        float halfWidth = width / 2f * unitsPerPixel();
        float halfHeight = height / 2f * unitsPerPixel();
        float x = (minX + maxX) / 2f + centerX;
        float y = (minY + maxY) / 2f + centerY;
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // bottom is the larger y, so the map's y axis points down as the screen's
        gl.glOrthof(x - halfWidth, x + halfWidth, y + halfHeight, y - halfHeight, -1f, 1f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    private float unitsPerPixel() {
        return Math.max((maxX - minX) / width, (maxY - minY) / height) / scale;
    }
}
