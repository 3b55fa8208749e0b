/*
 * Turns Android touch events on a cover view into onTouchStart, onTouchMove, onTouchEnd and
 * onTouchCancel messages, sent to a page through PageBridge. Each message carries the cover id and
 * a touches array listing every pointer in the event. A down records the tracked pointer and a
 * baseline position, and an up clears the tracked pointer. Moves of the tracked pointer are
 * reported only once they pass the slop distance from the last reported position. Because this
 * state lives in the dispatcher across calls, events must arrive in gesture order.
 */
package com.meituan.mmp.lib.api.coverview;

import android.view.MotionEvent;

import com.meituan.mmp.lib.bridge.PageBridge;
import com.meituan.mmp.lib.util.DisplayUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TouchEventDispatcher {
    /**
     * The last down or reported move position of the tracked pointer, truncated to whole pixels.
     * Moves are measured from here.
     */
    private int lastY = 0;
    private int lastX = 0;
    /**
     * The id of the pointer whose movement is tracked, or -1 when no pointer is tracked.
     */
    private int activePointerId = -1;
    /**
     * A move must exceed this distance on at least one axis before onTouchMove is sent.
     */
    private int slop;

    public TouchEventDispatcher(int slop) {
        this.slop = slop;
    }

    public void dispatch(MotionEvent motionEvent, String coverId, int pageId, PageBridge bridge) {
        int pointerIndex = motionEvent.getActionIndex();
        int pointerId = motionEvent.getPointerId(pointerIndex);
        float x = motionEvent.getX(pointerIndex);
        float y = motionEvent.getY(pointerIndex);

        TouchEventDispatcher.TouchPoint point = new TouchEventDispatcher.TouchPoint(pointerId, x, y);
        String event = null;
        // Every message sent by this call carries this id.
        JSONObject msg = new JSONObject();
        try {
            msg.put("id", coverId);
        } catch (JSONException ignore) {
        }

        int eventAction = motionEvent.getAction();

        // Masking removes the pointer index bits. ACTION_POINTER_DOWN, ACTION_POINTER_UP and other
        // unlisted actions leave event null, so nothing is sent for them.
        switch (eventAction & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // On the first finger down, pointer 0 becomes the tracked pointer and its position
                // becomes the baseline.
                lastY = (int) motionEvent.getY();
                lastX = (int) motionEvent.getX();
                activePointerId = motionEvent.getPointerId(0);
                event = "onTouchStart";
                JSONArray array = new JSONArray();
                try {
                    msg.put("touches", array);
                } catch (JSONException ignore) {
                }
                // touches lists every pointer in the event, not only the tracked one.
                for (TouchEventDispatcher.TouchPoint touchPoint : toTouchPoints(motionEvent)) {
                    array.put(touchPoint.toJson());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                event = "onTouchCancel";
                JSONArray arrayCancel = new JSONArray();
                try {
                    msg.put("touches", arrayCancel);
                } catch (JSONException ignore) {
                }
                for (TouchEventDispatcher.TouchPoint touchPoint : toTouchPoints(motionEvent)) {
                    arrayCancel.put(touchPoint.toJson());
                }
                break;
            case MotionEvent.ACTION_UP:
                // After an up, moves are ignored until the next down sets a tracked pointer again.
                activePointerId = -1;
                event = "onTouchEnd";
                JSONArray arrayUp = new JSONArray();
                try {
                    msg.put("touches", arrayUp);
                } catch (JSONException ignore) {
                }
                // The pointer being lifted is still part of the up event, so touches includes it.
                for (TouchEventDispatcher.TouchPoint touchPoint : toTouchPoints(motionEvent)) {
                    arrayUp.put(touchPoint.toJson());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // If no pointer is tracked, as with a move before any down or after an up, nothing
                // is sent.
                if (activePointerId == -1) {
                    break;
                }

                // findPointerIndex gives -1 when the tracked pointer is no longer in the event.
                int index = motionEvent.findPointerIndex(activePointerId);
                if (index == -1) {
                    break;
                }

                float yMove = motionEvent.getY(index);
                // Distances are truncated to ints. With slop 8 and lastY 100, a move to y = 108.9
                // gives 8, which does not pass the slop, so the move is dropped.
                int activeY = (int) Math.abs(yMove - lastY);
                float xMove = motionEvent.getX(index);
                int activeX = (int) Math.abs(xMove - lastX);
                if (activeY > slop || activeX > slop) {
                    // The baseline moves only when a move is reported, so small steps add up until
                    // one crosses the slop.
                    lastY = (int) motionEvent.getY(index);
                    lastX = (int) motionEvent.getX(index);
                    moved = true;
                    event = "onTouchMove";
                    JSONArray arrayMove = new JSONArray();
                    try {
                        msg.put("touches", arrayMove);
                    } catch (JSONException ignore) {

                    }
                    for (TouchEventDispatcher.TouchPoint p : toTouchPoints(motionEvent)) {
                        arrayMove.put(p.toJson());
                    }
                    break;
                }
                // A move within the slop returns here without sending anything.
                return;
        }
        if (event != null) {
            bridge.onPageMessage(event, msg, pageId);
        }
    }

    private static TouchPoint[] toTouchPoints(MotionEvent motionEvent) {
        // Builds one TouchPoint per pointer, in index order, with coordinates as MotionEvent gives
        // them. toJson does the conversion.
        TouchPoint[] tps = new TouchPoint[motionEvent.getPointerCount()];
        for (int i = 0; i < motionEvent.getPointerCount(); i++) {
            TouchEventDispatcher.TouchPoint tp = new TouchEventDispatcher.TouchPoint();
            tp.id = motionEvent.getPointerId(i);
            tp.x = motionEvent.getX(i);
            tp.y = motionEvent.getY(i);
            tps[i] = tp;
        }
        return tps;
    }

    boolean moved = false;

    /**
     * A pointer id and its position, serialized by toJson.
     */
    public static class TouchPoint {
        public int id;
        public float x;
        public float y;

        public TouchPoint(int id, float x, float y) {
            this.id = id;
            this.x = x;
            this.y = y;
        }

        public TouchPoint() {
        }

        /**
         * Builds {id, x, y}, passing x and y through DisplayUtils.pxToDp. If a JSONException
         * occurs, only the fields put before it are kept.
         */
        public final JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("id", id);
                json.put("x", DisplayUtils.pxToDp(x));
                json.put("y", DisplayUtils.pxToDp(y));
            } catch (JSONException ignore) {
            }
            return json;
        }

        @Override
        public String toString() {
            // Gives the toJson object rendered as text.
            return toJson().toString();
        }
    }
}
