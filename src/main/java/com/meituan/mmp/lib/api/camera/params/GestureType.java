/*
 * Each gesture type lists the actions it may trigger, and allows checks an action against that
 * list while always accepting NONE. For example, TAP allows CAPTURE but not ZOOM, while PINCH
 * allows ZOOM but not FOCUS.
 */
package com.meituan.mmp.lib.api.camera.params;

import java.util.Arrays;
import java.util.List;

public enum  GestureType {
    PINCH(GestureAction.ZOOM, GestureAction.EXPOSURE_CORRECTION),
    TAP(GestureAction.FOCUS, GestureAction.FOCUS_WITH_MARKER, GestureAction.CAPTURE),
    LONG_TAP(GestureAction.FOCUS, GestureAction.FOCUS_WITH_MARKER, GestureAction.CAPTURE),
    SCROLL_HORIZONTAL(GestureAction.ZOOM, GestureAction.EXPOSURE_CORRECTION),
    SCROLL_VERTICAL(GestureAction.ZOOM, GestureAction.EXPOSURE_CORRECTION);

    private List<GestureAction> allowedActions;

    GestureType(GestureAction... actions) {
        allowedActions = Arrays.asList(actions);
    }

    public boolean allows(GestureAction action) {
        return action == GestureAction.NONE || allowedActions.contains(action);
    }
}
