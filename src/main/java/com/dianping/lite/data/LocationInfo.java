/*
 * Holds one located position: raw and offset coordinates, accuracy, a time value, text address
 * parts and nested City, RegionInfo and MallInfo objects. It fills itself from a binary archive in
 * decode, writes and rebuilds itself through a tagged Parcel stream ended by -1, and formats
 * itself for display in toString. The constructors create placeholder nested objects, so those
 * fields start non-null.
 */
package com.dianping.lite.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.archive.DecodingFactory;
import com.dianping.lite.utils.SingleClassLoader;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class LocationInfo extends BasicModel {

  /**
   * Formats a coordinate with exactly five decimals and English symbols, so the separator is a dot
   * whatever the device locale; for example, 31.2 becomes 31.20000. The leading # prints no zero
   * before the point, so 0.5 becomes .50000.
   */
  public static final DecimalFormat COORD_FORMAT = new DecimalFormat("#.00000",
      new DecimalFormatSymbols(Locale.ENGLISH));

  /**
   * 创建器
   */
  public static final DecodingFactory<LocationInfo> ARCHIVE_CREATOR = new DecodingFactory<LocationInfo>() {

    // Type 30463 yields a present instance, and any other type yields one with isPresent false;
    // both start with the same defaults.
    @Override
    public LocationInfo createInstance(final int type) {
      if (type == 30463) {
        return new LocationInfo();
      }
      return new LocationInfo(false);
    }

    @Override
    public LocationInfo[] createArray(final int count) {
      return new LocationInfo[count];
    }
  };

  public static final Parcelable.Creator<LocationInfo> CREATOR = new Parcelable.Creator<LocationInfo>() {

    @Override
    public LocationInfo createFromParcel(final Parcel p) {
      // Starts from the no-arg constructor, so the nested objects begin as placeholders and are
      // replaced only when their tag appears.
      LocationInfo obj = new LocationInfo();
      int flag;
      while ((flag = p.readInt()) != -1) {
        switch (flag) {
          case 2633:
            obj.isPresent = (p.readInt() == 1);
            break;
          case 5459:
            obj.locTime = p.readLong();
            break;
          case 31248:
            // Each nested model is read with a loader built for its own class, pairing with the
            // writeParcelable call in writeToParcel.
            obj.mall = (MallInfo) p.readParcelable(new SingleClassLoader(MallInfo.class));
            break;
          case 35819:
            obj.from = p.readString();
            break;
          case 33465:
            obj.region = (RegionInfo) p.readParcelable(new SingleClassLoader(RegionInfo.class));
            break;
          case 51150:
            obj.source = p.readString();
            break;
          case 39378:
            obj.accuracy = p.readInt();
            break;
          case 3499:
            obj.city = p.readParcelable(new SingleClassLoader(City.class));
            break;
          case 62310:
            obj.road = p.readString();
            break;
          case 23408:
            obj.geoRegionName = p.readString();
            break;
          case 11524:
            obj.address = p.readString();
            break;
          case 15334:
            obj.offsetLng = p.readDouble();
            break;
          case 13688:
            obj.offsetLat = p.readDouble();
            break;
          case 11012:
            obj.lng = p.readDouble();
            break;
          case 10622:
            obj.lat = p.readDouble();
            break;
        }
      }
      return obj;
    }

    @Override
    public LocationInfo[] newArray(final int size) {
      return new LocationInfo[size];
    }
  };

  @SerializedName("lat")
  public double lat;

  @SerializedName("lng")
  public double lng;

  @SerializedName("offsetLat")
  public double offsetLat;

  @SerializedName("offsetLng")
  public double offsetLng;

  @SerializedName("address")
  public String address;

  @SerializedName("geoRegionName")
  public String geoRegionName;

  @SerializedName("road")
  public String road;

  @SerializedName("city")
  public City city;

  @SerializedName("accuracy")
  public int accuracy;

  @SerializedName("from")
  public String from;

  @SerializedName("region")
  public RegionInfo region;

  @SerializedName("source")
  public String source;

  @SerializedName("locTime")
  public long locTime;

  @SerializedName("mall")
  public MallInfo mall;

  /**
   * 获取纬度
   *
   * @return 获取当前位置的纬度
   */
  public double getLat() {
    return lat;
  }

  /**
   * 获取经度
   *
   * @return 当前位置的经度
   */
  public double getLng() {
    return lng;
  }

  /**
   * 获取偏移转换后的纬度
   *
   * @return 偏移纬度
   */
  public double getOffsetLat() {
    return offsetLat;
  }

  /**
   * 获取偏移转换后的经度
   *
   * @return 偏移经度
   */
  public double getOffsetLng() {
    return offsetLng;
  }

  /**
   * 获取当前位置地址
   *
   * @return 当前位置地址
   */
  public String getAddress() {
    return address;
  }

  /**
   * 获取当前城市
   *
   * @return 当前位置城市
   */
  public City getCity() {
    return city;
  }

  /**
   * 获取当前位置精度
   *
   * @return 定位精度
   */
  public int getAccuracy() {
    return accuracy;
  }

  @Override
  public String toString() {
    // Picks the first usable description. A non-null address wins even when it is empty, as it is
    // on a fresh instance. Next come the offset coordinates if both are non-zero, and otherwise
    // the raw ones. For example, a null address with offsetLat 31.23 and offsetLng 121.47 gives
    // (31.23000, 121.47000), while offsetLng 0 falls back to lat and lng.
    if (address != null) {
      return address;
    }
    if (offsetLat != 0 && offsetLng != 0) {
      return "(" + COORD_FORMAT.format(offsetLat) + ", " + COORD_FORMAT.format(offsetLng) + ")";
    }
    return "(" + COORD_FORMAT.format(lat) + ", " + COORD_FORMAT.format(lng) + ")";
  }

  /**
   * 解档器
   *
   * @param archive 解档器
   */
  @Override
  public void decode(final ArchiveReader archive) throws ArchiveException {
    int flag;
    // Reads keys until one is zero or less and skips the values of unknown keys so later reads
    // stay aligned. Nested models are decoded through their own ARCHIVE_CREATOR.
    while ((flag = archive.nextFieldKey()) > 0) {
      if (flag == 2633) {
        isPresent = archive.readBoolean();
      } else if (flag == 5459) {
        locTime = archive.readLong();
      } else if (flag == 31248) {
        mall = archive.readObject(MallInfo.ARCHIVE_CREATOR);
      } else if (flag == 35819) {
        from = archive.readString();
      } else if (flag == 33465) {
        region = archive.readObject(RegionInfo.ARCHIVE_CREATOR);
      } else if (flag == 51150) {
        source = archive.readString();
      } else if (flag == 39378) {
        accuracy = archive.readInt();
      } else if (flag == 3499) {
        city = archive.readObject(City.ARCHIVE_CREATOR);
        // The city a location comes with is the one the device was located in.
        if (city != null) {
          city.located = true;
        }
      } else if (flag == 62310) {
        road = archive.readString();
      } else if (flag == 23408) {
        geoRegionName = archive.readString();
      } else if (flag == 11524) {
        address = archive.readString();
      } else if (flag == 15334) {
        offsetLng = archive.readDouble();
      } else if (flag == 13688) {
        offsetLat = archive.readDouble();
      } else if (flag == 11012) {
        lng = archive.readDouble();
      } else if (flag == 10622) {
        lat = archive.readDouble();
      } else {
        archive.skipValue();
      }
    }
  }

  /**
   * Parcelable 保存状态
   */
  @Override
  public void writeToParcel(final Parcel out, final int flags) {
    // Uses the same tag-then-value layout as the other models, ending with -1. Nested models go
    // through writeParcelable with the caller's flags. Each tag must be read back in CREATOR with
    // the matching type, for example writeLong for locTime against readLong.
    out.writeInt(2633);
    out.writeInt(isPresent ? 1 : 0);

    out.writeInt(5459);
    out.writeLong(locTime);

    out.writeInt(31248);
    out.writeParcelable(mall, flags);

    out.writeInt(35819);
    out.writeString(from);

    out.writeInt(33465);
    out.writeParcelable(region, flags);

    out.writeInt(51150);
    out.writeString(source);

    out.writeInt(39378);
    out.writeInt(accuracy);

    out.writeInt(3499);
    out.writeParcelable(city, flags);

    out.writeInt(62310);
    out.writeString(road);

    out.writeInt(23408);
    out.writeString(geoRegionName);

    out.writeInt(11524);
    out.writeString(address);

    out.writeInt(15334);
    out.writeDouble(offsetLng);

    out.writeInt(13688);
    out.writeDouble(offsetLat);

    out.writeInt(11012);
    out.writeDouble(lng);

    out.writeInt(10622);
    out.writeDouble(lat);

    out.writeInt(-1);
  }

  /**
   * Nested fields get placeholders built with (false, 0) instead of null, so getCity and
   * writeToParcel find an object on a fresh instance.
   */
  public LocationInfo() {
    isPresent = true;

    locTime = 0L;
    mall = new MallInfo(false, 0);
    from = "";
    region = new RegionInfo(false, 0);
    source = "";
    accuracy = 0;
    city = new City(false, 0);
    road = "";
    geoRegionName = "";
    address = "";
    offsetLng = 0.0;
    offsetLat = 0.0;
    lng = 0.0;
    lat = 0.0;
  }

  /**
   * Same defaults, with isPresent taken from the argument; ARCHIVE_CREATOR uses this for types
   * other than 30463.
   */
  public LocationInfo(final boolean dummy) {
    isPresent = dummy;

    locTime = 0L;
    mall = new MallInfo(false, 0);
    from = "";
    region = new RegionInfo(false, 0);
    source = "";
    accuracy = 0;
    city = new City(false, 0);
    road = "";
    geoRegionName = "";
    address = "";
    offsetLng = 0.0;
    offsetLat = 0.0;
    lng = 0.0;
    lat = 0.0;
  }
}
