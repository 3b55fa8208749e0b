/*
 * Callback interface; implementers receive a TagGroup through onMessageLoaded.
 */
package com.dianping.lite.message.listener;

import com.dianping.lite.message.model.TagGroup;

public interface RedAlertDataListener {

    void onMessageLoaded(TagGroup message);
}
