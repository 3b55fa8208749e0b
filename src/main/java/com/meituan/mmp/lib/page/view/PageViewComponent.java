/*
 * Base for APIs that place native views as cover views on a page, finding the page through
 * PageManager by the "__mmp__viewId" parameter. Subclasses supply a key and a view from the JSON
 * parameters. The key's hashCode identifies the cover view within its page. insertView creates and
 * inserts the view, then tags its container with that hash. findCoverView, removeView2 and
 * ensureAbsent look the view up again by the same hash.
 */
package com.meituan.mmp.lib.page.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.mmp.lib.PageManager;
import com.meituan.mmp.lib.api.BaseApi;
import com.meituan.mmp.lib.log.Logger;
import com.meituan.mmp.lib.page.Page;
import com.meituan.mmp.main.IApiCallback;

import org.json.JSONObject;

public abstract class PageViewComponent<T extends View> extends BaseApi {
    private final PageManager pageManager;

    public PageViewComponent(Context context, PageManager pageManager) {
        super(context);
        this.pageManager = pageManager;
    }

    protected abstract String getViewKey(JSONObject param);

    protected abstract T createView(JSONObject param);

    /**
     * optInt yields 0 when the parameter is absent, so a missing id looks up page 0.
     */
    protected int getViewId(JSONObject param) {
        return param.optInt("__mmp__viewId");
    }

    /**
     * An empty or null key gives -1, so every keyless view gets the same id; otherwise a key such
     * as "map1" gives "map1".hashCode().
     */
    protected final int getViewHash(JSONObject param) {
        String viewKey = getViewKey(param);
        return TextUtils.isEmpty(viewKey) ? -1 : viewKey.hashCode();
    }

    protected final CoverViewWrapper findCoverView(int viewId, String viewKey) {
        // Must match getViewHash so lookups hit the ids that insertView assigns.
        int viewHash = TextUtils.isEmpty(viewKey) ? -1 : viewKey.hashCode();
        Page page = pageManager.getPage(viewId);
        if (page != null) {
            return page.getCoverView(viewHash);
        }
        Logger.log("Page not found");
        return null;
    }

    protected final T updateView(JSONObject param, String viewKey) {
        Page page = pageManager.getPage(getViewId(param));
        if (page == null) {
            return null;
        }

        // Unlike findCoverView there is no empty check, so the caller must pass a non-null key.
        CoverViewWrapper container = page.getCoverView(viewKey.hashCode());
        if (container != null) {
            page.updateCoverView(container, param);
        }
        return null;
    }

    protected final T insertView(int pageId, JSONObject param) {
        T t = createView(param);
        Page page = pageManager.getPage(pageId);

        if (t == null || page == null) {
            return null;
        }

        // The parent container is tagged with the key hash, the same value findCoverView passes to
        // getCoverView.
        if (page.insertCoverView(t, param)) {
            int viewHash = getViewHash(param);
            View container = (View) t.getParent();
            container.setId(viewHash);
            return t;
        }

        return null;
    }

    protected void removeView2(JSONObject param, IApiCallback callback) {
        String viewKey = getViewKey(param);
        CoverViewWrapper container = findCoverView(getViewId(param), viewKey);

        if (container != null) {
            ViewGroup parent = (ViewGroup) container.getParent();
            parent.removeView(container);
        }

        // Success is reported whether or not a matching view was found.
        callback.onSuccess(null);
    }

    /**
     * Fails the callback and returns false when a view with this key already exists; on true the
     * callback is left untouched.
     */
    public boolean ensureAbsent(int pageId, String viewKey, IApiCallback callback) {
        View view = findCoverView(pageId, viewKey);
        if (view != null) {
            callback.onFail();
            return false;
        }
        return true;
    }
}
