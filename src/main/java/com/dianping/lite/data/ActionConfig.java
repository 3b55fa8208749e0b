/*
 * Holds three City arrays and the inherited isPresent flag, and moves them through two formats.
 * decode fills the fields from an ArchiveReader stream of member hashes, and writeToParcel with
 * CREATOR round-trip the same fields through an Android Parcel. Both paths key each field by the
 * same integer tag and stop at a terminator: a hash of 0 or less in the archive, or -1 in the
 * parcel. Fields that are never received keep the constructor's empty arrays.
 */
package com.dianping.lite.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveCreator;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class ActionConfig extends BasicModel {
	public static final Parcelable.Creator<ActionConfig> CREATOR = new Parcelable.Creator<ActionConfig>() {

		@Override
		public ActionConfig[] newArray(int i) {
			return new ActionConfig[i];
		}

		@Override
		public ActionConfig createFromParcel(Parcel parcel) {
	         int flag;
			// Starting from the no-arg constructor means a tag missing from the parcel leaves
			// isPresent true and that array empty.
			ActionConfig obj = new ActionConfig();
			do {
				// Cases dispatch on the tag, so the order writeToParcel uses need not match them;
				// a tag not listed is passed over and the next int is read as a tag.
				switch (flag = parcel.readInt()) {
				default:
					break;
				case 2633:
					obj.isPresent = (parcel.readInt() == 1);
					break;

				case 31564:
					obj.relatedCities = parcel.createTypedArray(City.CREATOR);
					break;

				case 15529:
					obj.hotOverSeaCities = parcel.createTypedArray(City.CREATOR);
					break;

				case 8590:
					obj.hotLocalCities = parcel.createTypedArray(City.CREATOR);
					break;
				// The loop has no other exit, so writeToParcel must end with this -1.
				case -1:
					return obj;
				}
			} while (true);
		}
	};
	
	@SerializedName("hotOverSeaCities")
	public City[] hotOverSeaCities;
	
	@SerializedName("relatedCities")
	public City[] relatedCities;

	@SerializedName("hotLocalCities")
	public City[] hotLocalCities;

	public static final ArchiveCreator<ActionConfig> ARCHIVE_CREATOR = new ArchiveCreator<ActionConfig>() {
		@Override
		public ActionConfig[] newArray(int size) {
			return new ActionConfig[size];
		}

		@Override
		public ActionConfig create(int type) {
	        // Only type 31564 yields isPresent true; create(0), for example, returns new
	        // ActionConfig(false) with the same empty arrays.
	        if (type == 31564)
	            return new ActionConfig();
	        else
	            return new ActionConfig(false);
		}
	};

	/** The name the requests read. */
	public static final ArchiveCreator<ActionConfig> DECODER = ARCHIVE_CREATOR;
	
	@Override
	public void decode(ArchiveReader r) throws ArchiveException {
        do {
            int l = r.readMemberHash();
            switch (l) {
            default:
                // A positive hash with no case has its value skipped with skipAny, so the next
                // readMemberHash starts on a member.
                if (l <= 0)
                    return;
                r.skipAny();
                break;
            case 31564:
            	relatedCities = r.readArray(City.ARCHIVE_CREATOR);
                break;
            case 15529: 
            	hotOverSeaCities = r.readArray(City.ARCHIVE_CREATOR);
                break;
            case 8590: 
            	hotLocalCities = r.readArray(City.ARCHIVE_CREATOR);
                break;
            case 2633: 
                isPresent = r.readBoolean();
                break;
            }
        } while (true);
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(2633);
        parcel.writeInt(isPresent ? 1 : 0);
        
        parcel.writeInt(15529);
        // writeTypedArray writes a length before the elements; a null array goes out as length -1
        // and createTypedArray returns null for it, not an empty array.
        parcel.writeTypedArray(hotOverSeaCities, flags);

        parcel.writeInt(8590);
        parcel.writeTypedArray(hotLocalCities, flags);

        parcel.writeInt(31564);
        parcel.writeTypedArray(relatedCities, flags);
        
        parcel.writeInt(-1);
	}


	public ActionConfig() {
		isPresent = true;
		hotOverSeaCities = new City[0];
		hotLocalCities = new City[0];
		relatedCities = new City[0];
		
	}
	
	/**
	 * create uses this with false for every type but 31564.
	 */
	public ActionConfig(boolean flag) {
        isPresent = flag;
        hotOverSeaCities = new City[0];
        hotLocalCities = new City[0];
		relatedCities = new City[0];
	}


}
