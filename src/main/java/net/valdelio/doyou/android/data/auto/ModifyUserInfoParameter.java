/*
 * Serializes a profile update as a session parameter: text fields, a gender code, avatar image
 * bytes and a file type code, each under a one-letter key after the superclass members. Null
 * fields are left out on encode and left untouched on decode, and the avatar bytes travel as a
 * Base64 string. The nested code classes and enums name the integer values used for gender and
 * fileType, and each enum's parseCode turns a code back into its constant.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.common.utility.Base64;

import org.json.JSONObject;
import org.json.JSONStringer;

public class ModifyUserInfoParameter
        extends SessionParameter {
    private static final long serialVersionUID = 1L;
    /**
     * Positions match the field order below: n nickname, g gender, b birthday, a area, p
     * profession, t signature, v deviceModel, r avatarData, f fileType. Encode and decode both
     * index into this array.
     */
    private static final String[] memberAbbrNames = {
            "n",
            "g",
            "b",
            "a",
            "p",
            "t",
            "v",
            "r",
            "f",
    };
    public String nickname;
    public Integer gender;
    public String birthday;
    public String area;
    public String profession;
    public String signature;
    public String deviceModel;
    /**
     * Sent as Base64 text; an empty array is treated like null and not sent.
     */
    public byte[] avatarData;
    public Integer fileType;

    public ModifyUserInfoParameter() {
            }

    @Override
    public String getAbbrName() {
        return "mu";
    }

    @Override
    protected void encodeMembers(JSONStringer out)
            throws Exception {
        super.encodeMembers(out);

        if (this.nickname != null) {
            out.key(memberAbbrNames[0]);
            trySetValue(out, this.nickname);
        }
        
        if (this.gender != null) {
            out.key(memberAbbrNames[1]);
            trySetValue(out, this.gender);
        }
        
        if (this.birthday != null) {
            out.key(memberAbbrNames[2]);
            trySetValue(out, this.birthday);
        }
        
        if (this.area != null) {
            out.key(memberAbbrNames[3]);
            trySetValue(out, this.area);
        }
        
        if (this.profession != null) {
            out.key(memberAbbrNames[4]);
            trySetValue(out, this.profession);
        }
        
        if (this.signature != null) {
            out.key(memberAbbrNames[5]);
            trySetValue(out, this.signature);
        }
        
        if (this.deviceModel != null) {
            out.key(memberAbbrNames[6]);
            trySetValue(out, this.deviceModel);
        }
        
        // An empty array is skipped as well as null, so a zero-length avatar is never written and
        // a decoded copy holds null in its place.
        if (this.avatarData != null
                && this.avatarData.length > 0) {
            out.key(memberAbbrNames[7]);
            // Written with out.value directly because the bytes must first be turned into Base64
            // text.
            out.value(Base64.encodeBytes(this.avatarData));
        }
        
        if (this.fileType != null) {
            out.key(memberAbbrNames[8]);
            trySetValue(out, this.fileType);
        }
        
    }

    @Override
    protected void decodeMembers(JSONObject m)
            throws Exception {
        super.decodeMembers(m);

        Object nicknameRawValue = tryGetValue(m, memberAbbrNames[0]);
        if (nicknameRawValue != null
                && nicknameRawValue instanceof String) {
            this.nickname = (String) nicknameRawValue;
        }

        Object genderRawValue = tryGetValue(m, memberAbbrNames[1]);
        // Only an Integer is accepted for gender; Gender.parseCode turns the stored code into an
        // enum constant.
        if (genderRawValue != null
                && genderRawValue instanceof Integer) {
            this.gender = (Integer) genderRawValue;
        }

        Object birthdayRawValue = tryGetValue(m, memberAbbrNames[2]);
        if (birthdayRawValue != null
                && birthdayRawValue instanceof String) {
            this.birthday = (String) birthdayRawValue;
        }

        Object areaRawValue = tryGetValue(m, memberAbbrNames[3]);
        if (areaRawValue != null
                && areaRawValue instanceof String) {
            this.area = (String) areaRawValue;
        }

        Object professionRawValue = tryGetValue(m, memberAbbrNames[4]);
        if (professionRawValue != null
                && professionRawValue instanceof String) {
            this.profession = (String) professionRawValue;
        }

        Object signatureRawValue = tryGetValue(m, memberAbbrNames[5]);
        if (signatureRawValue != null
                && signatureRawValue instanceof String) {
            this.signature = (String) signatureRawValue;
        }

        Object deviceModelRawValue = tryGetValue(m, memberAbbrNames[6]);
        if (deviceModelRawValue != null
                && deviceModelRawValue instanceof String) {
            this.deviceModel = (String) deviceModelRawValue;
        }

        Object avatarDataRawValue = tryGetValue(m, memberAbbrNames[7]);
        // Unlike the other members, the raw value is cast to String without a type check, so a
        // non-string value makes the cast throw ClassCastException out of decodeMembers.
        if (avatarDataRawValue != null) {
            String s = (String) avatarDataRawValue;
            // An empty string is skipped, mirroring the length check in encode, so avatarData
            // stays null instead of becoming an empty array.
            if (!s.isEmpty()) {
                this.avatarData = Base64.decode(s);
            }
        }

        Object fileTypeRawValue = tryGetValue(m, memberAbbrNames[8]);
        if (fileTypeRawValue != null
                && fileTypeRawValue instanceof Integer) {
            this.fileType = (Integer) fileTypeRawValue;
        }
        
    }

    /**
     * Int codes for gender, reused by the Gender enum.
     */
    public static class GenderCode {
        public final static int MALE = 1;
        public final static int FEMALE = 2;
        public final static int UNKNOWN = 3;
    }

    public enum Gender {
        Male (GenderCode.MALE, "男"),
        Female (GenderCode.FEMALE, "女"),
        Unknown (GenderCode.UNKNOWN, "未知");

        public int code;
        public String localizedName;

        Gender(int code, String localizedName) {
            this.code = code;
            this.localizedName = localizedName;
        }

        /**
         * Scans values() comparing the unboxed code. parseCode(2) gives Female, while
         * parseCode(null) or parseCode(4) gives null.
         */
        public static Gender parseCode(Integer code) {
            if (code == null) {
                return null;
            }

            Gender[] values = Gender.values();
            for (Gender x : values) {
                if (x.code == code) {
                    return x;
                }
            }

            return null;
        }
    }

    /**
     * Int codes for fileType, shared with the FileType enum.
     */
    public static class FileTypeCode {
        public final static int PNG_IMAGE = 1;
        public final static int JPEG_IMAGE = 2;
        public final static int GIF_IMAGE = 3;
    }

    public enum FileType {
        /**
         * Here localizedName holds a file extension rather than a display label.
         */
        PngImage (FileTypeCode.PNG_IMAGE, "png"),
        JpegImage (FileTypeCode.JPEG_IMAGE, "jpg"),
        GifImage (FileTypeCode.GIF_IMAGE, "gif");

        public int code;
        public String localizedName;

        FileType(int code, String localizedName) {
            this.code = code;
            this.localizedName = localizedName;
        }

        /**
         * Same lookup as Gender.parseCode: parseCode(1) gives PngImage, and an unlisted code gives
         * null.
         */
        public static FileType parseCode(Integer code) {
            if (code == null) {
                return null;
            }

            FileType[] values = FileType.values();
            for (FileType x : values) {
                if (x.code == code) {
                    return x;
                }
            }

            return null;
        }
    }

}
