/*
 * A URL span that keeps URLSpan's click handling and also passes its URL and extra data to the
 * clicked view when that view implements LinkClickListener; the text is drawn underlined in a
 * fixed colour.
 */
package com.dianping.richtext;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

public class ClickableLinkSpan extends URLSpan {
	String linkData;
	public ClickableLinkSpan(String url, String data) {
		super(url);
		this.linkData = data;
	}
	@Override
	public void onClick(View widget) {
		super.onClick(widget);
		if(widget instanceof LinkClickListener){
			LinkClickListener listener = (LinkClickListener) widget;
			listener.onLinkClick(getURL(), this.linkData);
		}
	}
	
	@Override 
	public void updateDrawState(TextPaint ds){
		// super is not called, so the paint's own link colour is replaced by this fixed colour.
		ds.setColor(Color.argb(0xff, 0x33, 0x88, 0xbb));
	    ds.setUnderlineText(true);
	}
}
