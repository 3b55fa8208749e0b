/*
 * Checks that DPObjects survive being turned into bytes and read back by the app's decoders. The
 * first test covers each creator form: named members found by hash, numeric member ids, field keys
 * read through DPObject.decode, and a Decoder holding a nested object array. The other tests check
 * lookup of members by name with its fallbacks, and that an archive cut short fails with
 * ArchiveException.
 */
package com.dianping.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import com.dianping.lite.account.nativelogin.model.PopDialog;
import com.dianping.lite.data.Destination;
import com.dianping.lite.data.RegionInfo;
import com.dianping.lite.data.SplashInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    /**
     * The reader works on the object's serialized bytes, so each decode starts from the archive
     * form and not from the object in memory.
     */
    private static ArchiveReader reader(DPObject object) {
        return new ArchiveReader(object.toByteArray());
    }

    @Test
    public void creatorFormsDecodeTheirMembers() throws ArchiveException {
        // create/newArray with readMemberHash; an unknown member is skipped
        DPObject region = new DPObject(33465).edit().put("Name", "静安区").put("Lat", 31.22).put("ParentID", 1)
                .put("Unknown", new DPObject("Nested").edit().put("X", 1).build()).put("isPresent", true).build();
        // The list holds a region and a null, and the array read keeps the null slot, so the
        // result has length 2 with regions[1] null.
        ArchiveReader arrayReader = reader(new DPObject(1).edit().put("List", Arrays.asList(region, null)).build());
        // The reader has to be placed on the "List" member, found by its 16-bit name hash, before
        // readArray can decode it.
        assertTrue(arrayReader.seekMember(ArchiveFormat.hash16("List")));
        RegionInfo[] regions = arrayReader.readArray(RegionInfo.ARCHIVE_CREATOR);
        assertEquals(2, regions.length);
        assertEquals("静安区", regions[0].name);
        assertEquals(31.22, regions[0].lat, 0);
        assertEquals(1, regions[0].parentId);
        assertTrue(regions[0].isPresent);
        assertNull(regions[1]);

        // createInstance/createArray with nextMemberId, and a type the creator does not know
        Destination destination = reader(new DPObject(5670).edit().put(22827, 7).put(31416, "东京").build())
                .readObject(Destination.ARCHIVE_CREATOR);
        assertEquals(7, destination.cityId);
        assertEquals("东京", destination.name);
        // Decoding an object of the wrong type does not throw here; it gives an object whose
        // isPresent is false.
        assertFalse(reader(new DPObject(1).edit().put(22827, 7).build()).readObject(Destination.ARCHIVE_CREATOR).isPresent);

        // DecodingFactory with nextFieldKey, through a DPObject
        SplashInfo splash = new DPObject(39239).edit().put(29329, "http://127.0.0.1/a.png").put(12455, 3000).build()
                .decode(SplashInfo.ARCHIVE_CREATOR);
        assertEquals("http://127.0.0.1/a.png", splash.picUrl);
        assertEquals(3000, splash.showTime);

        // Decoder with readMemberKey, holding an array made by a ModelFactory
        DPObject button = new DPObject(1160).edit().put("Text", "知道了").put(44730, true).build();
        // The buttons go in as a DPObject array under numeric key 9978, and each button's bold
        // flag comes from key 44730.
        PopDialog dialog = new DPObject(33931).edit().put("Title", "提示").put(9978, new DPObject[]{button}).build()
                .decode(PopDialog.DECODER);
        assertEquals("提示", dialog.title);
        assertEquals("知道了", dialog.buttons[0].text);
        assertTrue(dialog.buttons[0].bold);
    }

    @Test
    public void membersAreFoundByName() {
        DPObject answer = new DPObject("DpidResult").edit().put("DPID", "abc123")
                .put("Address", new DPObject("Address").edit().put("City", "上海").build()).build();
        assertEquals("abc123", answer.getString("DPID"));
        assertEquals("上海", answer.getObject("Address").getString("City"));
        // A member that is not there reads as null.
        assertNull(answer.getObject("Missing"));
        // Reading a string member as an int gives 0 instead of throwing.
        assertEquals(0, answer.getInt("DPID"));
    }

    @Test
    public void aTruncatedArchiveFails() {
        byte[] whole = new DPObject(39239).edit().put(29329, "http://127.0.0.1/a.png").build().toByteArray();
        try {
            // Dropping the last 5 bytes must make readObject throw ArchiveException; fail() is
            // reached only if the shortened read succeeds.
            new ArchiveReader(Arrays.copyOf(whole, whole.length - 5)).readObject(SplashInfo.ARCHIVE_CREATOR);
            fail("a truncated archive was read");
        } catch (ArchiveException expected) {
        }
    }
}
