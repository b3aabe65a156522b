/*
 * Holds accessToken, expiresIn, expiresTime, openId and nickname, and maps them to JSON under
 * one-letter keys. encodeMembers writes each non-null field after the superclass members.
 * decodeMembers reads the same keys and keeps a field's earlier value when its key is missing or
 * holds the wrong type.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 用于使用第三方QQ帐号验证。
 */
public class TencentQQAuth extends DataObjectBase {
  public String accessToken;

  /**
   * Kept as text. decodeMembers accepts it only as a JSON string, so a numeric value under key e
   * is ignored.
   */
  public String expiresIn;

  /**
   * access token到期时间。
   */
  public Long expiresTime;
  public String openId;
  public String nickname;

  private static final long serialVersionUID = 1L;

  /**
   * Keys by position: a is accessToken, e is expiresIn, t is expiresTime, i is openId and n is
   * nickname. The same array drives both encode and decode.
   */
  private static final String[] memberAbbrNames = new String[] { "a", "e", "t", "i", "n", };

  public String getAbbrName() {
    return "tq";
  }

  @Override
  protected void encodeMembers(JSONStringer stringer) throws Exception {
    super.encodeMembers(stringer);

    if (this.accessToken != null) {
      stringer.key(memberAbbrNames[0]);
      trySetValue(stringer, this.accessToken);
    }
    if (this.expiresIn != null) {
      stringer.key(memberAbbrNames[1]);
      trySetValue(stringer, this.expiresIn);
    }
    if (this.expiresTime != null) {
      stringer.key(memberAbbrNames[2]);
      trySetValue(stringer, this.expiresTime);
    }
    if (this.openId != null) {
      stringer.key(memberAbbrNames[3]);
      trySetValue(stringer, this.openId);
    }
    if (this.nickname != null) {
      stringer.key(memberAbbrNames[4]);
      trySetValue(stringer, this.nickname);
    }
  }

  @Override
  protected void decodeMembers(JSONObject jsonObj) throws Exception {
    super.decodeMembers(jsonObj);

    Object obj_accessToken = tryGetValue(jsonObj, memberAbbrNames[0]);
    if ((obj_accessToken != null) && (obj_accessToken instanceof String)) {
      this.accessToken = (String) obj_accessToken;
    }

    Object obj_expiresIn = tryGetValue(jsonObj, memberAbbrNames[1]);
    if ((obj_expiresIn != null) && (obj_expiresIn instanceof String)) {
      this.expiresIn = (String) obj_expiresIn;
    }

    Object obj_expiresTime = tryGetValue(jsonObj, memberAbbrNames[2]);
    // Long or Integer values are widened to long. A fractional value fails the check and is
    // skipped, leaving the previous expiresTime.
    if ((obj_expiresTime != null) && ((obj_expiresTime instanceof Long) || (obj_expiresTime instanceof Integer))) {
      this.expiresTime = ((Number) obj_expiresTime).longValue();
    }

    Object obj_openId = tryGetValue(jsonObj, memberAbbrNames[3]);
    if ((obj_openId != null) && (obj_openId instanceof String)) {
      this.openId = (String) obj_openId;
    }

    Object obj_nickname = tryGetValue(jsonObj, memberAbbrNames[4]);
    if ((obj_nickname != null) && (obj_nickname instanceof String)) {
      this.nickname = (String) obj_nickname;
    }
  }

}
