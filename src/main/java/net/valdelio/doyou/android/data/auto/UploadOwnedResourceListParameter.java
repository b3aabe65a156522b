/*
 * Sends a UserOwnedResourceSummary array under key l after the SessionParameter members. Null
 * elements go out as JSON null, and on reading, entries that are not JSON objects come back as
 * null, so list positions are kept. Empty or null arrays are left out of the JSON entirely.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UploadOwnedResourceListParameter extends SessionParameter {
  public UserOwnedResourceSummary[] ownedResourceList;

  private static final long serialVersionUID = 1L;

  private static final String[] memberAbbrNames = new String[] { "l", };

  @Override
  public String getAbbrName() {
    return "oe";
  }

  @Override
  protected void encodeMembers(JSONStringer stringer) throws Exception {
    super.encodeMembers(stringer);

    // Writing nothing for an empty array means a new decoded object ends up with null here, not a
    // zero-length array.
    if ((this.ownedResourceList != null) && (this.ownedResourceList.length > 0)) {
      stringer.key(memberAbbrNames[0]);
      stringer.array();
      for (UserOwnedResourceSummary obj : this.ownedResourceList) {
        if (obj == null) {
          // Keeps the slot with JSON null so later elements stay at the same index.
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

    Object obj_ownedResourceList = tryGetValue(jsonObj, memberAbbrNames[0]);
    if ((obj_ownedResourceList != null) && (obj_ownedResourceList instanceof JSONArray)) {
      List<UserOwnedResourceSummary> list = new ArrayList<UserOwnedResourceSummary>();
      JSONArray array = (JSONArray) obj_ownedResourceList;
      for (int i = 0; i < array.length(); ++i) {
        Object obj = array.get(i);
        if ((obj != null) && (obj instanceof JSONObject)) {
          // Decoding always builds a plain UserOwnedResourceSummary, never one of its subclasses,
          // whatever type the element had when it was encoded.
          UserOwnedResourceSummary objValue = new UserOwnedResourceSummary();
          objValue.decode((JSONObject) obj);
          list.add(objValue);
        } else {
          list.add(null);
        }
      }
      this.ownedResourceList = list.toArray(new UserOwnedResourceSummary[0]);
    }
  }

}
