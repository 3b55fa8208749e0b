/*
 * Calls the card recognizer's guarded entry on a 4 by 4 image, with empty buffers and no native
 * engine present, and expects it to return 0 and to log a statistics event naming that call as its
 * scene.
 */
package com.meituan.android.indentifycard;

import static org.junit.Assert.assertEquals;

import com.meituan.android.common.statistics.Statistics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The card recognizer without its native engine, which this machine lacks. */
@RunWith(RobolectricTestRunner.class)
public class BankCardOcrTest {

    @Test
    public void aMissingEngineFindsNoCardAndIsReported() throws Exception {
        // Eight ints for corners and two for the last buffer, sized as the call takes them; only
        // the return value and the event are checked.
        int[] corners = new int[8];
        assertEquals(0, new BankCardOcr().cardOcrSafety(4, 4, new int[16], new int[16], corners, new int[2]));
        // Only the newest event is read, so the report must be the last event the call records.
        JSONObject event = Statistics.events.get(Statistics.events.size() - 1);
        assertEquals("b_an74lgy8", event.getString("val_bid"));
        assertEquals("BankCardOcr_cardOcrSafety", event.getJSONObject("val_lab").getString("scene"));
    }
}
