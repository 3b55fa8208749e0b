/*
 * Builds request ids from a per-instance numeric prefix, a shared session id and random and time
 * parts, through a lazily created singleton.
 */
package com.dianping.nvnetwork.util;

import java.util.UUID;

/**
 * 生成传输请求Id
 * 通过Id中的字段，有利于服务器端进行排查。
 */
public class RequestIdGenerator {

  private int prefix;
  /**
   * Static, so a provider set through any instance applies to every generator.
   */
  private static SessionIdProvider sessionIdProvider;


  private static volatile RequestIdGenerator instance;

  public static RequestIdGenerator getInstance() {
    if (instance == null) {
      synchronized (RequestIdGenerator.class) {
        if (instance == null) {
          instance = new RequestIdGenerator();
        }
      }
    }
    return instance;
  }

  public RequestIdGenerator setPrefix(int prefix) {
    this.prefix = prefix;
    return this;
  }

  public RequestIdGenerator setSessionIdProvider(SessionIdProvider sessionIdProvider) {
    RequestIdGenerator.sessionIdProvider = sessionIdProvider;
    return this;
  }

  public interface SessionIdProvider {
    String get();
  }

  private String randomId() {
    String id = UUID.randomUUID().toString().replace("-", "");
    // The first 6 hex characters of a random UUID with its dashes removed.
    return id.length() > 6 ? id.substring(0, 6) : id;
  }

  private String sessionId() {
    // Without a provider, the session part is empty.
    if (sessionIdProvider == null)
      return "";
    return sessionIdProvider.get();
  }

  public String generate() {
    StringBuilder sb = new StringBuilder();
    // 前缀
    sb.append(prefix);
    // Example layout with prefix 12 and no session provider: "12", "1", 6 random hex characters,
    // the decimal currentTimeMillis, then 6 more random hex characters.
    sb.append("1");
    // session id
    sb.append(sessionId());
    // 随机   6
    sb.append(randomId());
    // 时间 13
    sb.append(System.currentTimeMillis());
    // 随机   6
    sb.append(randomId());
    return sb.toString();
  }
}
