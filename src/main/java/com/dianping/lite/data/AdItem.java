/*
 * Holds one ad entry's display and tracking strings plus an index, a data source number and a
 * preload flag, and moves it between three forms: a binary archive read by decode, an Android
 * Parcel written by writeToParcel and read back by CREATOR, and a JSON string built by appendJson.
 * Fields declared in the superclass, such as the ids and URLs, go through the same paths as the
 * fields declared here. Each field uses the same integer as its archive key and its parcel tag.
 * Both readers start from the constructor defaults, so a field missing from the input keeps its
 * empty string, zero or false.
 */
package com.dianping.lite.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.archive.DecodingFactory;
import com.google.gson.annotations.SerializedName;

public class AdItem extends AdInfo {

  /**
   * Creator.
   */
  public static final DecodingFactory<AdItem> ARCHIVE_CREATOR2 = new DecodingFactory<AdItem>() {

    // The archive reader gets a fresh instance from this factory before calling decode. Type 18273
    // yields a present item, and any other type yields one with isPresent false; both start with
    // the same empty defaults.
    @Override
    public AdItem createInstance(final int type) {
      if (type == 18273) {
        return new AdItem();
      }
      return new AdItem(false);
    }

    @Override
    public AdItem[] createArray(final int count) {
      return new AdItem[count];
    }
  };

  /**
   * Reads the stream that writeToParcel produces: each loop reads an int tag, then one value of
   * that field's type, until the -1 terminator. The switch dispatches by tag, so the write order
   * can change freely, but every tag written must have a case here, because a tag with no case
   * leaves its value unread.
   */
  public static final Parcelable.Creator<AdItem> CREATOR = new Parcelable.Creator<AdItem>() {

    @Override
    public AdItem createFromParcel(final Parcel p) {
      // Starts from the no-arg constructor, so isPresent is true and the strings are empty until a
      // tag overwrites them.
      AdItem obj = new AdItem();
      int flag;
      while ((flag = p.readInt()) != -1) {
        switch (flag) {
          case 2633:
            // Booleans travel as ints; only 1 reads as true, and any other value reads as false.
            obj.isPresent = (p.readInt() == 1);
            break;
          case 3233:
            obj.adId = p.readString();
            break;
          case 4415:
            obj.canvasId = p.readString();
            break;
          case 5668:
            obj.background = p.readString();
            break;
          case 10410:
            obj.cpmFeedback = p.readString();
            break;
          case 14057:
            obj.title = p.readString();
            break;
          case 18270:
            obj.subTitle = p.readString();
            break;
          case 18299:
            obj.tag = p.readString();
            break;
          case 18343:
            obj.gaLabel = p.readString();
            break;
          case 21972:
            obj.preload = (p.readInt() == 1);
            break;
          case 31017:
            obj.activitySource = p.readString();
            break;
          case 38246:
            obj.adViewUrl = p.readString();
            break;
          case 40637:
            obj.bizId = p.readString();
            break;
          case 40808:
            obj.adClickUrl = p.readString();
            break;
          case 41031:
            obj.activityId = p.readString();
            break;
          case 44311:
            obj.adDataIndex = p.readInt();
            break;
          case 45243:
            obj.icon = p.readString();
            break;
          case 45703:
            obj.schema = p.readString();
            break;
          case 49393:
            obj.buId = p.readString();
            break;
          case 64047:
            obj.dataSource = p.readInt();
            break;
        }
      }
      return obj;
    }

    @Override
    public AdItem[] newArray(final int size) {
      return new AdItem[size];
    }

  };

  @SerializedName("adDataIndex")
  public int adDataIndex;

  @SerializedName("dataSource")
  public int dataSource;

  @SerializedName("preload")
  public boolean preload;

  @SerializedName("canvasId")
  public String canvasId;

  @SerializedName("tag")
  public String tag;

  @SerializedName("icon")
  public String icon;

  @SerializedName("schema")
  public String schema;

  @SerializedName("subTitle")
  public String subTitle;

  @SerializedName("title")
  public String title;

  @SerializedName("background")
  public String background;

  /**
   * Reads the fields from the archive.
   *
   * @param archive source archive
   */
  @Override
  public void decode(final ArchiveReader archive) throws ArchiveException {
    // Ends at the first key that is zero or negative. Every positive key either fills one field or
    // is skipped, so the reader always sits on the next key.
    while (true) {
      int key = archive.nextFieldKey();
      if (key > 0) {
        if (key == 2633) {
          isPresent = archive.readBoolean();
        } else if (key == 41031) {
          activityId = archive.readString();
        } else if (key == 31017) {
          activitySource = archive.readString();
        } else if (key == 49393) {
          buId = archive.readString();
        } else if (key == 3233) {
          adId = archive.readString();
        } else if (key == 40637) {
          bizId = archive.readString();
        } else if (key == 18343) {
          gaLabel = archive.readString();
        } else if (key == 10410) {
          cpmFeedback = archive.readString();
        } else if (key == 40808) {
          adClickUrl = archive.readString();
        } else if (key == 38246) {
          adViewUrl = archive.readString();
        } else if (key == 44311) {
          adDataIndex = archive.readInt();
        } else if (key == 64047) {
          dataSource = archive.readInt();
        } else if (key == 21972) {
          preload = archive.readBoolean();
        } else if (key == 4415) {
          canvasId = archive.readString();
        } else if (key == 18299) {
          tag = archive.readString();
        } else if (key == 45243) {
          icon = archive.readString();
        } else if (key == 45703) {
          schema = archive.readString();
        } else if (key == 18270) {
          subTitle = archive.readString();
        } else if (key == 14057) {
          title = archive.readString();
        } else if (key == 5668) {
          background = archive.readString();
        } else {
          // Unknown keys are skipped rather than treated as errors, so archives carrying extra
          // fields still decode.
          archive.skipValue();
        }
      } else {
        break;
      }
    }
  }

  /**
   * Parcel Persist
   *
   * @param out   dest parcel
   * @param flags write flags
   */
  @Override
  public void writeToParcel(final Parcel out, final int flags) {
    // Writes each field as an int tag followed by its value, with booleans as 1 or 0. A new field
    // needs its tag here, a matching case in CREATOR and the same key in decode.
    out.writeInt(2633);
    out.writeInt(isPresent ? 1 : 0);

    out.writeInt(41031);
    out.writeString(activityId);

    out.writeInt(31017);
    out.writeString(activitySource);

    out.writeInt(49393);
    out.writeString(buId);

    out.writeInt(3233);
    out.writeString(adId);

    out.writeInt(40637);
    out.writeString(bizId);

    out.writeInt(18343);
    out.writeString(gaLabel);

    out.writeInt(10410);
    out.writeString(cpmFeedback);

    out.writeInt(40808);
    out.writeString(adClickUrl);

    out.writeInt(38246);
    out.writeString(adViewUrl);

    out.writeInt(44311);
    out.writeInt(adDataIndex);

    out.writeInt(64047);
    out.writeInt(dataSource);

    out.writeInt(21972);
    out.writeInt(preload ? 1 : 0);

    out.writeInt(4415);
    out.writeString(canvasId);

    out.writeInt(18299);
    out.writeString(tag);

    out.writeInt(45243);
    out.writeString(icon);

    out.writeInt(45703);
    out.writeString(schema);

    out.writeInt(18270);
    out.writeString(subTitle);

    out.writeInt(14057);
    out.writeString(title);

    out.writeInt(5668);
    out.writeString(background);

    // The while condition in CREATOR stops at this terminator; without it, the reader would keep
    // consuming ints past this object.
    out.writeInt(-1);
  }

  /**
   * Json string presentation.
   */
  @Override
  public void appendJson(final StringBuilder sb) {
    // isPresent is not written to JSON, although the parcel and archive forms both carry it.
    sb.append("{");
    com.dianping.util.JsonUtils.appendField(sb, "activityId", activityId, 0, false);
    com.dianping.util.JsonUtils.appendField(sb, "activitySource", activitySource, 0, false);
    com.dianping.util.JsonUtils.appendField(sb, "buId", buId, 0, false);
    com.dianping.util.JsonUtils.appendField(sb, "adId", adId, 0, false);
    com.dianping.util.JsonUtils.appendField(sb, "bizId", bizId, 0, false);
    com.dianping.util.JsonUtils.appendField(sb, "gaLabel", gaLabel, 0, false);
    com.dianping.util.JsonUtils.appendField(sb, "cpmFeedback", cpmFeedback, 0, false);
    com.dianping.util.JsonUtils.appendField(sb, "adClickUrl", adClickUrl, 0, false);
    com.dianping.util.JsonUtils.appendField(sb, "adViewUrl", adViewUrl, 0, false);
    com.dianping.util.JsonUtils.appendField(sb, "adDataIndex", adDataIndex, 3, false);
    com.dianping.util.JsonUtils.appendField(sb, "dataSource", dataSource, 3, false);
    com.dianping.util.JsonUtils.appendField(sb, "preload", preload, 3, false);
    com.dianping.util.JsonUtils.appendField(sb, "canvasId", canvasId, 0, false);
    com.dianping.util.JsonUtils.appendField(sb, "tag", tag, 0, false);
    com.dianping.util.JsonUtils.appendField(sb, "icon", icon, 0, false);
    com.dianping.util.JsonUtils.appendField(sb, "schema", schema, 0, false);
    com.dianping.util.JsonUtils.appendField(sb, "subTitle", subTitle, 0, false);
    com.dianping.util.JsonUtils.appendField(sb, "title", title, 0, false);
    com.dianping.util.JsonUtils.appendField(sb, "background", background, 0, true);
    sb.append("}");
  }

  @Override
  public String toJson() {
    // Builds a fresh buffer on each call; appendJson can instead write into a caller's builder
    // when this item sits inside larger JSON.
    StringBuilder sb = new StringBuilder();
    appendJson(sb);
    return sb.toString();
  }

  /**
   * Default used by parcel reads and by type 18273 archives: present, with every string empty
   * rather than null and the numbers zero.
   */
  public AdItem() {
    isPresent = true;

    activityId = "";
    activitySource = "";
    buId = "";
    adId = "";
    bizId = "";
    gaLabel = "";
    cpmFeedback = "";
    adClickUrl = "";
    adViewUrl = "";
    adDataIndex = 0;
    dataSource = 0;
    preload = false;
    canvasId = "";
    tag = "";
    icon = "";
    schema = "";
    subTitle = "";
    title = "";
    background = "";
  }

  /**
   * Same defaults, but isPresent comes from the argument; ARCHIVE_CREATOR2 passes false for
   * unmatched types.
   */
  public AdItem(final boolean dummy) {
    isPresent = dummy;

    activityId = "";
    activitySource = "";
    buId = "";
    adId = "";
    bizId = "";
    gaLabel = "";
    cpmFeedback = "";
    adClickUrl = "";
    adViewUrl = "";
    adDataIndex = 0;
    dataSource = 0;
    preload = false;
    canvasId = "";
    tag = "";
    icon = "";
    schema = "";
    subTitle = "";
    title = "";
    background = "";
  }
}
