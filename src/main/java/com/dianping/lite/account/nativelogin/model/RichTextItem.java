/*
 * Model for one styled text segment: its text, boldness, font size, text and background colours,
 * and action, url and label strings. decode fills it from an archive, CREATOR from a Parcel, and
 * writeToParcel writes it back. Each of its nine fields, isPresent included, is tagged by an int
 * key that the readers dispatch on. Fields whose key does not appear keep the constructor defaults
 * of false, zero and empty strings.
 */
package com.dianping.lite.account.nativelogin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.archive.ModelFactory;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class RichTextItem extends BasicModel
{
    /**
     * Factory for archive reads. The matching type key gives a present instance, and any other key
     * gives one with isPresent false.
     */
    public static final ModelFactory<RichTextItem> DECODER = new ModelFactory() {
        public RichTextItem[] newArray(int i) {
            return new RichTextItem[i];
        }

        public RichTextItem create(int i) {
            if (i == 1160) {
                return new RichTextItem();
            } else {
                return new RichTextItem(false);
            }
        }

        @Override
        public Object[] createArray(int i) {
            return newArray(i);
        }

        @Override
        public Object createInstance(int i) {
            return create(i);
        }
    };
    
    @SerializedName("bold")
    public boolean bold;

    @SerializedName("fontSize")
    public int fontSize;

    @SerializedName("action")
    public String action;

    @SerializedName("textColor")
    public String textColor;

    @SerializedName("text")
    public String text;

    @SerializedName("url")
    public String url;

    @SerializedName("bgColor")
    public String bgColor;

    @SerializedName("label")
    public String label;

    @Override
    public void decode(ArchiveReader reader) throws ArchiveException {
        // Tests each known key in turn and falls through to skipAny for anything else, so unknown
        // members are stepped over. Adding a field means adding a branch here, a branch in
        // readFromParcel and a write in writeToParcel, all with the same key.
        while (true) {
            int j = reader.readMemberHash();
            if (j <= 0) {
                return;
            }
            if (j != 2633) {
                if (j != 7349) {
                    if (j != 7874) {
                        if (j != 19790) {
                            if (j != 30235) {
                                if (j != 35464) {
                                    if (j != 44730) {
                                        if (j != 47466) {
                                            if (j != 64252) {
                                                 reader.skipAny();
                                            } else  {
                                                this.bgColor = reader.readString();
                                            } 
                                        } else {
                                            this.text = reader.readString();
                                        }
                                    } else {
                                        this.bold = reader.readBoolean();
                                    }
                                } else {
                                    this.label = reader.readString();
                                }
                            } else {
                                this.textColor = reader.readString();
                            }
                        } else {
                            this.url = reader.readString();
                        }
                    } else {
                        this.action = reader.readString();
                    }
                } else {
                    this.fontSize = reader.readInt();
                }
            } else {
                this.isPresent = reader.readBoolean();
            }
        }
    }

    public static final Parcelable.Creator<RichTextItem> CREATOR = new Parcelable.Creator() {
        public RichTextItem[] createArray(int i) {
            return new RichTextItem[i];
        }

        public RichTextItem readFromParcel(Parcel parcel) {
            // Reads a key, then its value, until the -1 marker. Each key that writeToParcel writes
            // has a branch here, and the value type read must match the type written for that key.
            RichTextItem obj = new RichTextItem();
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return obj;
                }
                if (readInt != 2633) {
                    if (readInt != 7349) {
                        if (readInt != 7874) {
                            if (readInt != 19790) {
                                if (readInt != 30235) {
                                    if (readInt != 35464) {
                                        if (readInt != 44730) {
                                            if (readInt != 47466) {
                                                if (readInt != 64252) {
                                                    
                                                } else  {
                                                    obj.bgColor = parcel.readString();
                                                } 
                                            } else {
                                                obj.text = parcel.readString();
                                            }
                                        } else {
                                            // Only the int 1 reads as true, which matches the 1 or
                                            // 0 that writeToParcel writes for bold.
                                            obj.bold = parcel.readInt() == 1;
                                        }
                                    } else {
                                        obj.label = parcel.readString();
                                    }
                                } else {
                                    obj.textColor = parcel.readString();
                                }
                            } else {
                                obj.url = parcel.readString();
                            }
                        } else {
                            obj.action = parcel.readString();
                        }
                    } else {
                        obj.fontSize = parcel.readInt();
                    }
                } else {
                    obj.isPresent = parcel.readInt() == 1;
                }
            }
        }

        @Override
        public Object[] newArray(int i) {
            return createArray(i);
        }

        @Override
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

    };
    
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes isPresent first, then each field as key and value, ending with -1. The order
        // differs from decode's branches, but both readers look up by key.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent?1:0);      

        parcel.writeInt(44730);
        parcel.writeInt(this.bold?1:0);      

        parcel.writeInt(7349);
        parcel.writeInt(this.fontSize);      

        parcel.writeInt(7874);
        parcel.writeString(this.action);      

        parcel.writeInt(30235);
        parcel.writeString(this.textColor);      

        parcel.writeInt(47466);
        parcel.writeString(this.text);      

        parcel.writeInt(19790);
        parcel.writeString(this.url);      

        parcel.writeInt(64252);
        parcel.writeString(this.bgColor);      

        parcel.writeInt(35464);
        parcel.writeString(this.label);      

        parcel.writeInt(-1);
    }

    /**
     * Both constructors set the eight content fields the same way. Only isPresent differs: true
     * here, and the given value in the other constructor.
     */
    public RichTextItem() {
        this.isPresent = true;
        this.bold=false;
        this.fontSize=0;
        this.action="";
        this.textColor="";
        this.text="";
        this.url="";
        this.bgColor="";
        this.label="";
    }
    
    public RichTextItem(boolean isPresent) {
        this.isPresent = isPresent;
        this.bold=false;
        this.fontSize=0;
        this.action="";
        this.textColor="";
        this.text="";
        this.url="";
        this.bgColor="";
        this.label="";
    }
}
