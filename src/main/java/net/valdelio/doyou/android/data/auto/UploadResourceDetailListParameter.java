/*
 * Sends a UserOwnedResourceDetail array under key l after the SessionParameter members. Each
 * element encodes and decodes itself. Null elements are written as JSON null, and non-object
 * entries are read back as null, so positions match in both directions. A null or empty array is
 * not written at all.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UploadResourceDetailListParameter extends SessionParameter {
  public UserOwnedResourceDetail[] ownedResourceDetailList;

  private static final long serialVersionUID = 1L;

  private static final String[] memberAbbrNames = new String[] { "l", };

  @Override
  public String getAbbrName() {
    return "oy";
  }

  @Override
  protected void encodeMembers(JSONStringer stringer) throws Exception {
    super.encodeMembers(stringer);

    // With no key written for an empty array, decoding into a new object leaves this field null.
    if ((this.ownedResourceDetailList != null) && (this.ownedResourceDetailList.length > 0)) {
      stringer.key(memberAbbrNames[0]);
      stringer.array();
      for (UserOwnedResourceDetail obj : this.ownedResourceDetailList) {
        if (obj == null) {
          // JSON null holds the slot so the elements after it keep their index.
          stringer.value(null);
        } else {
          obj.encode(stringer);
        }
      }
      stringer.endArray();
    }
  }

  @Override
  protected void decodeMembers(JSONObject jsonObj) throws Exception {
    super.decodeMembers(jsonObj);

    Object obj_ownedResourceDetailList = tryGetValue(jsonObj, memberAbbrNames[0]);
    if ((obj_ownedResourceDetailList != null) && (obj_ownedResourceDetailList instanceof JSONArray)) {
      List<UserOwnedResourceDetail> list = new ArrayList<UserOwnedResourceDetail>();
      JSONArray array = (JSONArray) obj_ownedResourceDetailList;
      for (int i = 0; i < array.length(); ++i) {
        Object obj = array.get(i);
        // A new UserOwnedResourceDetail is decoded from each JSON object. Any other value, JSON
        // null included, becomes a null entry, so [{...}, "x"] gives {object, null}.
        if ((obj != null) && (obj instanceof JSONObject)) {
          UserOwnedResourceDetail objValue = new UserOwnedResourceDetail();
          objValue.decode((JSONObject) obj);
          list.add(objValue);
        } else {
          list.add(null);
        }
      }
      this.ownedResourceDetailList = list.toArray(new UserOwnedResourceDetail[0]);
    }
  }
}
