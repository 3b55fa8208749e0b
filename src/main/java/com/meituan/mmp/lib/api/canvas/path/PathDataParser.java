/*
 * Builds an android Path from a JSON array of {method, data} entries. For each entry it looks up a
 * command by method name and lets that command append to one shared Path, in array order. The
 * constructor registers the commands under their getName keys; after that, toPath only reads the
 * map.
 */
package com.meituan.mmp.lib.api.canvas.path;

import android.graphics.Path;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PathDataParser {
    /**
     * Maps each command name to its handler. register overwrites an earlier handler that has the
     * same name.
     */
    private Map<String, PathCommand> handlers = new HashMap<>();
    /**
     * A shared parser, built when the class loads.
     */
    public static PathDataParser instance = new PathDataParser();

    public PathDataParser() {
        register(new MoveToCommand());
        register(new ClosePathCommand());
        register(new LineToCommand());
        register(new QuadraticCurveCommand());
        register(new BezierCurveCommand());
        register(new ArcCommand());
        register(new ArcToCommand());
        register(new RectCommand());
    }

    public final Path toPath(JSONArray path) {
        Path ret = new Path();
        // Null or empty input gives an empty Path, never null.
        if (path == null || path.length() == 0) {
            return ret;
        }
        for (int i = 0; i < path.length(); ++i) {
            JSONObject item = path.optJSONObject(i);
            if (item == null) continue;
            String method = item.optString("method");
            JSONArray data = item.optJSONArray("data");
            // Unknown methods, non-object entries, entries without data and commands rejected for short data are
            // skipped, and the rest still apply.
            PathCommand handler = handlers.get(method);
            if (handler != null && data != null) {
                // Every handler appends to the same Path, so the order of entries is the drawing
                // order.
                handler.apply(ret, data);
            }
        }
        return ret;
    }

    private void register(PathCommand command) {
        handlers.put(command.getName(), command);
    }
}
