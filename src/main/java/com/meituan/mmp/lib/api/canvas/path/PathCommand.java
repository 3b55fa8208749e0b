/*
 * Contract for named path steps: apply appends to a Path, and returns false to reject data.
 */
package com.meituan.mmp.lib.api.canvas.path;

import android.graphics.Path;

import org.json.JSONArray;

public interface PathCommand {
    String getName();
    boolean apply(Path path, JSONArray data);
}
