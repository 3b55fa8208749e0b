package com.dianping.nvnetwork.util;

import com.dianping.nvnetwork.NetworkConfig;
import com.dianping.nvnetwork.Request;

/**
 * Request工具类
 *
 */
public class RequestHelper {

  /**
   * 请求生成后，需要Prepare，才能执行以下工作：
   * <ol>
   * <li>获取RequestId</li>
   * <li>设置优先级</li>
   * </ol>
   */
  public static void prepareRequest(Request request) {
    if (request == null) {
      return;
    }
    // set request id
    request.setReqId(NetworkConfig.instance().ensureReqId(request.reqId()));
    // set request priority
    if (!request.hasPriority()) {
      // This runs only when the request has no priority yet: 1 if the config says high, otherwise
      // -1.
      request.setPriority(NetworkConfig.instance().isPriorityHigh() ? 1 : -1);
    }
  }
}
