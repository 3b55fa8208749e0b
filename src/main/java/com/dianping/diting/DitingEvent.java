package com.dianping.diting;

/**
 * The older name of DitingParams, which the login screens and the splash still use.
 */
public class DitingEvent extends DitingParams {
}
