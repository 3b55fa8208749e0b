/*
 * Models the user record that login answers carry and that AccountService stores, and moves it
 * between forms: decode reads an archive field by field, toDPObject and toUserProfile build the
 * DPObject that AccountService keeps (the first with tokens, the second without), and the
 * Parcelable pair carries that same DPObject through a parcel and decodes it back. Field names
 * come from NAMES, so decode, the builders and AccountService's "Token" and "NewToken" lookups
 * must agree on them. DECODER and CREATOR turn an unknown type or a decoding failure into an
 * instance marked not present.
 */
package com.dianping.lite.account.nativelogin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveCreator;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFormat;
import com.dianping.archive.ArchiveReader;
import com.dianping.archive.DPObject;
import com.dianping.model.BasicModel;
import com.dianping.util.JsonUtils;

/**
 * The logged-in user as user.bin answers: identifiers, name, the tokens, and the phone number of
 * the account to merge with (fusionName). valid is false when the token no longer names a user.
 */
public class UserInfoConfig extends BasicModel {
    /**
     * Archive type tag for this class; DECODER compares incoming types against it.
     */
    public static final int TYPE = ArchiveFormat.hash16("UserInfoConfig");

    public static final ArchiveCreator<UserInfoConfig> DECODER = new ArchiveCreator<UserInfoConfig>() {
        @Override
        public UserInfoConfig createInstance(int type) {
            // A matching type gives a present instance that decode then fills; any other type
            // gives one with isPresent false, so callers get an empty record instead of null.
            return type == TYPE ? new UserInfoConfig() : new UserInfoConfig(false);
        }

        @Override
        public UserInfoConfig[] createArray(int size) {
            return new UserInfoConfig[size];
        }
    };

    /**
     * Archive field names by index, 0 for Valid through 6 for NewToken; decode and both builders
     * use the same indexes.
     */
    private static final String[] NAMES = {"Valid", "UserID", "UserIdentifier", "NickName", "FusionName", "Token", "NewToken"};

    public boolean valid;
    public String userId;
    public String userIdentifier;
    public String nickName;
    public String fusionName;
    public String token;
    public String newToken;

    public UserInfoConfig() {
        this(true);
    }

    public UserInfoConfig(boolean isPresent) {
        this.isPresent = isPresent;
    }

    @Override
    public void decode(ArchiveReader reader) throws ArchiveException {
        // Reads member hashes until one is not positive, which ends the loop; fields may come in
        // any order, a repeated field keeps its last value, and unknown hashes are skipped whole
        // so extra fields do not break decoding.
        for (int hash = reader.readMemberHash(); hash > 0; hash = reader.readMemberHash()) {
            // isPresent is written by toUserProfile, so it survives a round trip with the other
            // fields.
            if (hash == ArchiveFormat.hash16("isPresent")) {
                isPresent = reader.readBoolean();
            } else if (hash == ArchiveFormat.hash16(NAMES[0])) {
                valid = reader.readBoolean();
            } else if (hash == ArchiveFormat.hash16(NAMES[1])) {
                userId = reader.readString();
            } else if (hash == ArchiveFormat.hash16(NAMES[2])) {
                userIdentifier = reader.readString();
            } else if (hash == ArchiveFormat.hash16(NAMES[3])) {
                nickName = reader.readString();
            } else if (hash == ArchiveFormat.hash16(NAMES[4])) {
                fusionName = reader.readString();
            } else if (hash == ArchiveFormat.hash16(NAMES[5])) {
                token = reader.readString();
            } else if (hash == ArchiveFormat.hash16(NAMES[6])) {
                newToken = reader.readString();
            } else {
                reader.skipAny();
            }
        }
    }

    /**
     * The user as the account service keeps it.
     */
    public DPObject toDPObject() {
        // Builds on toUserProfile and adds the two tokens under the names
        // AccountService.updateProfile reads.
        return toUserProfile().edit().put(NAMES[5], token).put(NAMES[6], newToken).build();
    }

    /**
     * The profile part alone, without the tokens, for updating a logged-in user.
     */
    public DPObject toUserProfile() {
        // Valid and isPresent travel with the identifiers and names; the tokens are left out so
        // AccountService.updateUserProfile can replace the profile while the tokens kept in
        // preferences stay.
        return new DPObject("UserInfoConfig").edit().put("isPresent", isPresent).put(NAMES[0], valid)
                .put(NAMES[1], userId).put(NAMES[2], userIdentifier).put(NAMES[3], nickName)
                .put(NAMES[4], fusionName).build();
    }

    @Override
    public void appendJson(StringBuilder sb) {
        // The JSON form lists only the two identifiers and the two names; valid and both tokens
        // are never written.
        sb.append('{');
        JsonUtils.appendField(sb, "userId", userId, 0, false);
        JsonUtils.appendField(sb, "userIdentifier", userIdentifier, 0, false);
        JsonUtils.appendField(sb, "nickName", nickName, 0, false);
        JsonUtils.appendField(sb, "fusionName", fusionName, 0, true);
        sb.append('}');
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Parcels the full DPObject, tokens included, which CREATOR decodes back.
        out.writeParcelable(toDPObject(), flags);
    }

    public static final Parcelable.Creator<UserInfoConfig> CREATOR = new Parcelable.Creator<UserInfoConfig>() {
        @Override
        public UserInfoConfig createFromParcel(Parcel in) {
            DPObject object = in.readParcelable(DPObject.class.getClassLoader());
            try {
                // A decoding failure gives a not-present instance instead of an exception out of
                // the parcel read.
                return object.decode(DECODER);
            } catch (ArchiveException e) {
                return new UserInfoConfig(false);
            }
        }

        @Override
        public UserInfoConfig[] newArray(int size) {
            return new UserInfoConfig[size];
        }
    };
}
