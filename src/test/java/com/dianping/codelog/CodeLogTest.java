/*
 * Logs one error line from an app class and one info line from a JDK class. It then searches the
 * lines recorded by the network log to check that the first was uploaded as JSON with its text,
 * level and category, and the second not at all.
 */
package com.dianping.codelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dianping.lite.LiteApplication;
import com.dianping.networklog.NetworkLog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The code log as the app starts it: the lines of the app's own classes reach the network log. */
@RunWith(RobolectricTestRunner.class)
public class CodeLogTest {

    @Test
    public void anInternalLineIsUploadedAsJsonAndAnOutsideOneIsNot() throws Exception {
        CodeLog.errorWithTag(LiteApplication.class, "start", "the city list is empty");
        CodeLog.info(String.class, "not ours");
        String line = written("the city list is empty");
        // An uploaded line starts with the prefix "3: ", and substring(3) strips it to leave the
        // JSON.
        assertTrue(line, line.startsWith("3: "));
        JSONObject uploaded = new JSONObject(line.substring(3));
        assertEquals("the city list is empty", uploaded.getString("log"));
        assertEquals("error", uploaded.getString("level"));
        // The category is the class's full name and the tag joined by "::".
        assertEquals("com.dianping.lite.LiteApplication::start", uploaded.getString("category"));
        assertEquals(null, written("not ours"));
    }

    private static String written(String text) {
        // Scans under NetworkLog's class lock and returns the first line containing the text, or
        // null when there is none.
        synchronized (NetworkLog.class) {
            for (String line : NetworkLog.lines) {
                if (line.contains(text)) {
                    return line;
                }
            }
        }
        return null;
    }
}
