package com.meituan.mmp.lib.util;

import android.os.ParcelUuid;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SparseArrayCompat;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Represents a Bluetooth LE scan record.
 * <p>
 * Use {@link #parseFromBytes(byte[])} to create a {@link ScanRecord} instance from raw bytes.
 */
public final class ScanRecord {
    /**
     * parseUuid expands 16- and 32-bit UUIDs onto this base.
     */
    public static final ParcelUuid BASE_UUID =
            ParcelUuid.fromString("00000000-0000-1000-8000-00805F9B34FB");

    private final String deviceName;
    private final List<ParcelUuid> serviceUuids;
    private final SparseArrayCompat<byte[]> manufacturerData;
    private final Map<ParcelUuid, byte[]> serviceData;

    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    public SparseArrayCompat<byte[]> getManufacturerData() {
        return manufacturerData;
    }

    public Map<ParcelUuid, byte[]> getServiceData() {
        return serviceData;
    }

    public String getDeviceName() {
        return deviceName;
    }

    private final int advertiseFlags;
    private final int txPowerLevel;
    private final byte[] bytes;

    private ScanRecord(List<ParcelUuid> serviceUuids,
                       SparseArrayCompat<byte[]> manufacturerData,
                       Map<ParcelUuid, byte[]> serviceData,
                       int advertiseFlags, int txPowerLevel,
                       String deviceName, byte[] bytes) {
        this.serviceUuids = serviceUuids;
        this.manufacturerData = manufacturerData;
        this.serviceData = serviceData;
        this.deviceName = deviceName;
        this.advertiseFlags = advertiseFlags;
        this.txPowerLevel = txPowerLevel;
        this.bytes = bytes;
    }

    /**
     * Parse scan record bytes to {@link ScanRecord}.
     * <p>
     * The record is a sequence of fields, each made of a length byte, a field type byte and
     * (length - 1) bytes of data. Returns null if the bytes cannot be parsed.
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }

        int currentPos = 0;
        int advertiseFlag = -1;
        List<ParcelUuid> serviceUuids = new ArrayList<>();
        String localName = null;
        // Integer.MIN_VALUE and advertiseFlag -1 mean the field never appeared.
        int txPowerLevel = Integer.MIN_VALUE;

        SparseArrayCompat<byte[]> manufacturerData = new SparseArrayCompat<>();
        Map<ParcelUuid, byte[]> serviceData = new ArrayMap<>();

        try {
            while (currentPos < scanRecord.length) {
                // length is unsigned int.
                int length = scanRecord[currentPos++] & 0xFF;
                // A zero length ends parsing; any trailing bytes are ignored.
                if (length == 0) {
                    break;
                }
                // Note the length includes the length of the field type itself.
                int dataLength = length - 1;
                // fieldType is unsigned int.
                int fieldType = scanRecord[currentPos++] & 0xFF;
                switch (fieldType) {
                    // flags
                    case 1:
                        // Only the first data byte is read. The loop still skips all dataLength
                        // bytes at the end.
                        advertiseFlag = scanRecord[currentPos] & 0xFF;
                        break;
                    // 16-bit service uuids
                    case 2:
                    case 3:
                        // The position returned by parseUuids is not used; the loop advances by
                        // dataLength instead.
                        parseUuids(scanRecord, currentPos, dataLength, 2, serviceUuids);
                        break;

                    // 32-bit service uuids
                    case 4:
                    case 5:
                        parseUuids(scanRecord, currentPos, dataLength, 4, serviceUuids);
                        break;

                    // 128-bit service uuids
                    case 6:
                    case 7:
                        parseUuids(scanRecord, currentPos, dataLength, 16, serviceUuids);
                        break;
                    // local name
                    case 8:
                    case 9:
                        // Decoded with the platform default charset.
                        localName = new String(copyBytes(scanRecord, currentPos, dataLength));
                        break;
                    // tx power level
                    case 10:
                        // Kept signed, so the range is -128..127.
                        txPowerLevel = scanRecord[currentPos];
                        break;
                    // service data with a 16-, 32- or 128-bit uuid
                    case 22:
                    case 32:
                    case 33:
                        // The UUID width comes from the field type: 22 is 2 bytes, 32 is 4 and 33
                        // is 16. The rest of the field is data. For example, length 5 with type 22
                        // gives 2 UUID bytes and 2 data bytes.
                        int serviceUuidLength = 2;
                        if (fieldType == 32) {
                            serviceUuidLength = 4;
                        } else if (fieldType == 33) {
                            serviceUuidLength = 16;
                        }
                        ParcelUuid serviceDataUuid = parseUuid(copyBytes(scanRecord, currentPos, serviceUuidLength));
                        serviceData.put(serviceDataUuid, copyBytes(scanRecord, currentPos + serviceUuidLength, dataLength - serviceUuidLength));
                        break;

                    // manufacturer specific data, id is little endian
                    case 255:
                        // Little-endian: bytes 0x4C 0x00 give id 0x004C = 76.
                        int manufacturerId = ((scanRecord[currentPos + 1] & 0xFF) << 8) + (scanRecord[currentPos] & 0xFF);
                        byte[] manufacturerDataBytes = copyBytes(scanRecord, currentPos + 2, dataLength - 2);
                        manufacturerData.put(manufacturerId, manufacturerDataBytes);
                        break;
                    default:
                        // Just ignore, we don't handle such data type.
                        break;
                }
                // dataLength already excludes the type byte read above. A length byte of 3 means
                // the next field starts 4 bytes after it.
                currentPos += dataLength;
            }

            // Null, not an empty list, when no UUID field was present.
            if (serviceUuids.isEmpty()) {
                serviceUuids = null;
            }
            return new ScanRecord(serviceUuids, manufacturerData, serviceData,
                    advertiseFlag, txPowerLevel, localName, scanRecord);
        } catch (Exception e) {
            Log.e("ScanRecord", "unable to parse scan record: " + Arrays.toString(scanRecord));
            // As the record is invalid, ignore all the parsed results for this packet
            return null;
        }
    }

    // Parse uuids from the scanned data, and creates the parcel uuid, put to the array.
    private static int parseUuids(byte[] scanRecord, int currentPos, int dataLength, int uuidLength,
                                  List<ParcelUuid> serviceUuids) {
        // Takes uuidLength bytes per step while dataLength is positive.
        while (dataLength > 0) {
            byte[] uuidBytes = copyBytes(scanRecord, currentPos, uuidLength);
            serviceUuids.add(parseUuid(uuidBytes));
            dataLength -= uuidLength;
            currentPos += uuidLength;
        }
        return currentPos;
    }

    /**
     * Throws on a negative length or a range past the array end. parseFromBytes relies on this to
     * reject bad fields.
     */
    private static byte[] copyBytes(byte[] array, int start, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(array, start, copy, 0, length);
        return copy;
    }

    /**
     * Parse UUID from bytes. The {@code uuidBytes} can represent a 16-bit, 32-bit or 128-bit UUID,
     * but the returned UUID is always in 128-bit format.
     * Note UUID is little endian in Bluetooth.
     *
     * @param uuidBytes Byte representation of uuid.
     * @return {@link ParcelUuid} parsed from bytes.
     * @throws IllegalArgumentException If the {@code uuidBytes} cannot be parsed.
     */
    public static ParcelUuid parseUuid(byte[] uuidBytes) {
        if (uuidBytes == null) {
            throw new IllegalArgumentException("uuidBytes cannot be null");
        }
        int length = uuidBytes.length;
        if (length != 2 && length != 4 && length != 16) {
            throw new IllegalArgumentException("uuidBytes length invalid - " + length);
        }

        // Construct the 128 bit uuid.
        if (length == 16) {
            // Bytes 8-15 form the most significant long and bytes 0-7 the least, both
            // little-endian.
            ByteBuffer buffer = ByteBuffer.wrap(uuidBytes).order(ByteOrder.LITTLE_ENDIAN);
            long mostSignificantBit = buffer.getLong(8);
            long leastSignificantBit = buffer.getLong(0);
            return new ParcelUuid(new UUID(mostSignificantBit, leastSignificantBit));
        }
        long mostSignificantBit = 0, leastSignificantBit;
        if (length == 2) {
            // Example: bytes 0x0D 0x18 give 0x180D.
            mostSignificantBit = (uuidBytes[0] & 0xFF) + ((uuidBytes[1] & 0xFF) << 8);
        } else {
            mostSignificantBit |= ((uuidBytes[0] & 0xFF) + ((uuidBytes[1] & 0xFF) << 8)
                    + ((uuidBytes[2] & 0xFF) << 16) + ((uuidBytes[3] & 0xFF) << 24));
            // The int sum goes negative when byte 3 is 0x80 or more and would sign-extend. The
            // mask keeps only the low 32 bits.
            mostSignificantBit &= 0xFFFFFFFFL;
        }
        // The short uuid goes into the upper 32 bits of the base uuid.
        mostSignificantBit = BASE_UUID.getUuid().getMostSignificantBits() + (mostSignificantBit << 32);
        leastSignificantBit = BASE_UUID.getUuid().getLeastSignificantBits();
        return new ParcelUuid(new UUID(mostSignificantBit, leastSignificantBit));
    }
}
