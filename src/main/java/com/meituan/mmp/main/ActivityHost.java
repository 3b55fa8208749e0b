/*
 * Host services that CustomApi forwards its activity launch, context, bitmap, file and
 * share-environment calls to.
 */
package com.meituan.mmp.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;

public interface ActivityHost {

    void launchActivity(final Intent intent, final int requestCode);

    Context getContext();

    Bitmap getTopPageBitmap();

    File toFile(String url);

    String getShareEnvironment();

}
