/*
 * Contract for handlers that turn a Request into an e.c_2<m>.
 */
package dianping.com.idleshark.service;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.m;

public interface IdleRequestHandler {
    e.c_2<m> execute(Request nvRequest);
}
