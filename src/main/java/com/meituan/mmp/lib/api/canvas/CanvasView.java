/*
 * Keeps a page canvas's drawing as a list of JSON actions and replays it on every draw.
 * drawActions replaces or extends the list and invalidates the view. onDraw then clears an
 * offscreen bitmap of the view's size and runs, with a new DrawState, each action whose method
 * names a registered command. Last, it copies the bitmap to the screen. Settings such as a stroke
 * style carry from one action to the next within a replay, but each replay starts from fresh
 * paints.
 */
package com.meituan.mmp.lib.api.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.meituan.mmp.lib.api.canvas.commands.Arc;
import com.meituan.mmp.lib.api.canvas.commands.ClearRect;
import com.meituan.mmp.lib.api.canvas.commands.Clip;
import com.meituan.mmp.lib.api.canvas.commands.ClipPath;
import com.meituan.mmp.lib.api.canvas.commands.DrawImage;
import com.meituan.mmp.lib.api.canvas.commands.FillPath;
import com.meituan.mmp.lib.api.canvas.commands.SetLineJoin;
import com.meituan.mmp.lib.api.canvas.commands.SetLineWidth;
import com.meituan.mmp.lib.api.canvas.commands.SetPixels;
import com.meituan.mmp.lib.api.canvas.commands.SetShadow;
import com.meituan.mmp.lib.api.canvas.commands.SetStrokeStyle;
import com.meituan.mmp.lib.api.canvas.commands.SetTextAlign;
import com.meituan.mmp.lib.api.canvas.commands.SetTextBaseline;
import com.meituan.mmp.lib.api.canvas.commands.SetTransform;
import com.meituan.mmp.lib.api.canvas.commands.StrokePath;
import com.meituan.mmp.lib.api.canvas.commands.StrokeRect;
import com.meituan.mmp.lib.api.canvas.commands.StrokeText;
import com.meituan.mmp.lib.api.canvas.commands.Transform;
import com.meituan.mmp.lib.api.canvas.commands.Translate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page's canvas. It keeps the actions drawCanvas gave since the last clear and runs them in
 * order, with fresh paints, on a bitmap of its size each time it draws.
 */
public class CanvasView extends View {
    /**
     * One shared command per method name, filled once when the class loads. knows checks this map,
     * so CanvasComponent and onDraw agree on which methods are unknown.
     */
    private static final Map<String, CanvasCommand> COMMANDS = new HashMap<>();

    static {
        for (CanvasCommand command : new CanvasCommand[]{new Arc(), new ClearRect(), new Clip(), new ClipPath(),
                new DrawImage(), new FillPath(), new SetLineJoin(), new SetLineWidth(), new SetPixels(),
                new SetShadow(), new SetStrokeStyle(), new SetTextAlign(), new SetTextBaseline(),
                new SetTransform(), new StrokePath(), new StrokeRect(), new StrokeText(), new Transform(),
                new Translate()}) {
            COMMANDS.put(command.getName(), command);
        }
    }

    /**
     * Grows across reserve calls and is replayed whole each time; unknown methods stay in it.
     */
    private final List<JSONObject> actions = new ArrayList<>();
    private final DrawState.ImageLoader imageLoader;
    private Bitmap bitmap;

    public CanvasView(Context context, DrawState.ImageLoader imageLoader) {
        super(context);
        this.imageLoader = imageLoader;
    }

    public static boolean knows(String method) {
        return COMMANDS.containsKey(method);
    }

    /**
     * Without reserve, the earlier actions are dropped first.
     */
    public void drawActions(JSONArray newActions, boolean reserve) {
        if (!reserve) {
            actions.clear();
        }
        // A null array adds nothing, so a call with no actions and no reserve simply empties the
        // canvas.
        for (int i = 0; newActions != null && i < newActions.length(); i++) {
            JSONObject action = newActions.optJSONObject(i);
            if (action != null) {
                actions.add(action);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bitmap.createBitmap rejects a zero width or height, so nothing is drawn before layout
        // gives the view a size.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The bitmap is reused while the size holds; a resize, say from 300x150 to 300x200, makes
        // a new one.
        if (bitmap == null || bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        // Every kept action is replayed, so the previous frame is cleared first.
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas target = new Canvas(bitmap);
        DrawState state = new DrawState(getContext(), imageLoader);
        for (JSONObject action : actions) {
            CanvasCommand command = COMMANDS.get(action.optString("method"));
            JSONArray data = action.optJSONArray("data");
            if (command != null) {
                // Commands never get null data, and their false result is ignored.
                command.execute(state, target, data == null ? new JSONArray() : data);
            }
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
    }
}
