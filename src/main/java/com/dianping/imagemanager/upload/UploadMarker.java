/*
 * Empty marker interface; the channel holds one anonymous instance of it.
 */
package com.dianping.imagemanager.upload;

public interface UploadMarker {
}
