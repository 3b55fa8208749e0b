/*
 * Holds one splash entry: an id, start and end time strings, a picture URL, a jump URL, and int
 * counters for total count, view count and show time. It decodes from an archive, writes and
 * rebuilds itself through a tagged Parcel stream ended by -1, and reports no special parcel
 * contents. Unlike the other models here, its archive factory builds no placeholder, and it has a
 * single constructor. So every instance built by that constructor starts present.
 */
package com.dianping.lite.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.archive.DecodingFactory;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class SplashInfo extends BasicModel {

  /**
   * 创建器
   */
  public static final DecodingFactory<SplashInfo> ARCHIVE_CREATOR = new DecodingFactory<SplashInfo>() {

    /**
     * 类型不匹配时返回 null
     */
    @Override
    public SplashInfo createInstance(final int type) {
      // Callers must handle a null result, because no placeholder instance is built for types
      // other than 39239.
      if (type == 39239) {
        return new SplashInfo();
      }
      return null;
    }

    @Override
    public SplashInfo[] createArray(final int count) {
      return new SplashInfo[count];
    }
  };

  public static final Parcelable.Creator<SplashInfo> CREATOR = new Parcelable.Creator<SplashInfo>() {

    @Override
    public SplashInfo createFromParcel(final Parcel p) {
      // Starts present, with empty strings and zero counts. Each tag overwrites one field, and the
      // loop ends only at -1.
      SplashInfo obj = new SplashInfo();
      int flag;
      while ((flag = p.readInt()) != -1) {
        switch (flag) {
          case 2633:
            obj.isPresent = (p.readInt() == 1);
            break;
          case 43596:
            obj.allCount = p.readInt();
            break;
          case 47451:
            obj.splashId = p.readString();
            break;
          case 42459:
            obj.viewCount = p.readInt();
            break;
          case 51835:
            obj.endTime = p.readString();
            break;
          case 2906:
            obj.startTime = p.readString();
            break;
          case 29329:
            obj.picUrl = p.readString();
            break;
          case 63293:
            obj.jumperUrl = p.readString();
            break;
          case 12455:
            obj.showTime = p.readInt();
            break;
        }
      }
      return obj;
    }

    @Override
    public SplashInfo[] newArray(final int size) {
      return new SplashInfo[size];
    }
  };

  @SerializedName("splashId")
  public String splashId;

  @SerializedName("startTime")
  public String startTime;

  @SerializedName("allCount")
  public int allCount;

  @SerializedName("viewCount")
  public int viewCount;

  @SerializedName("endTime")
  public String endTime;

  @SerializedName("showTime")
  public int showTime;

  @SerializedName("picUrl")
  public String picUrl;

  @SerializedName("jumperUrl")
  public String jumperUrl;

  /**
   * 解档器
   *
   * @param archive 解档器
   */
  @Override
  public void decode(final ArchiveReader archive) throws ArchiveException {
    int flag;
    // Ends at a key of zero or less, and unmatched keys skip their value. The counters are read
    // with readInt and the text fields with readString, the same types used in the parcel form.
    while ((flag = archive.nextFieldKey()) > 0) {
      if (flag == 2633) {
        isPresent = archive.readBoolean();
      } else if (flag == 43596) {
        allCount = archive.readInt();
      } else if (flag == 47451) {
        splashId = archive.readString();
      } else if (flag == 42459) {
        viewCount = archive.readInt();
      } else if (flag == 51835) {
        endTime = archive.readString();
      } else if (flag == 2906) {
        startTime = archive.readString();
      } else if (flag == 29329) {
        picUrl = archive.readString();
      } else if (flag == 63293) {
        jumperUrl = archive.readString();
      } else if (flag == 12455) {
        showTime = archive.readInt();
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
    // Tag-then-value layout in which the counters go out as ints and come back through readInt. A
    // field's write type here and its read type in CREATOR must change together.
    out.writeInt(2633);
    out.writeInt(isPresent ? 1 : 0);

    out.writeInt(43596);
    out.writeInt(allCount);

    out.writeInt(47451);
    out.writeString(splashId);

    out.writeInt(42459);
    out.writeInt(viewCount);

    out.writeInt(51835);
    out.writeString(endTime);

    out.writeInt(2906);
    out.writeString(startTime);

    out.writeInt(29329);
    out.writeString(picUrl);

    out.writeInt(63293);
    out.writeString(jumperUrl);

    out.writeInt(12455);
    out.writeInt(showTime);

    out.writeInt(-1);
  }

  /**
   * The only constructor, and it always sets isPresent to true. A SplashInfo that is not present
   * can only come from decode or from the parcel reader reading tag 2633.
   */
  public SplashInfo() {
    isPresent = true;

    splashId = "";
    startTime = "";
    allCount = 0;
    viewCount = 0;
    endTime = "";
    showTime = 0;
    picUrl = "";
    jumperUrl = "";
  }

  /**
   * Returns 0 because the parcel holds only ints and strings, with no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }
}
