/*
 * Carries registerNumber, two Yes/No codes, the string list providerNotificationList and
 * checkMessagesDuration, serialized to JSON under one-letter keys. The two nested enums turn the
 * stored Integer codes into typed constants through parseCode, and the matching Code classes give
 * the same values as int constants. encodeMembers skips null fields and empty lists. decodeMembers
 * fills only fields whose JSON value has the expected type and leaves the rest unchanged.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class StartedParameter extends DataObjectBase {
  public static enum SendRegisterMessage {
    Yes(1, "需要"), No(2, "不需要");

    public int code;
    public String localizedName;

    private SendRegisterMessage(int code, String localizedName) {
      this.code = code;
      this.localizedName = localizedName;
    }

    /**
     * Scans the constants for a matching code: parseCode(2) returns No. Both null and an unknown
     * code such as 3 return null, so callers must handle null.
     */
    public static SendRegisterMessage parseCode(Integer i) {
      if (i != null) {
        for (SendRegisterMessage v : SendRegisterMessage.values()) {
          if (v.code == i.intValue()) {
            return v;
          }
        }
      }
      return null;
    }
  }

  /**
   * These int constants equal the enum codes, 1 for YES and 2 for NO, for code that works with the
   * raw Integer field.
   */
  public static class SendRegisterMessageCode {
    public static final int YES = 1;
    public static final int NO = 2;
  }

  public String registerNumber;
  public Integer reportUsingResource;
  /**
   * Holds a raw code, not the enum. SendRegisterMessage.parseCode maps it and gives null for any
   * value other than 1 and 2.
   */
  public Integer sendRegisterMessage;
  public String[] providerNotificationList;
  public Long checkMessagesDuration;

  private static final long serialVersionUID = 1L;

  /**
   * Keys by position: n is registerNumber, r is reportUsingResource, s is sendRegisterMessage, p
   * is providerNotificationList and c is checkMessagesDuration.
   */
  private static final String[] memberAbbrNames = new String[] { "n", "r", "s", "p", "c", };

  public String getAbbrName() {
    return "sp";
  }

  @Override
  protected void encodeMembers(JSONStringer stringer) throws Exception {
    super.encodeMembers(stringer);

    if (this.registerNumber != null) {
      stringer.key(memberAbbrNames[0]);
      trySetValue(stringer, this.registerNumber);
    }
    if (this.reportUsingResource != null) {
      stringer.key(memberAbbrNames[1]);
      trySetValue(stringer, this.reportUsingResource);
    }
    if (this.sendRegisterMessage != null) {
      stringer.key(memberAbbrNames[2]);
      trySetValue(stringer, this.sendRegisterMessage);
    }
    // An empty array writes no key, so decoding the result into a new object yields null rather
    // than an empty array.
    if ((this.providerNotificationList != null) && (this.providerNotificationList.length > 0)) {
      stringer.key(memberAbbrNames[3]);
      stringer.array();
      for (String obj : this.providerNotificationList) {
        trySetValue(stringer, obj);
      }
      stringer.endArray();
    }
    if (this.checkMessagesDuration != null) {
      stringer.key(memberAbbrNames[4]);
      trySetValue(stringer, this.checkMessagesDuration);
    }
  }

  @Override
  protected void decodeMembers(JSONObject jsonObj) throws Exception {
    super.decodeMembers(jsonObj);

    Object obj_registerNumber = tryGetValue(jsonObj, memberAbbrNames[0]);
    if ((obj_registerNumber != null) && (obj_registerNumber instanceof String)) {
      this.registerNumber = (String) obj_registerNumber;
    }

    Object obj_reportUsingResource = tryGetValue(jsonObj, memberAbbrNames[1]);
    // Only Integer passes here. A number read as a Long, such as one beyond the int range, is
    // ignored and the field keeps its earlier value.
    if ((obj_reportUsingResource != null) && (obj_reportUsingResource instanceof Integer)) {
      this.reportUsingResource = (Integer) obj_reportUsingResource;
    }

    Object obj_sendRegisterMessage = tryGetValue(jsonObj, memberAbbrNames[2]);
    if ((obj_sendRegisterMessage != null) && (obj_sendRegisterMessage instanceof Integer)) {
      this.sendRegisterMessage = (Integer) obj_sendRegisterMessage;
    }

    Object obj_providerNotificationList = tryGetValue(jsonObj, memberAbbrNames[3]);
    if ((obj_providerNotificationList != null) && (obj_providerNotificationList instanceof JSONArray)) {
      List<String> list = new ArrayList<String>();
      JSONArray array = (JSONArray) obj_providerNotificationList;
      for (int i = 0; i < array.length(); ++i) {
        Object obj = array.get(i);
        // A non-string element becomes a null entry instead of being dropped, so indexes line up:
        // ["a", 5] decodes to {"a", null}.
        if ((obj != null) && (obj instanceof String)) {
          list.add((String) obj);
        } else {
          list.add(null);
        }
      }
      this.providerNotificationList = list.toArray(new String[0]);
    }

    Object obj_checkMessagesDuration = tryGetValue(jsonObj, memberAbbrNames[4]);
    if ((obj_checkMessagesDuration != null)
        && ((obj_checkMessagesDuration instanceof Long) || (obj_checkMessagesDuration instanceof Integer))) {
      this.checkMessagesDuration = ((Number) obj_checkMessagesDuration).longValue();
    }
  }

  public static enum ReportUsingResource {
    Yes(1, "需要"), No(2, "不需要");

    public int code;
    public String localizedName;

    private ReportUsingResource(int code, String localizedName) {
      this.code = code;
      this.localizedName = localizedName;
    }

    /**
     * Works the same way as SendRegisterMessage.parseCode: 1 gives Yes, 2 gives No, and null or
     * any other code gives null.
     */
    public static ReportUsingResource parseCode(Integer i) {
      if (i != null) {
        for (ReportUsingResource v : ReportUsingResource.values()) {
          if (v.code == i.intValue()) {
            return v;
          }
        }
      }
      return null;
    }
  }

  public static class ReportUsingResourceCode {
    public static final int YES = 1;
    public static final int NO = 2;
  }
}
