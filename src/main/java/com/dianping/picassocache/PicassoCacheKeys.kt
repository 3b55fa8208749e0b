/*
 * Turns a CacheParams into a one-entry map under "picasso" whose value lists the hashcodes of
 * stored scripts, read through PicassoCacheStore. A non-empty group name takes priority and
 * encodes each group member's latest hashcode; otherwise a non-empty name is used alone, else
 * every entry of names, each with all its stored hashcodes.
 */
package com.dianping.picassocache

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

object PicassoCacheKeys {

    @SuppressLint("StaticFieldLeak")
    private var appContext: Context? = null

    val context: Context? get() = appContext

    fun buildCacheKey(params: CacheParams): HashMap<String, String> {

        val builder = StringBuilder()
        // With all three inputs empty or null, the result is an empty map rather than a map
        // holding an empty value.
        if (params.groupName.isNullOrEmpty() && params.name.isNullOrEmpty() && params.names == null) {
            Log.e("PicassoCache", "params error")
            return HashMap()
        }

        if (!params.groupName.isNullOrEmpty()) {

            PicassoCacheStore.getGroupNames(params.groupName!!)?.let { names ->
                if (names.isNotEmpty()) {
                    names.forEach { name ->
                        val jsFile = PicassoCacheStore.getLatestJsFile(name)
                        // A name with no stored scripts appends "null:null", because a null String
                        // is appended as the text "null".
                        builder.append(jsFile?.name).append(":").append(jsFile?.hashcode).append("|")
                    }
                    builder.deleteCharAt(builder.length - 1)
                }
            }
            // Example: group g holding scripts a (hash h1) and b (h2) gives "a:h1|b:h2;g"; a group
            // with no stored index gives just ";g".
            builder.append(";" + params.groupName)
        } else {

            (if (!params.name.isNullOrEmpty()) arrayOf(params.name!!) else params.names!!)
                .forEach { name ->
                    builder.append(name).append(":")

                    PicassoCacheStore.getJsFiles(name).let {
                        if (it.isNotEmpty()) {
                            it.forEach { jsfile ->
                                builder.append(jsfile.hashcode).append(",")
                            }
                            builder.deleteCharAt(builder.length - 1)
                        } else {
                            // Example: name x with hashcodes 11 and 22, then name y with none,
                            // gives "x:11,22|y:0".
                            builder.append("0")
                        }
                    }
                    builder.append("|")
                }

            // An empty names array leaves the builder empty, so the guard skips removing a
            // trailing "|".
            if (builder.isNotEmpty()) builder.deleteCharAt(builder.length - 1)
        }

        return HashMap<String, String>().apply {
            this["picasso"] = builder.toString()
        }
    }
}
