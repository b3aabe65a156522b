/*
 * Holds id, sessionToken, serverTime and a nested StartedParameter, and maps them to and from JSON
 * under one-letter keys. encodeMembers writes the superclass members first, then each field that
 * is not null. decodeMembers reads the same keys and sets a field only when its JSON value has an
 * accepted type, so a missing or mistyped key leaves the earlier value in place.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class StartedDevice extends DataObjectBase {
  public Long id;
  public String sessionToken;
  public Long serverTime;
  public StartedParameter startedParameter;

  private static final long serialVersionUID = 1L;

  /**
   * Keys by position: i is id, t is sessionToken, s is serverTime and p is startedParameter.
   * Encoding and decoding share this array, so changing an entry changes the wire format in both
   * directions.
   */
  private static final String[] memberAbbrNames = new String[] { "i", "t", "s", "p", };

  public String getAbbrName() {
    return "sd";
  }

  @Override
  protected void encodeMembers(JSONStringer stringer) throws Exception {
    super.encodeMembers(stringer);

    if (this.id != null) {
      stringer.key(memberAbbrNames[0]);
      trySetValue(stringer, this.id);
    }
    if (this.sessionToken != null) {
      stringer.key(memberAbbrNames[1]);
      trySetValue(stringer, this.sessionToken);
    }
    if (this.serverTime != null) {
      stringer.key(memberAbbrNames[2]);
      trySetValue(stringer, this.serverTime);
    }
    if (this.startedParameter != null) {
      stringer.key(memberAbbrNames[3]);
      // The nested object writes its own value under key p, and decodeMembers only accepts a
      // JSONObject there.
      startedParameter.encode(stringer);
    }
  }

  @Override
  protected void decodeMembers(JSONObject jsonObj) throws Exception {
    super.decodeMembers(jsonObj);

    Object obj_id = tryGetValue(jsonObj, memberAbbrNames[0]);
    // Long or Integer values are widened to long, so 42 read as an Integer becomes 42L. A
    // fractional number fails the check and is skipped.
    if ((obj_id != null) && ((obj_id instanceof Long) || (obj_id instanceof Integer))) {
      this.id = ((Number) obj_id).longValue();
    }

    Object obj_sessionToken = tryGetValue(jsonObj, memberAbbrNames[1]);
    if ((obj_sessionToken != null) && (obj_sessionToken instanceof String)) {
      this.sessionToken = (String) obj_sessionToken;
    }

    Object obj_serverTime = tryGetValue(jsonObj, memberAbbrNames[2]);
    if ((obj_serverTime != null) && ((obj_serverTime instanceof Long) || (obj_serverTime instanceof Integer))) {
      this.serverTime = ((Number) obj_serverTime).longValue();
    }

    Object obj_startedParameter = tryGetValue(jsonObj, memberAbbrNames[3]);
    if ((obj_startedParameter != null) && (obj_startedParameter instanceof JSONObject)) {
      this.startedParameter = new StartedParameter();
      this.startedParameter.decode((JSONObject) obj_startedParameter);
    }
  }

}
