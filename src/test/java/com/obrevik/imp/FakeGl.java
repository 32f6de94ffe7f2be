/*
 * Stands in for OpenGL ES 1.0 in tests. A dynamic proxy sends every GL10 call to invoke, which
 * records the orthographic bounds, the viewport size and the current vertex and colour buffers.
 * Each glDrawArrays range is cut into triangles, each stored with its first vertex's colour, and
 * glClear forgets them all. glReadPixels maps a window pixel to a map point through toMap and
 * writes the RGBA from colourAt into the caller's buffer. The buffer pointers must be set before
 * drawing, and glOrthof and glViewport before reading, or the mapping uses stale values.
 */
package com.obrevik.imp;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Robolectric draws no GL: this GL10 keeps the triangles drawn since the last clear, with the
 * colour of each, and answers glReadPixels from them through the orthographic projection.
 */
class FakeGl implements InvocationHandler {

    final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, this);
    private final List<float[]> triangles = new ArrayList<>();
    private final List<int[]> colours = new ArrayList<>();
    /**
     * These defaults map the single pixel (0,0) to (0.5, 0.5) on a unit square until the code
     * under test sets the projection and viewport.
     */
    private float[] ortho = {0, 1, 0, 1};
    private int width = 1;
    private int height = 1;
    private FloatBuffer vertices;
    private ByteBuffer vertexColours;

    @Override
    public Object invoke(Object proxy, Method method, Object[] a) {
        switch (method.getName()) {
            case "glOrthof":
                ortho = new float[]{(float) a[0], (float) a[1], (float) a[2], (float) a[3]};
                break;
            case "glViewport":
                width = (int) a[2];
                height = (int) a[3];
                break;
            case "glVertexPointer":
                vertices = (FloatBuffer) a[3];
                break;
            case "glColorPointer":
                vertexColours = (ByteBuffer) a[3];
                break;
            case "glClear":
                triangles.clear();
                colours.clear();
                break;
            case "glDrawArrays":
                // Steps three vertices at a time from first (a[1]) over count (a[2]) and drops a
                // trailing one or two vertices. For example, first 0 and count 7 give triangles
                // starting at vertices 0 and 3 only. Vertices are read as two packed floats and
                // colours as four unsigned bytes, and the first vertex's colour stands for the
                // whole triangle.
                for (int v = (int) a[1]; v + 3 <= (int) a[1] + (int) a[2]; v += 3) {
                    float[] t = new float[6];
                    for (int i = 0; i < 6; i++) {
                        t[i] = vertices.get(v * 2 + i);
                    }
                    triangles.add(t);
                    colours.add(new int[]{vertexColours.get(v * 4) & 0xff, vertexColours.get(v * 4 + 1) & 0xff,
                            vertexColours.get(v * 4 + 2) & 0xff, vertexColours.get(v * 4 + 3) & 0xff});
                }
                break;
            case "glReadPixels":
                // a[0] and a[1] give the pixel and a[6] the output buffer. Four bytes are written
                // and the buffer is rewound so the caller reads from its start, which assumes a
                // one-pixel read.
                float[] point = toMap((int) a[0], (int) a[1]);
                for (int c : colourAt(point[0], point[1])) {
                    ((ByteBuffer) a[6]).put((byte) c);
                }
                ((ByteBuffer) a[6]).rewind();
                break;
        }
        // Methods declared to return int get 0, so the proxy's unboxing does not fail on null; all
        // others get null.
        return method.getReturnType() == int.class ? 0 : null;
    }

    /** The colour of the last triangle drawn over this map point; white (the clear colour) if none. */
    int[] colourAt(float x, float y) {
        // Later triangles overwrite earlier matches, so the last one drawn over the point wins, as
        // painting order would.
        int[] found = {255, 255, 255, 255};
        for (int i = 0; i < triangles.size(); i++) {
            float[] t = triangles.get(i);
            float d1 = side(x, y, t[0], t[1], t[2], t[3]);
            float d2 = side(x, y, t[2], t[3], t[4], t[5]);
            float d3 = side(x, y, t[4], t[5], t[0], t[1]);
            // The point is inside or on an edge unless the signed sides are mixed, that is, unless
            // some are negative and some positive. This works for either winding order.
            if (!((d1 < 0 || d2 < 0 || d3 < 0) && (d1 > 0 || d2 > 0 || d3 > 0))) {
                found = colours.get(i);
            }
        }
        return found;
    }

    /** The map point shown at the middle of this pixel (window coordinates: y grows upwards). */
    float[] toMap(int x, int y) {
        // Example: ortho {0,10,0,20} with width 5 and height 4 maps pixel (2,1) to (2.5/5*10,
        // 1.5/4*20) = (5, 7.5).
        return new float[]{ortho[0] + (x + 0.5f) / width * (ortho[1] - ortho[0]),
                ortho[2] + (y + 0.5f) / height * (ortho[3] - ortho[2])};
    }

    int triangleCount() {
        return triangles.size();
    }

    private static float side(float x, float y, float x1, float y1, float x2, float y2) {
        // The sign of this 2D cross product tells which side of the line through (x1,y1) and
        // (x2,y2) the point lies on, and zero means it lies on the line.
        return (x - x2) * (y1 - y2) - (x1 - x2) * (y - y2);
    }
}
