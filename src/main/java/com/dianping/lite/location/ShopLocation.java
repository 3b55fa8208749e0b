/*
 * Holds a shop's place data and passes it between Android components as a Parcelable. The fields
 * are the name, title, coordinate type, latitude, longitude, foreign flag, shop id, altitude and
 * accuracy. CREATOR rebuilds instances through the Parcel constructor, which must read the fields
 * in exactly the order writeToParcel writes them. Altitude and accuracy start at 0.0 in both
 * constructors, while latitude, longitude and the strings stay null until they are set.
 */
package com.dianping.lite.location;

import android.os.Parcel;
import android.os.Parcelable;

public class ShopLocation implements Parcelable {
    /**
     * Raw Creator whose Object-typed overrides delegate to the typed helpers below, so unparceling
     * yields ShopLocation instances and ShopLocation arrays.
     */
    public static final Parcelable.Creator<ShopLocation> CREATOR = new Parcelable.Creator() {

        @Override // android.os.Parcelable.Creator
        public Object createFromParcel(Parcel source) {
            return createLocation(source);
        }

        @Override // android.os.Parcelable.Creator
        public Object[] newArray(int size) {
            return newLocationArray(size);
        }

        public ShopLocation createLocation(Parcel in) {
            return new ShopLocation(in);
        }

        public ShopLocation[] newLocationArray(int size) {
            return new ShopLocation[size];
        }
    };
    private Double accuracy;
    private Double altitude;
    private String coordType;
    private boolean isForeign;
    private Double latitude;
    private Double longitude;
    private String name;
    private int shopId;
    private String title;

    public ShopLocation() {
        this.altitude = Double.valueOf(0.0d);
        this.accuracy = Double.valueOf(0.0d);
    }

    /**
     * Reads name, title, coordType, latitude, longitude, a byte for isForeign, shopId, altitude
     * and accuracy. Reordering these reads without also reordering writeToParcel shifts every
     * later field. The 0.0 defaults set first are replaced by the last two reads.
     */
    protected ShopLocation(Parcel in) {
        this.altitude = Double.valueOf(0.0d);
        this.accuracy = Double.valueOf(0.0d);
        this.name = in.readString();
        this.title = in.readString();
        this.coordType = in.readString();
        this.latitude = Double.valueOf(in.readDouble());
        this.longitude = Double.valueOf(in.readDouble());
        // Any nonzero byte counts as true, which matches the 1 or 0 that writeToParcel emits.
        this.isForeign = in.readByte() != 0;
        this.shopId = in.readInt();
        this.altitude = Double.valueOf(in.readDouble());
        this.accuracy = Double.valueOf(in.readDouble());
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title2) {
        this.title = title2;
    }

    public Double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(Double latitude2) {
        this.latitude = latitude2;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(Double longitude2) {
        this.longitude = longitude2;
    }

    @Override
    public String toString() {
        // Altitude and accuracy are left out of the text. For example, name A, title B, latitude
        // 1.0, longitude 2.0, shopId 7 and coordType C give
        // A:B(1.0,2.0),shopId:7,coordType:C,isForeign:false.
        return this.name + ":" + this.title + "(" + this.latitude + "," + this.longitude + ")" + ",shopId:" + this.shopId + ",coordType:" + this.coordType + ",isForeign:" + this.isForeign;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeString(this.title);
        parcel.writeString(this.coordType);
        parcel.writeDouble(this.latitude.doubleValue());
        parcel.writeDouble(this.longitude.doubleValue());
        parcel.writeByte((byte) (this.isForeign ? 1 : 0));
        parcel.writeInt(this.shopId);
        parcel.writeDouble(this.altitude.doubleValue());
        parcel.writeDouble(this.accuracy.doubleValue());
    }
}
