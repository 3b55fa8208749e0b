package com.dianping.lite.monitor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.dataservice.mapi.ApiResponse;
import com.dianping.dataservice.mapi.RequestHandler;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.data.ClipboardConfig;
import com.dianping.lite.requests.ClipboardRequest;
import com.dianping.model.SimpleMsg;

/**
 * While listening, sends each new text the user copies to the server (ClipboardRequest). When
 * the server says the text stands for a link, the link is opened.
 */
public class ClipboardMonitor implements ClipboardManager.OnPrimaryClipChangedListener {
    private static ClipboardMonitor instance;

    private final Context context;
    private final ClipboardManager clipboard;
    private boolean listening;
    private String lastText;

    private ClipboardMonitor(Context context) {
        this.context = context.getApplicationContext();
        clipboard = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static synchronized ClipboardMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new ClipboardMonitor(context);
        }
        return instance;
    }

    /**
     * Also looks at what the clipboard holds now.
     */
    public void startListening() {
        if (listening || clipboard == null) {
            return;
        }
        listening = true;
        clipboard.addPrimaryClipChangedListener(this);
        onPrimaryClipChanged();
    }

    public void stopListening() {
        if (listening) {
            listening = false;
            clipboard.removePrimaryClipChangedListener(this);
        }
    }

    @Override
    public void onPrimaryClipChanged() {
        ClipData clip = clipboard.getPrimaryClip();
        CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).getText();
        if (TextUtils.isEmpty(text) || text.toString().equals(lastText)) {
            return;
        }
        lastText = text.toString();
        ClipboardRequest request = new ClipboardRequest();
        request.clipboardText = lastText;
        LiteApplication.instance().mapiService().exec(request.build(), new RequestHandler<ClipboardConfig>() {
            @Override
            public void onRequestFinish(ApiResponse<ClipboardConfig> req, ClipboardConfig config) {
                if (config != null && config.isPresent && !TextUtils.isEmpty(config.url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(config.url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onRequestFailed(ApiResponse<ClipboardConfig> req, SimpleMsg error) {
            }
        });
    }
}
