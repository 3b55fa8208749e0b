/*
 * Actions a gesture can trigger, each with an integer code from 0 to 5. fromCode scans values()
 * and returns the action with that code, so 4 gives ZOOM and an unmatched code such as 9 gives
 * null. DEFAULT, FALLBACK, UNSET, IGNORED and DISABLED all refer to NONE.
 */
package com.meituan.mmp.lib.api.camera.params;

public enum GestureAction {
    NONE(0),
    FOCUS(1),
    FOCUS_WITH_MARKER(2),
    CAPTURE(3),
    ZOOM(4),
    EXPOSURE_CORRECTION(5);

    public static final GestureAction DEFAULT = NONE;
    public static final GestureAction FALLBACK = NONE;
    public static final GestureAction UNSET = NONE;
    public static final GestureAction IGNORED = NONE;
    public static final GestureAction DISABLED = NONE;

    private int code;

    GestureAction(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static GestureAction fromCode(int code) {
        for (GestureAction item : values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
