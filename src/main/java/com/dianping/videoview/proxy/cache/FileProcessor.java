/*
 * Callback that runs an operation on a file and may fail with IOException.
 */
package com.dianping.videoview.proxy.cache;

import java.io.File;
import java.io.IOException;

public interface FileProcessor {
	public void process(final File file) throws IOException;
}
