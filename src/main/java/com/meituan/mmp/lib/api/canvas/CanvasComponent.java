/*
 * Routes the four canvas calls. removeCanvas goes straight to the shared removal. insertCanvas
 * creates a CanvasView only after ensureAbsent passes for that page and canvasId. updateCanvas and
 * drawCanvas first find the existing canvas and fail when there is none. drawCanvas hands the
 * actions to the view, then reports any method the view has no command for.
 */
package com.meituan.mmp.lib.api.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meituan.mmp.lib.PageManager;
import com.meituan.mmp.lib.config.AppConfig;
import com.meituan.mmp.lib.page.view.CoverViewWrapper;
import com.meituan.mmp.lib.page.view.PageViewComponent;
import com.meituan.mmp.lib.util.FileUtils;
import com.meituan.mmp.main.IApiCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts canvases on a page, keyed by "canvasId", and draws a page's action list
 * ({method, data} entries) on one. Images come from the app's files ("wdfile://") or its package.
 */
public class CanvasComponent extends PageViewComponent<CanvasView> {
    /**
     * Used only by the image loader, to turn an image source into a path under the app's
     * directories.
     */
    private final AppConfig config;

    public CanvasComponent(Context context, PageManager pageManager, AppConfig config) {
        super(context, pageManager);
        this.config = config;
    }

    @Override
    protected String getViewKey(JSONObject param) {
        return param.optString("canvasId");
    }

    @Override
    protected CanvasView createView(JSONObject param) {
        return new CanvasView(getContext(), new DrawState.ImageLoader() {
            @Override
            public Bitmap loadBitmap(Context context, String src) {
                String path = FileUtils.resolvePath(context, src, config);
                return BitmapFactory.decodeFile(path.startsWith("file://") ? path.substring("file://".length()) : path);
            }
        });
    }

    @Override
    public String[] getApiNames() {
        return new String[]{"insertCanvas", "updateCanvas", "removeCanvas", "drawCanvas"};
    }

    @Override
    public void invoke(String name, JSONObject param, IApiCallback callback) {
        if ("removeCanvas".equals(name)) {
            removeView2(param, callback);
            return;
        }
        String key = getViewKey(param);
        int pageId = getViewId(param);
        if ("insertCanvas".equals(name)) {
            // When ensureAbsent returns false, this method reports nothing itself.
            if (ensureAbsent(pageId, key, callback)) {
                if (insertView(pageId, param) != null) {
                    callback.onSuccess(null);
                } else {
                    callback.onFail();
                }
            }
            return;
        }
        CoverViewWrapper wrapper = findCoverView(pageId, key);
        // A missing wrapper and a wrapper holding some other view both leave canvas null, so
        // update and draw fail alike.
        CanvasView canvas = wrapper == null ? null : wrapper.getView(CanvasView.class);
        if (canvas == null) {
            callback.onFail();
        } else if ("updateCanvas".equals(name)) {
            updateView(param, key);
            callback.onSuccess(null);
        } else if ("drawCanvas".equals(name)) {
            JSONArray actions = param.optJSONArray("actions");
            // The actions are drawn even when some are unknown; the view keeps them but skips them
            // on each redraw.
            canvas.drawActions(actions, param.optBoolean("reserve"));
            String unknown = null;
            // Every action is checked, so when several methods are unknown the message names the
            // last one.
            for (int i = 0; actions != null && i < actions.length(); i++) {
                JSONObject action = actions.optJSONObject(i);
                if (action != null && !CanvasView.knows(action.optString("method"))) {
                    unknown = action.optString("method");
                }
            }
            if (unknown == null) {
                callback.onSuccess(null);
                return;
            }
            try {
                callback.onFail(new JSONObject().put("errMsg", "drawCanvas:fail unknown command " + unknown));
            } catch (JSONException ignore) {
                callback.onFail();
            }
        }
    }
}
