/*
 * Sends the string array messageList as a JSON array under key m, after the SessionParameter
 * members. A null or empty array writes no key. On reading, elements that are not strings become
 * null entries, so the decoded array has the same length as the JSON array.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UploadProgramControlledBusinessParameter extends SessionParameter {
  public String[] messageList;

  private static final long serialVersionUID = 1L;

  private static final String[] memberAbbrNames = new String[] { "m", };

  @Override
  public String getAbbrName() {
    return "uc";
  }

  @Override
  protected void encodeMembers(JSONStringer stringer) throws Exception {
    super.encodeMembers(stringer);

    // Skipping empty arrays means a new decoded object gets null, not a zero-length array.
    if ((this.messageList != null) && (this.messageList.length > 0)) {
      stringer.key(memberAbbrNames[0]);
      stringer.array();
      for (String obj : this.messageList) {
        trySetValue(stringer, obj);
      }
      stringer.endArray();
    }
  }

  @Override
  protected void decodeMembers(JSONObject jsonObj) throws Exception {
    super.decodeMembers(jsonObj);

    Object obj_messageList = tryGetValue(jsonObj, memberAbbrNames[0]);
    if ((obj_messageList != null) && (obj_messageList instanceof JSONArray)) {
      List<String> list = new ArrayList<String>();
      JSONArray array = (JSONArray) obj_messageList;
      for (int i = 0; i < array.length(); ++i) {
        Object obj = array.get(i);
        // Entries that are not strings are kept as null so indexes line up: ["a", 5, "b"] gives
        // {"a", null, "b"}.
        if ((obj != null) && (obj instanceof String)) {
          list.add((String) obj);
        } else {
          list.add(null);
        }
      }
      this.messageList = list.toArray(new String[0]);
    }
  }

}
