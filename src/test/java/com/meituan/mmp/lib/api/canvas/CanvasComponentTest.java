/*
 * Tests a page canvas end to end and its drawing commands one by one. A command list sent with
 * drawCanvas is drawn into a bitmap and checked pixel by pixel. Arc, setTransform and radial
 * stroke styles run against recording or plain canvases with a fresh DrawState, and PathDataParser
 * is checked through the bounds of the path it builds. Each command's execute returns true on
 * success and false when its data is unusable.
 */
package com.meituan.mmp.lib.api.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;

import com.dianping.lite.MiniProgram;
import com.dianping.lite.OnTheFirstPage;
import com.meituan.mmp.lib.api.canvas.commands.Arc;
import com.meituan.mmp.lib.api.canvas.commands.SetStrokeStyle;
import com.meituan.mmp.lib.api.canvas.commands.SetTransform;
import com.meituan.mmp.lib.api.canvas.path.PathDataParser;
import com.meituan.mmp.lib.page.view.CoverViewWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/** A page's canvas as the page's script reaches it through the bridge, and the drawing rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasComponentTest extends OnTheFirstPage {
    /**
     * Builds one {"method", "data"} entry; data is always an array, empty when no values are
     * given.
     */
    private static JSONObject action(String method, Object... data) throws Exception {
        return new JSONObject().put("method", method).put("data", new JSONArray(data));
    }

    @Test
    public void aPageDrawsItsCommandListOnItsCanvas() throws Exception {
        JSONObject canvas = new JSONObject().put("canvasId", "chart").put("__mmp__viewId", page.getViewId());
        assertEquals("insertCanvas:ok", MiniProgram.call(page, "insertCanvas", new JSONObject(canvas.toString())
                .put("position", new JSONObject().put("left", 0).put("top", 0).put("width", 100).put("height", 100)), "1")
                .getString("errMsg"));
        // The list strokes a red 4-wide square from (10,10) to (50,50) and fills a path holding
        // the rectangle from (70,70) to (90,90).
        JSONArray actions = new JSONArray()
                .put(action("setStrokeStyle", "normal", new JSONArray("[255,0,0]")))
                .put(action("setLineWidth", 4))
                .put(action("strokeRect", 10, 10, 40, 40))
                .put(action("fillPath", action("rect", 70, 70, 20, 20)));
        assertEquals("drawCanvas:ok", MiniProgram.call(page, "drawCanvas", new JSONObject(canvas.toString())
                .put("actions", actions), "2").getString("errMsg"));

        CanvasView view = page.getCoverView("chart".hashCode()).getView(CanvasView.class);
        // The view has no size until it is laid out, so it is given the 100x100 box before being
        // drawn into the bitmap.
        view.layout(0, 0, 100, 100);
        Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // (10,30) lies on the square's left edge and is red, (80,80) lies inside the filled path
        // and is black with no fill style set, and (30,30) is inside the stroked square and stays
        // transparent.
        assertEquals(Color.RED, shown.getPixel(10, 30));
        assertEquals(Color.BLACK, shown.getPixel(80, 80));
        assertEquals(Color.TRANSPARENT, shown.getPixel(30, 30));

        JSONObject unknown = MiniProgram.call(page, "drawCanvas", new JSONObject(canvas.toString())
                .put("actions", new JSONArray().put(action("fillRect", 0, 0, 10, 10))), "3");
        // A command the canvas does not know fails the whole call and is named in errMsg.
        assertEquals("drawCanvas:fail unknown command fillRect", unknown.getString("errMsg"));
    }

    @Test
    public void anArcSweepsFromItsStartAngleToItsEnd() throws Exception {
        final float[] drawn = new float[2];
        // A Canvas subclass that only records the angles drawArc receives, so the arc's conversion
        // can be checked without drawing.
        Canvas recorder = new Canvas() {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                drawn[0] = startAngle;
                drawn[1] = sweepAngle;
            }
        };
        // Data is x, y, radius, start and end in radians: π/2 to π gives a start of 90 degrees and
        // a sweep of 180 − 90 = 90 degrees.
        assertTrue(new Arc().execute(new DrawState(hera, null), recorder, new JSONArray("[50,50,10," + Math.PI / 2 + "," + Math.PI + "]")));
        assertEquals(90, drawn[0], 0.01);
        assertEquals(90, drawn[1], 0.01);
    }

    @Test
    public void setTransformTranslatesAfterScalingAndSkewing() throws Exception {
        final Matrix set = new Matrix();
        Canvas recorder = new Canvas() {
            @Override
            public void setMatrix(Matrix matrix) {
                set.set(matrix);
            }
        };
        // With data [2,0.5,0,1,10,0], the origin keeps y 0, and the unit x vector, which ignores
        // translation, maps to (2,0.5).
        assertTrue(new SetTransform().execute(new DrawState(hera, null), recorder, new JSONArray("[2,0.5,0,1,10,0]")));
        float[] origin = {0, 0};
        set.mapPoints(origin);
        assertEquals(0, origin[1], 0.001);
        float[] unitX = {1, 0};
        set.mapVectors(unitX);
        assertEquals(2, unitX[0], 0.001);
        assertEquals(0.5, unitX[1], 0.001);
    }

    @Test
    public void aRadialGradientTakesCentreAndRadiusAndNeedsItsStops() throws Exception {
        DrawState state = new DrawState(hera, null);
        // A radial style takes [x, y, radius] and a list of [offset, colour] stops, and sets a
        // RadialGradient shader on the stroke paint.
        assertTrue(new SetStrokeStyle().execute(state, new Canvas(), new JSONArray("[\"radial\",[50,50,20],[[0,[255,0,0]],[1,[0,0,255]]]]")));
        assertTrue(state.strokePaint.getShader() instanceof RadialGradient);
        // With null stops, execute returns false.
        assertFalse(new SetStrokeStyle().execute(state, new Canvas(), new JSONArray("[\"radial\",[50,50,20],null]")));
    }

    @Test
    public void eachPathCommandAddsToThePathAndEntriesWithoutDataAreSkipped() throws Exception {
        // The last two entries test skipping: a lineTo without data, and an unknown method at
        // (500,500) that would have pushed the bounds out to 500.
        JSONArray path = new JSONArray()
                .put(action("moveTo", 0, 0))
                .put(action("lineTo", 10, 0))
                .put(action("quadraticCurveTo", 20, 0, 20, 10))
                .put(action("bezierCurveTo", 20, 20, 30, 20, 30, 30))
                .put(action("closePath"))
                .put(action("rect", 40, 40, 10, 10))
                .put(action("arc", 70, 70, 10, 0, Math.PI / 2))
                .put(action("arcTo", 100, 100, 10, 0, Math.PI))
                .put(new JSONObject().put("method", "lineTo"))
                .put(action("unknown", 500, 500));
        RectF bounds = new RectF();
        PathDataParser.instance.toPath(path).computeBounds(bounds, true);
        // The largest extent, 110, comes from the arcTo entry at (100,100) with radius 10.
        assertEquals(new RectF(0, 0, 110, 110), bounds);
    }
}
