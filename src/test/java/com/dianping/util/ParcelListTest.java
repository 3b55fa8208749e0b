/*
 * Writes an array of City objects, with a null between two entries, to a temporary file and reads
 * it back through City.CREATOR, expecting the same length and order, the same fields, and the null
 * in its place.
 */
package com.dianping.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.dianping.lite.data.City;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParcelListTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theWrittenCityFileReadsBackInOrder() throws Exception {
        City shanghai = new City();
        shanghai.id = 1;
        shanghai.name = "上海";
        City tokyo = new City();
        tokyo.id = 2352;
        tokyo.isForeign = true;
        // The TemporaryFolder rule removes the file after the test.
        File file = folder.newFile("cities");

        ParcelFileWriter.write(file, new City[]{shanghai, null, tokyo});
        List<City> cities = ParcelUtils.unmarshallList(Files.readAllBytes(file.toPath()), City.CREATOR);

        assertEquals(3, cities.size());
        assertEquals("上海", cities.get(0).name);
        // The null slot survives the round trip instead of being dropped, which keeps the tokyo
        // entry at index 2.
        assertNull(cities.get(1));
        assertEquals(2352, cities.get(2).id);
        assertEquals(true, cities.get(2).isForeign());
    }
}
