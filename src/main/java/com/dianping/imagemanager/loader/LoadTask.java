package com.dianping.imagemanager.loader;

import com.dianping.imagemanager.common.model.LocalImageRequest;

/**
 * 图片加载任务
 *
 */
class LoadTask extends ImageTask<LocalImageRequest> { }
