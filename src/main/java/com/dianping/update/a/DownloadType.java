/*
 * Download modes; downloadApk sends the chosen mode's ordinal to DownLoadService.
 */
package com.dianping.update.a;

public enum DownloadType {
    Visibility,
    unVisibility
}
