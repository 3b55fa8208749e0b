/*
 * Carries one region's ids, names, coordinates, counts and two flags with the inherited isPresent
 * flag. It moves them between an ArchiveReader stream, an Android Parcel and Gson JSON. decode and
 * createFromParcel each loop over integer tags and assign whichever field a tag names, so fields
 * may arrive in any order and missing ones keep the constructor defaults. writeToParcel writes
 * each field as a tag then its value and closes with -1. All three constructors set identical
 * defaults; the no-arg one sets isPresent true and the others take it from flag.
 */
package com.dianping.lite.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveCreator;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class RegionInfo	extends BasicModel {
		
	public static final Parcelable.Creator<RegionInfo> CREATOR = new Parcelable.Creator<RegionInfo>() {
		@Override
		public RegionInfo[] newArray(int i) {
			return new RegionInfo[i];
		}

		@Override
		public RegionInfo createFromParcel(Parcel parcel) {
			// Built with the no-arg constructor, so a tag absent from the parcel leaves its field
			// at 0, false or an empty string and isPresent at true.
			RegionInfo obj = new RegionInfo();
			do {
	            int flag = parcel.readInt();
	            switch (flag) {
 
	            // A tag with no case is passed over, and the next int read is treated as the
	            // following tag.
	            default:
	                break;

	            // presence flag
	            case 2633: 
	                obj.isPresent = (parcel.readInt() == 1);
	                break;

	            case 10622: 
	                obj.lat = parcel.readDouble();
	                break;

	            case 11012: 
	                obj.lng = parcel.readDouble();
	                break;

	            case 11627:	
	               // Booleans travel as ints; only 1 reads as true.
	               obj.isShopMall = (parcel.readInt() == 1);
	                break;

	            case 10599:
	                obj.regionSearchKey = parcel.readString();
	                break;

	            case 25355: 
	                obj.count = parcel.readInt();
	                break;

	            case 27715: 
	                obj.regionType = parcel.readInt();
	                break;

	            case 29489: 
	                obj.subTitleName = parcel.readString();
	                break;

	            case 47744: 
	                obj.parentId = parcel.readInt();
	                break;

	            case 2331: 
	                obj.id = parcel.readInt();
	                break;

	            case 4315: 
	                obj.parentEnName = parcel.readString();
	                break;

	            case 4357: 
	                obj.enName = parcel.readString();
	                break;

	            case 23902: 
	                obj.firstChar = parcel.readInt();
	                break;

	            case 61071: 
	                obj.name = parcel.readString();
	                break;

	            case -1: 
	                return obj;
	            }
	        } while (true);
		}
		
	};
	
	/**
	 * Gson maps the JSON key iD, not id, onto this field; parentID below works the same way.
	 */
	@SerializedName("iD")
	public int id;
	
	@SerializedName("parentEnName")
	public String	parentEnName;
	
	@SerializedName("enName")
	public String	enName;
	
	@SerializedName("firstChar")
	public int firstChar;

	@SerializedName("lng")
	public double lng; 
	   
	@SerializedName("lat")
	public double lat;
	
    @SerializedName("parentID")
    public int parentId;
    
    @SerializedName("name")
    public String name;
    
    @SerializedName("regionType")
    public int regionType;

    @SerializedName("count")
    public int count;
    
    @SerializedName("regionSearchKey")
    public String regionSearchKey;

    @SerializedName("subTitleName")
    public String subTitleName;
    
    @SerializedName("isShopMall")
    public boolean isShopMall;
	
    public static final ArchiveCreator<RegionInfo> ARCHIVE_CREATOR = new ArchiveCreator<RegionInfo>() {

        @Override
        public RegionInfo create(int type) {
            // Only type 33465 yields isPresent true; create(0), for instance, returns new
            // RegionInfo(false).
            if (type == 33465)
                return new RegionInfo();
            else
                return new RegionInfo(false);
        }

        @Override
        public RegionInfo[] newArray(int size) {
            return new RegionInfo[size];
        }
    };

    @Override
    public void decode(ArchiveReader r)
            throws ArchiveException {
    	do {
            int l = r.readMemberHash();
            switch (l) {
            default:
                // A hash of 0 or less ends decoding; a positive hash with no case has its value
                // skipped so the next hash is read from the right place.
                if (l <= 0)
                    return;
                r.skipAny();
                break;
            case 2331: 
                id = r.readInt();
                break;

            case 4315: 
            	parentEnName = r.readString();
                break;
            case 4357: 
            	enName = r.readString();
                break;
            case 2633: 
                isPresent = r.readBoolean();
                break;
            case 23902: 
            	firstChar = r.readInt();
                break;
            case 10622: 
            	lat = r.readDouble();
                break;
            case 11012: 
            	lng = r.readDouble();
                break;
            case 47744: 
            	parentId = r.readInt();
                break;
            case 61071: 
            	name = r.readString();
                break;

            case 25355: 
                count = r.readInt();
                break;

            case 27715:
                regionType = r.readInt();
                break;

            case 10599:
                regionSearchKey = r.readString();
                break;

            case 29489 :
                subTitleName = r.readString();
                break;

            case 11627 : 
            	// The archive carries this field as a boolean, while the parcel carries it as an
            	// int 1 or 0.
            	isShopMall = r.readBoolean();
                break;
            }
        } while (true);
    	}


	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// isPresent comes first and -1 last; between them the order is free because the reader
		// dispatches on tags, but each tag must be followed by a value of the type its reader case
		// reads.
		parcel.writeInt(2633);
		parcel.writeInt(isPresent ? 1 : 0);
		
		parcel.writeInt(11627); //isShopMall
		parcel.writeInt(isShopMall ? 1 : 0);
		
		parcel.writeInt(29489); //subTitleName
		parcel.writeString(subTitleName);

		parcel.writeInt(10599); //regionSearchKey
		parcel.writeString(this.regionSearchKey);
		
		parcel.writeInt(27715);
		parcel.writeInt(this.regionType);

		parcel.writeInt(25355);
		parcel.writeInt(this.count);
		
		parcel.writeInt(4315); //parentEnName
		parcel.writeString(parentEnName);	

		parcel.writeInt(4357); //enName
		parcel.writeString(enName);
		
		parcel.writeInt(23902); //firstChar
		parcel.writeInt(firstChar);
		
		parcel.writeInt(11012); //lng
		// The coordinates use writeDouble to match readDouble in createFromParcel; writing any
		// other width would shift every tag after them.
		parcel.writeDouble(lng);
		
		parcel.writeInt(10622); //lat
		parcel.writeDouble(lat);
		
		parcel.writeInt(47744); //parentId
		parcel.writeInt(parentId);
		
		parcel.writeInt(61071); //name
		parcel.writeString(name); 
		
		parcel.writeInt(2331);
		parcel.writeInt(id);

		// The terminator that returns from createFromParcel.
		parcel.writeInt(-1);
	}

	
	/**
	 * createFromParcel and create for type 33465 rely on these defaults: empty strings rather than
	 * null, numbers 0 and isShopMall false.
	 */
	public RegionInfo() { 
        isShopMall = false;
	    subTitleName = "";
	    regionSearchKey = "";
	    regionType = 0;
	    count = 0;
		id = 0;
		parentEnName = "";
		enName = "";
		firstChar = 0;
		lng = 0;
		lat = 0;
		parentId = 0;
		name = "";
		id = 0;
		isPresent = true;
		
	}
	
	public RegionInfo(boolean flag) {
		isShopMall = false;
	    subTitleName = "";
	    regionSearchKey = "";
	    regionType = 0;
	    count = 0;
		id = 0;
		parentEnName = "";
		enName = "";
		firstChar = 0;
		lng = 0;
		lat = 0;
		parentId = 0;
		name = "";
		id = 0;
		isPresent = flag;

	}

	/**
	 * Sets the same defaults as the one-argument constructor, with isPresent taken from flag.
	 */
	public RegionInfo(boolean flag, int i) { 
		isShopMall = false;
	    subTitleName = "";
	    regionSearchKey = "";
	    regionType = 0;
	    count = 0;
		id = 0;
		parentEnName = "";
		enName = "";
		firstChar = 0;
		lng = 0;
		lat = 0;
		parentId = 0;
		name = "";
		id = 0;
		isPresent = flag;

	}
	
}
