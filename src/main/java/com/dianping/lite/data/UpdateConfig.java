/*
 * Holds version numbers and names, several texts, a url, downloadFileSha1, two timing ints and
 * four boolean flags, along with the inherited isPresent flag. decode fills these fields from an
 * ArchiveReader member-hash stream, CREATOR and writeToParcel round-trip them through an Android
 * Parcel, and Gson maps JSON keys with the same names. Each field has one integer tag shared by
 * both formats. The readers dispatch on the tag and stop at a terminator, so any field that is not
 * sent keeps the constructor default.
 */
package com.dianping.lite.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveCreator;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class UpdateConfig extends BasicModel {
	public static final Parcelable.Creator<UpdateConfig> CREATOR = new Parcelable.Creator<UpdateConfig>() {

		@Override
		public UpdateConfig[] newArray(int i) {
			return new UpdateConfig[i];
		}

		@Override
		public UpdateConfig createFromParcel(Parcel parcel) {
			// Starts from the no-arg defaults: isPresent true, strings empty, numbers 0 and the
			// other flags false.
			UpdateConfig obj = new UpdateConfig();
			do {
				// There is no default case, so an unlisted tag does nothing, the next int is read
				// as a tag, and only -1 ends the loop.
				switch (parcel.readInt()) {
				case 2633:
					obj.isPresent = (parcel.readInt() == 1);
					break;

				case 49483:
					// Booleans are stored as ints, and only 1 reads as true; decode reads the same
					// fields with readBoolean.
					obj.isShowHomeDialog = (parcel.readInt() == 1);
					break;

				case 43695:
					obj.osLowestVersion = parcel.readString();
					break;

				case 47462:
					obj.huiduInvite = (parcel.readInt() == 1);
					break;

				case 15342:
					obj.versionCode = parcel.readInt();
					break;

				case 63116:
					obj.versionName = parcel.readString();
					break;

				case 42276:
					obj.versionTitle = parcel.readString();
					break;

				case 7570:
					obj.versionSuggestion = parcel.readString();
					break;

				case 15866:
					obj.versionNote = parcel.readString();
					break;

				case 27587:
					obj.versionImg = parcel.readString();
					break;

				case 50542:
					obj.url = parcel.readString();
					break;

				case 59257:
					obj.downloadFileSha1 = parcel.readString();
					break;

				case 21430:
					obj.updatePopButtonName = parcel.readString();
					break;

				case 3844:
					obj.updateDialogShowTime = parcel.readInt();
					break;

				case 29739:
					obj.forceUpdate = (parcel.readInt() == 1);
					break;

				case 3137:
					obj.forceUpdateDesc = parcel.readString();
					break;

				case 48844:
					obj.expiredVersionCode = parcel.readInt();
					break;

				case -1:
					return obj;
				}
			} while (true);
		}
	};

	@SerializedName("isShowHomeDialog")
	public boolean isShowHomeDialog;

	@SerializedName("osLowestVersion")
	public String osLowestVersion;

	@SerializedName("huiduInvite")
	public boolean huiduInvite;

	@SerializedName("versionCode")
	public int versionCode;

	@SerializedName("versionName")
	public String versionName;

	@SerializedName("versionTitle")
	public String versionTitle;

	@SerializedName("versionSuggestion")
	public String versionSuggestion;

	@SerializedName("versionNote")
	public String versionNote;

	@SerializedName("versionImg")
	public String versionImg;

	@SerializedName("url")
	public String url;

	@SerializedName("downloadFileSha1")
	public String downloadFileSha1;

	@SerializedName("updatePopButtonName")
	public String updatePopButtonName;

	@SerializedName("updateDialogShowTime")
	public int updateDialogShowTime;

	@SerializedName("forceUpdate")
	public boolean forceUpdate;

	@SerializedName("forceUpdateDesc")
	public String forceUpdateDesc;

	@SerializedName("expiredVersionCode")
	public int expiredVersionCode;


	public static final ArchiveCreator<UpdateConfig> ARCHIVE_CREATOR = new ArchiveCreator<UpdateConfig>() {
		@Override
		public UpdateConfig[] newArray(int size) {
			return new UpdateConfig[size];
		}

		@Override
		public UpdateConfig create(int type) {
			// Type 2327 gives isPresent true; create(0), for example, returns new
			// UpdateConfig(false).
			if (type == 2327) {
				return new UpdateConfig();
			} else {
				return new UpdateConfig(false);
			}
		}
	};

	/** The name the requests read. */
	public static final ArchiveCreator<UpdateConfig> DECODER = ARCHIVE_CREATOR;

	@Override
	public void decode(ArchiveReader r) throws ArchiveException {
		do {
			int l = r.readMemberHash();
			switch (l) {
			default:
				// 0 or less ends decoding; an unknown positive hash has its value consumed by
				// skipAny so the next hash is read from the right place.
				if (l <= 0) {
					return;
				}
				r.skipAny();
				break;
			case 2633:
				isPresent = r.readBoolean();
				break;

			case 49483:
				isShowHomeDialog = r.readBoolean();
				break;

			case 43695:
				osLowestVersion = r.readString();
				break;

			case 47462:
				huiduInvite = r.readBoolean();
				break;

			case 15342:
				versionCode = r.readInt();
				break;

			case 63116:
				versionName = r.readString();
				break;

			case 42276:
				versionTitle = r.readString();
				break;

			case 7570:
				versionSuggestion = r.readString();
				break;

			case 15866:
				versionNote = r.readString();
				break;

			case 27587:
				versionImg = r.readString();
				break;

			case 50542:
				url = r.readString();
				break;

			case 59257:
				downloadFileSha1 = r.readString();
				break;

			case 21430:
				updatePopButtonName = r.readString();
				break;

			case 3844:
				updateDialogShowTime = r.readInt();
				break;

			case 29739:
				forceUpdate = r.readBoolean();
				break;

			case 3137:
				forceUpdateDesc = r.readString();
				break;

			case 48844:
				expiredVersionCode = r.readInt();
				break;
			}
		} while (true);
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Each field goes out as its tag and then its value, using the tags createFromParcel
		// switches on; adding a field needs a tag here, a case there, a case in decode and a
		// default in both constructors.
		parcel.writeInt(2633);
		parcel.writeInt(isPresent ? 1 : 0);

		parcel.writeInt(49483);
		parcel.writeInt(isShowHomeDialog ? 1 : 0);

		parcel.writeInt(43695);
		parcel.writeString(osLowestVersion);

		parcel.writeInt(47462);
		parcel.writeInt(huiduInvite ? 1 : 0);

		parcel.writeInt(15342);
		parcel.writeInt(versionCode);

		parcel.writeInt(63116);
		parcel.writeString(versionName);

		parcel.writeInt(42276);
		parcel.writeString(versionTitle);

		parcel.writeInt(7570);
		parcel.writeString(versionSuggestion);

		parcel.writeInt(15866);
		parcel.writeString(versionNote);

		parcel.writeInt(27587);
		parcel.writeString(versionImg);

		parcel.writeInt(50542);
		parcel.writeString(url);

		parcel.writeInt(59257);
		parcel.writeString(downloadFileSha1);

		parcel.writeInt(21430);
		parcel.writeString(updatePopButtonName);

		parcel.writeInt(3844);
		parcel.writeInt(updateDialogShowTime);

		parcel.writeInt(29739);
		parcel.writeInt(forceUpdate ? 1 : 0);

		parcel.writeInt(3137);
		parcel.writeString(forceUpdateDesc);

		parcel.writeInt(48844);
		parcel.writeInt(expiredVersionCode);

		// This must stay last, because createFromParcel returns only when it reads this -1.
		parcel.writeInt(-1);
	}

	/**
	 * Strings start empty rather than null, because createFromParcel and decode leave any field
	 * they do not receive at these values.
	 */
	public UpdateConfig() {
		isPresent = true;
		isShowHomeDialog = false;
		osLowestVersion = "";
		huiduInvite = false;
		versionCode = 0;
		versionName = "";
		versionTitle = "";
		versionSuggestion = "";
		versionNote = "";
		versionImg = "";
		url = "";
		downloadFileSha1 = "";
		updatePopButtonName = "";
		updateDialogShowTime = 0;
		forceUpdate = false;
		forceUpdateDesc = "";
		expiredVersionCode = 0;

	}

	/**
	 * create uses this with false for any type other than 2327; every other default equals the
	 * no-arg constructor's.
	 */
	public UpdateConfig(boolean flag) {
		isPresent = flag;
		isShowHomeDialog = false;
		osLowestVersion = "";
		huiduInvite = false;
		versionCode = 0;
		versionName = "";
		versionTitle = "";
		versionSuggestion = "";
		versionNote = "";
		versionImg = "";
		url = "";
		downloadFileSha1 = "";
		updatePopButtonName = "";
		updateDialogShowTime = 0;
		forceUpdate = false;
		forceUpdateDesc = "";
		expiredVersionCode = 0;
	}

}
