/*
 * Callback a text view implements to receive ClickableLinkSpan clicks.
 */
package com.dianping.richtext;

public interface LinkClickListener {
    void onLinkClick(String url, String data);
}
