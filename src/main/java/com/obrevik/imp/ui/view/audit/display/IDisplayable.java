package com.obrevik.imp.ui.view.audit.display;

import javax.microedition.khronos.opengles.GL10;

/**
 * Something the renderer draws: in its own colours on screen, and in colours that name its parts
 * on the back buffer, where a tap is picked.
 */
public interface IDisplayable {

    void display(GL10 gl);

    void displayOnBackBuffer(GL10 gl);
}
