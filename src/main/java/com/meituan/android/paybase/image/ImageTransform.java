/*
 * Empty marker type whose instances are passed to ImageRequest.transform.
 */
package com.meituan.android.paybase.image;

public interface ImageTransform {

}
