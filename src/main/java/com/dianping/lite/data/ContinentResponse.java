/*
 * Wraps an array of DestinationIndex entries with the inherited isPresent flag. decode reads it
 * from an ArchiveReader stream, and writeToParcel with CREATOR pass it through an Android Parcel.
 * Both readers loop over integer tags until a terminator, and writeToParcel writes the same tags
 * followed by -1.
 */
package com.dianping.lite.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveCreator;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class ContinentResponse extends BasicModel {
	public static final Parcelable.Creator<ContinentResponse> CREATOR = new Parcelable.Creator<ContinentResponse>() {

		@Override
		public ContinentResponse[] newArray(int i) {
			return new ContinentResponse[i];
		}

		@Override
		public ContinentResponse createFromParcel(Parcel parcel) {
	         int flag;
			ContinentResponse obj = new ContinentResponse();
			do {
				switch (flag = parcel.readInt()) {
				default:
					break;
				case 2633:
					obj.isPresent = (parcel.readInt() == 1);
					break;

				case 40878:
					obj.continents = parcel.createTypedArray(DestinationIndex.CREATOR);
					break;

				// 0xffffffff is the int -1, the terminator that writeToParcel writes last.
				case 0xffffffff:
					return obj;
				}
			} while (true);
		}
	};
	
	@SerializedName("continents")
	public DestinationIndex continents[];

	public static final ArchiveCreator<ContinentResponse> ARCHIVE_CREATOR = new ArchiveCreator<ContinentResponse>() {
		@Override
		public ContinentResponse[] newArray(int size) {
			return new ContinentResponse[size];
		}

		@Override
		public ContinentResponse create(int type) {
	        // Type 30807 gives isPresent true; any other gives false, with an empty array in both
	        // cases.
	        if (type == 30807)
	            return new ContinentResponse();
	        else
	            return new ContinentResponse(false);
		}
	};

	/** The name the requests read. */
	public static final ArchiveCreator<ContinentResponse> DECODER = ARCHIVE_CREATOR;
	
	@Override
	public void decode(ArchiveReader r) throws ArchiveException {
        do {
            int l = r.readMemberHash();
            switch (l) {
            default:
                // 0 or less ends decoding; unknown positive hashes have their values skipped with
                // skipAny.
                if (l <= 0)
                    return;
                r.skipAny();
                break;
            case 2633:
                isPresent = r.readBoolean();
                break;
            case 40878:
            	// As the last case it needs no break: control leaves the switch and the loop reads
            	// the next hash.
            	continents = r.readArray(DestinationIndex.ARCHIVE_CREATOR);
            }
        } while (true);
	}



	@Override
	public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(2633);
        parcel.writeInt(isPresent ? 1 : 0);
        parcel.writeInt(40878);
        // A null continents array is written with length -1 and read back as null by
        // createTypedArray.
        parcel.writeTypedArray(continents, flags);
        parcel.writeInt(-1);
	}


	public ContinentResponse() {
		isPresent = true;
		continents = new DestinationIndex[0];
		
	}
	
	public ContinentResponse(boolean flag) {
        isPresent = flag;
        continents = new DestinationIndex[0];

	}


}
