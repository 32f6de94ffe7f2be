/*
 * Checks the seat map by drawing into FakeGl and reading back the result: pixel colours at map
 * points for sector and seat states, the object a picking colour names, and the map point under a
 * screen pixel for a Transformation. The tests share one FakeGl, so shown clears it before each
 * frame.
 */
package com.obrevik.imp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obrevik.imp.ui.view.audit.Auditorium;
import com.obrevik.imp.ui.view.audit.AuditoriumObject.State;
import com.obrevik.imp.ui.view.audit.display.Transformation;

import org.junit.Test;

/**
 * The rules the seat map rests on: the map text, the colour of each state, the picking colours
 * and the transformation of pans and pinches.
 */
public class SeatMapTest {

    private static final int[] GREEN = {0x4c, 0xa3, 0, 255};
    private static final int[] GREY = {0x50, 0x50, 0x50, 255};
    private static final int[] ORANGE = {0xff, 0x7f, 0, 255};
    private static final int[] WHITE = {255, 255, 255, 255};

    private final FakeGl gl = new FakeGl();

    private int[] shown(Auditorium map, float x, float y) {
        gl.gl.glClear(0);
        map.display(gl.gl);
        return gl.colourAt(x, y);
    }

    @Test
    public void theMapTextGivesSectorsAndSeatsInTheColourOfTheirState() throws Exception {
        // a sector whose second triangle reaches down to y 300, and two seats beside it
        Auditorium map = new Auditorium("r:7;Balcony;0;0;100;0;100;50;0;0;100;50;0;300\n"
                + "s:701;R1 S1;200;0;240;0;240;40\ns:702;R1 S2;300;0;340;0;340;40\n");
        // The bounds cover sector and seats together: x runs from the sector's 0 to seat 702's
        // 340, and y from 0 to the sector's 300.
        assertArrayEquals(new float[]{0, 340, 0, 300}, new float[]{map.getData().getMinX(), map.getData().getMaxX(),
                map.getData().getMinY(), map.getData().getMaxY()}, 0);
        // (10, 200) lies only in the sector's second triangle, whose slanted edge meets y 200 at x
        // 40; (235, 10) lies in seat 701.
        assertArrayEquals(GREY, shown(map, 10, 200));
        assertArrayEquals(GREY, shown(map, 235, 10));

        map.setSectorStateFree(7);
        // Each id takes the colour at its own index in the red, green and blue arrays; 999 names
        // no seat, and the call must still go through.
        map.setSeatState(new int[]{701, 999}, State.FREE, new int[]{200, 1}, new int[]{40, 1}, new int[]{60, 1});
        assertArrayEquals(GREEN, shown(map, 10, 200));
        assertArrayEquals(new int[]{200, 40, 60, 255}, shown(map, 235, 10));
        assertArrayEquals(GREY, shown(map, 335, 10));
        map.setSeatState(701, State.BASKET);
        assertEquals(State.BASKET, map.getSeatState(701));
        assertArrayEquals(ORANGE, shown(map, 235, 10));
        map.setSeatState(701, State.FREE);
        // Leaving the basket restores the colour given earlier.
        assertArrayEquals(new int[]{200, 40, 60, 255}, shown(map, 235, 10));
        map.setSeatState(new int[]{702}, State.BASKET, new int[]{1}, new int[]{1}, new int[]{1});
        assertArrayEquals(ORANGE, shown(map, 335, 10));

        // a sector's own seats take its place
        map.addSeatsToSector("s:703;R1 S1;10;10;50;10;50;50\n", 7);
        // Once the sector has seats it shows white, and the new seat 703 starts grey.
        assertArrayEquals(WHITE, shown(map, 10, 200));
        assertArrayEquals(GREY, shown(map, 45, 20));

        try {
            new Auditorium("x:1;Stage;0;0;1;0;1;1\n");
            throw new AssertionError("a line of an unknown kind was taken");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void thePickingColourOfEachObjectNamesItAgain() throws Exception {
        // Seat n spans (10n, 0), (10n + 8, 0), (10n + 8, 8), so (10n + 6, 2) lies inside it; 300
        // ids pass 255, so the picking colours need more than one channel.
        StringBuilder text = new StringBuilder();
        for (int seat = 1; seat <= 300; seat++) {
            int x = seat * 10;
            text.append("s:").append(seat).append(";S;").append(x).append(";0;").append(x + 8).append(";0;")
                    .append(x + 8).append(";8\n");
        }
        Auditorium map = new Auditorium(text.toString());
        map.displayOnBackBuffer(gl.gl);
        for (int seat = 1; seat <= 300; seat++) {
            int[] rgb = gl.colourAt(seat * 10 + 6, 2);
            assertEquals(seat, map.getObjectForRGB(new int[]{rgb[0], rgb[1], rgb[2]}).getId());
        }
        assertNull(map.getObjectForRGB(new int[]{255, 255, 255}));
    }

    /** The map point shown at a screen point (y grows downwards on the 800 x 800 screen). */
    private float[] at(Transformation t, int x, int y) {
        t.apply(gl.gl);
        return gl.toMap(x, 799 - y);
    }

    @Test
    public void pansAndPinchesMoveTheMapUnderTheFingers() {
        Transformation t = new Transformation();
        t.setViewport(800, 800);
        gl.gl.glViewport(0, 0, 800, 800);
        // a 1600 x 800 map fills the width, centred, with y downwards
        t.setProjectionMatrix(0, 1600, 0, 800);
        assertArrayEquals(new float[]{1, -399}, at(t, 0, 0), 0.01f);
        assertArrayEquals(new float[]{1599, 1199}, at(t, 799, 799), 0.01f);

        float[] under = at(t, 200, 300);
        // The pivot at the pixel centre keeps the point under (200, 300) fixed; at scale 4 a pixel
        // spans 0.5 map units, so 100 pixels right and 50 down add 50 and 25.
        t.setPivotForScale(200.5f, 300.5f);
        t.doScale(4);
        assertArrayEquals(under, at(t, 200, 300), 0.01f);
        assertArrayEquals(new float[]{under[0] + 50, under[1] + 25}, at(t, 300, 350), 0.01f);

        // The shift is in screen pixels with y downwards: the point that was at (200, 300) moves
        // to (300, 260).
        t.doTranslate(100, -40);
        assertArrayEquals(under, at(t, 300, 260), 0.01f);
    }
}
