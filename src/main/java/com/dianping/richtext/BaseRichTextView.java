/*
 * setRichText parses the JSON and builds the text run by run, each span covering exactly the
 * characters its run added. onLinkClick is the LinkClickListener callback; it passes the run text
 * and link on to the listener set with setOnTextClickListener, if any.
 */
package com.dianping.richtext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text view that shows rich text: a JSON object whose "rl" list holds runs of text, each with
 * its own colour, size, style, background, underline or strikethrough and link (see
 * RichTextKeys). Text that is no such JSON is shown as it is. A tapped link is reported to the
 * OnTextClickListener with the run's text and the link.
 */
public class BaseRichTextView extends TextView implements LinkClickListener {

    public interface OnTextClickListener {
        void onTextClick(String text, String url);
    }

    private OnTextClickListener textClickListener;

    public BaseRichTextView(Context context) {
        super(context);
    }

    public BaseRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTextClickListener(OnTextClickListener listener) {
        textClickListener = listener;
    }

    public void setRichText(String richText) {
        JSONArray runs = null;
        try {
            // Null text, text that is not a JSON object, or an object without an "rl" array all
            // fall back to plain text; "hello" becomes a JSONException and shows as "hello".
            runs = richText == null ? null : new JSONObject(richText).optJSONArray(RichTextKeys.KEY_RICH_TEXT_LIST);
        } catch (JSONException e) {
            runs = null;
        }
        if (runs == null) {
            setText(richText);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        boolean hasLink = false;
        for (int i = 0; i < runs.length(); i++) {
            JSONObject run = runs.optJSONObject(i);
            // Entries that are not objects are skipped.
            if (run == null) {
                continue;
            }
            // A run without text adds nothing, so its spans cover an empty range.
            String text = run.optString(RichTextKeys.KEY_TEXT);
            int start = builder.length();
            builder.append(text);
            int end = builder.length();
            // Colours apply only when the key is present; a value parseColor rejects gives black.
            if (run.has(RichTextKeys.KEY_TEXT_COLOR)) {
                span(builder, new ForegroundColorSpan(color(run.optString(RichTextKeys.KEY_TEXT_COLOR))), start, end);
            }
            if (run.has(RichTextKeys.KEY_BACKGROUND_COLOR)) {
                span(builder, new BackgroundColorSpan(color(run.optString(RichTextKeys.KEY_BACKGROUND_COLOR))), start, end);
            }
            if (run.has(RichTextKeys.KEY_TEXT_SIZE)) {
                // The size is in density-independent pixels, as the true argument asks.
                span(builder, new AbsoluteSizeSpan(run.optInt(RichTextKeys.KEY_TEXT_SIZE), true), start, end);
            }
            // The style is a Typeface style: 1 bold, 2 italic, 3 bold italic; the default 0 adds
            // no span.
            int style = run.optInt(RichTextKeys.KEY_TEXT_STYLE, Typeface.NORMAL);
            if (style != Typeface.NORMAL) {
                span(builder, new StyleSpan(style), start, end);
            }
            if (run.optBoolean(RichTextKeys.KEY_UNDERLINE)) {
                span(builder, new UnderlineSpan(), start, end);
            }
            if (run.optBoolean(RichTextKeys.KEY_STRIKETHROUGH)) {
                span(builder, new StrikethroughSpan(), start, end);
            }
            // optString gives "" for a missing link, so such a run gets no clickable span.
            String link = run.optString(RichTextKeys.KEY_LINK);
            if (!link.isEmpty()) {
                span(builder, new ClickableLinkSpan(link, text), start, end);
                hasLink = true;
            }
        }
        setText(builder);
        // Taps reach link spans only with this movement method; a later call without links leaves
        // it set.
        if (hasLink) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private static void span(SpannableStringBuilder builder, Object span, int start, int end) {
        // Exclusive at both ends, so text inserted at a run's edges does not take its style.
        builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static int color(String value) {
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    @Override
    public void onLinkClick(String url, String data) {
        if (textClickListener != null) {
            textClickListener.onTextClick(data, url);
        }
    }
}
