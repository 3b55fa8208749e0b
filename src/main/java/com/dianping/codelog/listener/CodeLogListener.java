package com.dianping.codelog.listener;

/**
 * Called synchronously on the logging thread, once per message, and only for non-empty messages.
 */
public interface CodeLogListener {

    /**
     * 普通日志信息
     *
     * @param level     日志级别，经由{@link com.dianping.codelog.CodeLog#info(Class, String)}和
     *                  {@link com.dianping.codelog.CodeLog#infoWithTag(Class, String, String)}时为{@code normal}
     * @param className 该日志所属的类的全路径
     * @param message   详细日志内容
     */
    void onInfo(String level, String className, String message);

    /**
     * 错误日志信息
     *
     * @param level     日志级别，经由{@link com.dianping.codelog.CodeLog#error(Class, String)}和
     *                  {@link com.dianping.codelog.CodeLog#errorWithTag(Class, String, String)}时为{@code error}
     * @param className 该日志所属的类的全路径
     * @param message   详细日志内容
     */
    void onError(String level, String className, String message);
}
