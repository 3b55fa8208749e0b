/*
 * Renders a rich-text JSON description in a BaseRichTextView and checks the resulting spans: a
 * colored run, a link run whose click reaches the listener with the run's text and URL, and plain
 * text that is shown as it is.
 */
package com.dianping.richtext;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class BaseRichTextViewTest {

    @Test
    public void richTextShowsItsRunsAndReportsALinkClick() throws Exception {
        BaseRichTextView view = new BaseRichTextView(Robolectric.buildActivity(Activity.class).setup().get());
        // Array slots let the anonymous listener record the click's text and URL, since an inner
        // class can only capture effectively final locals.
        final String[] clicked = new String[2];
        view.setOnTextClickListener(new BaseRichTextView.OnTextClickListener() {
            @Override
            public void onTextClick(String data, String url) {
                clicked[0] = data;
                clicked[1] = url;
            }
        });
        view.setRichText(new JSONObject().put(RichTextKeys.KEY_RICH_TEXT_LIST, new JSONArray()
                .put(new JSONObject().put(RichTextKeys.KEY_TEXT, "同意").put(RichTextKeys.KEY_TEXT_COLOR, "#FF6633"))
                .put(new JSONObject().put(RichTextKeys.KEY_TEXT, "《隐私政策》").put(RichTextKeys.KEY_LINK, "https://example.com/privacy")))
                .toString());
        Spanned text = (Spanned) view.getText();
        assertEquals("同意《隐私政策》", text.toString());
        // The first run covers the two characters 0 to 2, so its color span is looked up there;
        // the link run takes the remaining six, 2 to 8.
        assertEquals(Color.parseColor("#FF6633"), text.getSpans(0, 2, ForegroundColorSpan.class)[0].getForegroundColor());
        text.getSpans(2, text.length(), ClickableLinkSpan.class)[0].onClick(view);
        assertEquals("《隐私政策》", clicked[0]);
        assertEquals("https://example.com/privacy", clicked[1]);

        view.setRichText("plain words");
        assertEquals("plain words", view.getText().toString());
    }
}
