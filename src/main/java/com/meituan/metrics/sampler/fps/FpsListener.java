/*
 * Marker type for FPS samplers; it declares no methods.
 */
package com.meituan.metrics.sampler.fps;

public interface FpsListener {
}
