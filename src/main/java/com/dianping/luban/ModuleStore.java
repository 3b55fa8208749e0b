package com.dianping.luban;

import java.util.List;

/**
 * Module entries keyed by module name. LruModuleStore backs this with a memory cache over
 * persistent storage.
 */
interface ModuleStore {
    /**
     * 获得模块
     * @param moduleName 模块名
     * @return 模块信息
     */
    LubanModuleInfo get(String moduleName);

    /**
     * 添加模块
     * @param moduleName 模块名
     * @param m 模块具体信息
     */
    void put(String moduleName, LubanModuleInfo m);

    /**
     * 删除模块信息
     * @param moduleName 模块名
     */
    void remove(String moduleName);

    /**
     * 获得所有模块信息
     * @return 所有模块信息列表
     */
    List<LubanModuleInfo> getAll();
}
