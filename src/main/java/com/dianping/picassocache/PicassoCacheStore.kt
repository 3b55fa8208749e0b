/*
 * Stores script versions and group indexes in the app cache from AppEnv.getCache(), one
 * JsFileGroup per script name and one GroupIndex per group name. Each is saved as a DPObject under
 * its class's ENV with the lifetime 31539600000L. Loads first ask PicassoCacheVersions whether the
 * bundled version changed; if so, they record the new version and re-import hashtojs.txt or
 * groupindex.txt from assets. Every save rewrites the whole group, and the most recently added
 * JsFile sits last in its group.
 */
package com.dianping.picassocache

import android.content.Context
import android.text.TextUtils
import com.dianping.archive.DPObject
import com.dianping.cache.AppEnv
import org.json.JSONObject
import java.io.IOException
import java.io.InputStream
import java.util.Collections

object PicassoCacheStore {

    fun getGroupNames(groupName: String): Array<String>? {

        // Re-import the bundled group index when its version changed
        if (PicassoCacheVersions.hasNewGroupVersion(PicassoCacheKeys.context)) {
            // Recording the version before importing means later calls see no change and skip the
            // import.
            PicassoCacheVersions.saveGroupVersion(PicassoCacheKeys.context)
            preloadGroupIndex()
        }
        val groupIndex =
            AppEnv.getCache().load(groupName, GroupIndex.ENV, 31539600000L, DPObject.CREATOR)?.let { GroupIndex(it) }
        // Null when no index is stored under this group name.
        return groupIndex?.names
    }

    /**
     * Read-modify-write: creates the group on first save, adds the file through addJsFile, then
     * writes the whole group back.
     */
    fun saveJsFile(name: String, file: JsFile) {
        val group = loadJsFileGroup(name) ?: JsFileGroup(name)
        group.addJsFile(file)
        saveJsFileGroup(name, group)
    }

    /**
     * Returns a new list, empty when nothing is stored for the name.
     */
    fun getJsFiles(name: String): List<JsFile> {
        val result = ArrayList<JsFile>()
        loadJsFileGroup(name)?.let { result.addAll(it.jsFiles) }
        return result
    }

    /**
     * The last entry is the file added most recently, since addJsFile always appends the new file
     * at the end.
     */
    fun getLatestJsFile(name: String): JsFile? {
        loadJsFileGroup(name)?.let { g ->
            return g.jsFiles.last()
        }
        return null
    }

    fun saveGroup(groupName: String, file: GroupIndex) {
        AppEnv.getCache().save(groupName, GroupIndex.ENV, file.toDpObject(), 31539600000L)
    }

    /**
     * hashtojs.txt maps each asset file name to its hashcode; each named asset's text becomes a
     * JsFile stamped with the current time.
     */
    private fun preloadJsFiles() {
        readAssetText(PicassoCacheKeys.context!!, "hashtojs.txt").let {
            // readAssetText returns an empty string on any failure, including a missing asset, and
            // that ends the import.
            val json = if (TextUtils.isEmpty(it)) return else JSONObject(it)
            val iterator = json.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val content = readAssetText(PicassoCacheKeys.context!!, key)
                val hashcode = json.optString(key)
                saveJsFile(key, JsFile(key, hashcode, System.currentTimeMillis(), content, null))
            }
        }
    }

    private fun preloadGroupIndex() {
        readAssetText(PicassoCacheKeys.context!!, "groupindex.txt").let {
            val json = if (TextUtils.isEmpty(it)) return else JSONObject(it)
            val iterator = json.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val names = json.optJSONArray(key)
                // Example: {"g":["a","b"]} saves a GroupIndex holding ["a","b"] under key g.
                saveGroup(key, GroupIndex(Array(names.length()) {
                    names.optString(it)
                }))
            }
        }
    }

    private fun loadJsFileGroup(name: String): JsFileGroup? {
        // Re-import the bundled scripts when their version changed
        if (PicassoCacheVersions.hasNewJsVersion(PicassoCacheKeys.context)) {
            // Order matters: preloadJsFiles calls saveJsFile, which loads through this method
            // again, and with the version already saved the check reports no change instead of
            // starting the import over.
            PicassoCacheVersions.saveJsVersion(PicassoCacheKeys.context)
            preloadJsFiles()
        }
        return AppEnv.getCache().load(name, JsFileGroup.ENV, 31539600000L, DPObject.CREATOR)?.let { JsFileGroup(it) }
    }

    private fun saveJsFileGroup(name: String, group: JsFileGroup) {
        AppEnv.getCache().save(name, JsFileGroup.ENV, group.toDpObject(), 31539600000L)
    }

    /**
     * Reads the whole asset in one read sized by available() and decodes it as UTF-8; any failure
     * is printed and yields an empty string.
     */
    fun readAssetText(context: Context, fileName: String): String {
        var res = ""
        var inputStream: InputStream? = null
        try {
            inputStream = context.resources.assets.open(fileName)
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            res = String(buffer)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
        return res
    }

    /**
     * The script names of one group, stored under the key "groupName".
     */
    class GroupIndex {
        companion object {
            const val ENV = "picasso_group_new"
        }

        val names: Array<String>?

        constructor(dpObject: DPObject) {
            names = dpObject.getStringArray("groupName")
        }

        constructor(names: Array<String>) {
            this.names = names
        }

        fun toDpObject(): DPObject {
            return DPObject()
                .edit()
                .putStringArray("groupName", names)
                .generate()
        }
    }

    /**
     * Up to a few timed versions of one script name, kept in list order.
     */
    class JsFileGroup {
        companion object {
            const val ENV = "picasso"
        }

        private val name: String
        val jsFiles = ArrayList<JsFile>()

        constructor(dpObject: DPObject) {
            name = dpObject.getString("name")
            // A missing or empty jsFiles array leaves the list empty; the return only exits this
            // constructor.
            dpObject.getArray("jsFiles")?.let {
                if (it.isEmpty()) {
                    return
                }
                for (o in it) {
                    jsFiles.add(JsFile(o))
                }
            }
        }

        constructor(name: String) {
            this.name = name
        }

        /**
         * Example: holding t1, t2, t3 and adding t4 with a new hashcode drops t1 and gives t2, t3,
         * t4; if t4's hashcode matches t2, t2 is removed first and the result is t1, t3, t4.
         */
        fun addJsFile(jsFileBean: JsFile) {
            var toRemove: JsFile? = null
            for (jsFile in jsFiles) {
                // If several entries share the hashcode, only the last match is removed.
                if (TextUtils.equals(jsFileBean.hashcode, jsFile.hashcode)) {
                    toRemove = jsFile
                }
            }
            if (toRemove != null) {
                jsFiles.remove(toRemove)
            }
            // Oldest first, so the oldest entry is dropped once three are kept
            Collections.sort(jsFiles) { o1, o2 -> o1.time.compareTo(o2.time) }
            if (jsFiles.size >= 3) {
                jsFiles.removeAt(0)
            }
            jsFiles.add(jsFileBean)
        }

        /**
         * Files are written in list order, and the DPObject constructor reads them back in that
         * order, so the newest stays last after reload.
         */
        fun toDpObject(): DPObject {
            val res = ArrayList<DPObject>()
            for (jsFile in jsFiles) {
                res.add(jsFile.toDpObject())
            }
            return DPObject()
                .edit()
                .putString("name", name)
                .putArray("jsFiles", res.toTypedArray())
                .generate()
        }
    }

    /**
     * One stored script version: name, time stamp, hashcode, and its text as content or
     * contentList.
     */
    class JsFile {

        val name: String
        val time: Long
        private var content: String? = null
        private var contentList: Array<String>? = null
        val hashcode: String

        constructor(dpObject: DPObject) {
            name = dpObject.getString("name")
            time = dpObject.getLong("time")
            content = dpObject.getString("content")
            contentList = dpObject.getStringArray("contentList")
            hashcode = dpObject.getString("hashcode")
        }

        constructor(name: String, hashcode: String, time: Long, content: String?, contentList: Array<String>?) {
            this.name = name
            this.time = time
            this.content = content
            // content is assigned on both paths; contentList is kept only when non-empty, so an
            // empty array is stored as null.
            if (contentList != null && contentList.isNotEmpty()) {
                this.contentList = contentList
            } else {
                this.content = content
            }
            this.hashcode = hashcode
        }

        fun toDpObject(): DPObject {
            return DPObject()
                .edit()
                .putString("name", name)
                .putLong("time", time)
                .putString("hashcode", hashcode)
                .putString("content", content)
                .putStringArray("contentList", contentList)
                .generate()
        }
    }
}
