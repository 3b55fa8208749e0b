package com.dianping.imagemanager.config;

/**
 * How the bootstrap decodes images; it sets none here.
 */
public class DecodeModeConfig {
}
