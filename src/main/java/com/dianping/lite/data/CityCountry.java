/*
 * Holds one nested City, three strings and the inherited isPresent flag, filled by decode from an
 * ArchiveReader stream or copied through an Android Parcel by writeToParcel and CREATOR. Each
 * field has one integer tag shared by both formats, so both readers dispatch on the tag rather
 * than on position. Each reader stops at its terminator, and any field it never sees keeps the
 * constructor default.
 */
package com.dianping.lite.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveCreator;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.lite.utils.SingleClassLoader;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class CityCountry extends BasicModel {
	public static final Parcelable.Creator<CityCountry> CREATOR = new Parcelable.Creator<CityCountry>() {

		@Override
		public CityCountry[] newArray(int i) {
			return new CityCountry[i];
		}

		@Override
		public CityCountry createFromParcel(Parcel parcel) {
	         int flag;
			CityCountry obj = new CityCountry();
			do {
				switch (flag = parcel.readInt()) {
				default:
					break;
				case 2633:
					obj.isPresent = (parcel.readInt() == 1);
					break;

				case 3499:
					// writeParcelable stores the class name before City's own fields;
					// readParcelable resolves that name through the loader given here and returns
					// null if null was written.
					obj.city = (City)parcel.readParcelable(new SingleClassLoader(City.class));
					break;
				case 56731:
					obj.countryEnName = parcel.readString();
					break;

				case 50293:
					obj.fullCityName = parcel.readString();
					break;
					
				case 29497:
					obj.country = parcel.readString();
					break;

				// The loop's only exit; it matches the -1 that writeToParcel writes last.
				case -1:
					return obj;
				}
			} while (true);
		}
	};
	
	@SerializedName("city")
	public City city;
	
	@SerializedName("fullCityName")
	public String fullCityName;

	@SerializedName("countryEnName")
	public String countryEnName;
	
	@SerializedName("country")
	public String country;

	public static final ArchiveCreator<CityCountry> ARCHIVE_CREATOR = new ArchiveCreator<CityCountry>() {
		@Override
		public CityCountry[] newArray(int size) {
			return new CityCountry[size];
		}

		@Override
		public CityCountry create(int type) {
	        // Type 30498 gives isPresent true; any other type, say 0, gives an instance built with
	        // false.
	        if (type == 30498)
	            return new CityCountry();
	        else
	            return new CityCountry(false);
		}
	};
	
	@Override
	public void decode(ArchiveReader r) throws ArchiveException {
        do {
            int l = r.readMemberHash();
            switch (l) {
            default:
                // A hash of 0 or less ends decoding; an unknown positive hash has its value
                // consumed by skipAny so the stream stays aligned.
                if (l <= 0)
                    return;
                r.skipAny();
                break;
            case 3499:
            	// readObject builds the City through City's own creator, replacing the placeholder
            	// City the constructor made.
            	city = r.readObject(City.ARCHIVE_CREATOR);
                break;
            case 56731: 
            	countryEnName = r.readString();
                break;
            case 50293: 
            	fullCityName = r.readString();
                break;
            case 29497:
            	country = r.readString();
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
        parcel.writeInt(50293);
        parcel.writeString(fullCityName);
        parcel.writeInt(56731);
        parcel.writeString(countryEnName);
        parcel.writeInt(3499);
        // The tag is written even when city is null, so the reader still finds a value after 3499.
        parcel.writeParcelable(city, flags); 
        parcel.writeInt(29497);
        parcel.writeString(country);
        parcel.writeInt(-1);
	}


	public CityCountry() {
		isPresent = true;
		// Strings start empty and city starts as a City built with false and 0, so fields absent
		// from either stream are not null.
		city = new City(false, 0);
		fullCityName = "";
		countryEnName = "";
		country = "";
	}
	
	public CityCountry(boolean flag) {
		isPresent = flag;
		city = new City(false, 0);
        fullCityName = "";
        countryEnName = "";
        country = "";
	}


}
