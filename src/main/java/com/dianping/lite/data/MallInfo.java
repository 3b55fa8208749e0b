/*
 * Holds a mall's id, name, type, floor and weight as strings, and LocationInfo nests one as its
 * mall field. It decodes from an archive and round-trips through a tagged Parcel stream ended by
 * -1. Its three constructors set the same empty strings and differ only in how isPresent is set.
 */
package com.dianping.lite.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.archive.DecodingFactory;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class MallInfo extends BasicModel {

  @SerializedName("mallFloor")
  public String mallFloor;

  @SerializedName("mallType")
  public String mallType;

  @SerializedName("mallWeight")
  public String mallWeight;

  @SerializedName("mallName")
  public String mallName;

  @SerializedName("mallId")
  public String mallId;

  /**
   * 创建器
   */
  public static final DecodingFactory<MallInfo> ARCHIVE_CREATOR = new DecodingFactory<MallInfo>() {

    // Type 36295 yields a present instance, and other types yield one with isPresent false.
    @Override
    public MallInfo createInstance(final int type) {
      if (type == 36295) {
        return new MallInfo();
      }
      return new MallInfo(false);
    }

    @Override
    public MallInfo[] createArray(final int count) {
      return new MallInfo[count];
    }
  };

  /**
   * Reads tag/value pairs until -1, starting from present defaults. The tags are the same numbers
   * that writeToParcel writes and decode uses as keys.
   */
  public static final Parcelable.Creator<MallInfo> CREATOR = new Parcelable.Creator<MallInfo>() {

    @Override
    public MallInfo createFromParcel(final Parcel p) {
      MallInfo obj = new MallInfo();
      int flag;
      while ((flag = p.readInt()) != -1) {
        switch (flag) {
          case 2633:
            obj.isPresent = (p.readInt() == 1);
            break;
          case 63576:
            obj.mallFloor = p.readString();
            break;
          case 19410:
            obj.mallType = p.readString();
            break;
          case 22423:
            obj.mallWeight = p.readString();
            break;
          case 9862:
            obj.mallName = p.readString();
            break;
          case 20097:
            obj.mallId = p.readString();
            break;
        }
      }
      return obj;
    }

    @Override
    public MallInfo[] newArray(final int size) {
      return new MallInfo[size];
    }
  };

  /**
   * 解档器
   *
   * @param archive 解档器
   */
  @Override
  public void decode(final ArchiveReader archive) throws ArchiveException {
    // Stops at a key of zero or less. Unknown keys are skipped, so their values do not shift later
    // reads.
    while (true) {
      int flag = archive.nextFieldKey();
      if (flag > 0) {
        if (flag == 2633) {
          isPresent = archive.readBoolean();
        } else if (flag == 63576) {
          mallFloor = archive.readString();
        } else if (flag == 19410) {
          mallType = archive.readString();
        } else if (flag == 22423) {
          mallWeight = archive.readString();
        } else if (flag == 9862) {
          mallName = archive.readString();
        } else if (flag == 20097) {
          mallId = archive.readString();
        } else {
          archive.skipValue();
        }
      } else {
        break;
      }
    }
  }

  /**
   * Parcelable 保存状态
   */
  @Override
  public void writeToParcel(final Parcel out, final int flags) {
    // Each string follows its int tag, and the trailing -1 ends the loop in CREATOR.
    out.writeInt(2633);
    out.writeInt(isPresent ? 1 : 0);

    out.writeInt(63576);
    out.writeString(mallFloor);

    out.writeInt(19410);
    out.writeString(mallType);

    out.writeInt(22423);
    out.writeString(mallWeight);

    out.writeInt(9862);
    out.writeString(mallName);

    out.writeInt(20097);
    out.writeString(mallId);

    out.writeInt(-1);
  }

  /**
   * Present instance with all strings empty; used by parcel reads and by type 36295 archives.
   */
  public MallInfo() {
    isPresent = true;

    mallFloor = "";
    mallType = "";
    mallWeight = "";
    mallName = "";
    mallId = "";
  }

  /**
   * isPresent comes from the argument; ARCHIVE_CREATOR uses this for other types.
   */
  public MallInfo(final boolean dummy) {
    isPresent = dummy;
    mallFloor = "";
    mallType = "";
    mallWeight = "";
    mallName = "";
    mallId = "";
  }

  /**
   * The int argument is ignored; LocationInfo calls this form with (false, 0) to build its
   * placeholder mall.
   */
  public MallInfo(final boolean dummy, final int unused) {
    isPresent = dummy;
    mallFloor = "";
    mallType = "";
    mallWeight = "";
    mallName = "";
    mallId = "";
  }
}
