/*
 * Inputs for key building: one group name, one name, or several names.
 */
package com.dianping.picassocache

class CacheParams {
    var groupName: String? = null
    var name: String? = null
    var names: Array<String>? = null
}
