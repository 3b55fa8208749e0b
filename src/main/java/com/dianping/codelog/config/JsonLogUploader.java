/*
 * Rebuilds a JSON log under the keys log, level, timestamp and category and writes it through
 * NetworkLog.
 */
package com.dianping.codelog.config;

import com.dianping.networklog.NetworkLog;

import org.json.JSONObject;

public class JsonLogUploader {

    public static void uploadJsonLog(JSONObject jsonLog){
        if (jsonLog == null) {
            return;
        }
        JSONObject newJsonLog = new JSONObject();
        try {
            // The source must hold log, level, time and category; if one is missing, get throws,
            // the exception is printed and nothing is written.
            newJsonLog.put("log", jsonLog.get("log"));
            newJsonLog.put("level", jsonLog.getString("level"));
            newJsonLog.put("timestamp", jsonLog.getString("time"));
            newJsonLog.put("category", jsonLog.getString("category"));
            NetworkLog.write(newJsonLog.toString(), 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
