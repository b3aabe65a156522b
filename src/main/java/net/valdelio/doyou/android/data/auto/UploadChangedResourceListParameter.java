/*
 * Sends a ChangedResource array as a JSON array under key l, after the SessionParameter members.
 * Each element encodes and decodes itself, and null or non-object entries become null in both
 * directions, so element positions are kept.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UploadChangedResourceListParameter extends SessionParameter {
  public ChangedResource[] changedResourceList;

  private static final long serialVersionUID = 1L;

  private static final String[] memberAbbrNames = new String[] { "l", };

  @Override
  public String getAbbrName() {
    return "ol";
  }

  @Override
  protected void encodeMembers(JSONStringer stringer) throws Exception {
    super.encodeMembers(stringer);

    // A null or empty array writes no key, so a new object decoded from the result has a null
    // list.
    if ((this.changedResourceList != null) && (this.changedResourceList.length > 0)) {
      stringer.key(memberAbbrNames[0]);
      stringer.array();
      for (ChangedResource obj : this.changedResourceList) {
        if (obj == null) {
          // Writes JSON null to hold the slot, so the element order survives the round trip.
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

    Object obj_changedResourceList = tryGetValue(jsonObj, memberAbbrNames[0]);
    if ((obj_changedResourceList != null) && (obj_changedResourceList instanceof JSONArray)) {
      List<ChangedResource> list = new ArrayList<ChangedResource>();
      JSONArray array = (JSONArray) obj_changedResourceList;
      for (int i = 0; i < array.length(); ++i) {
        Object obj = array.get(i);
        // Each JSON object gets a new ChangedResource. Anything else, including JSON null, becomes
        // a null slot, so [{...}, 7] gives {object, null}.
        if ((obj != null) && (obj instanceof JSONObject)) {
          ChangedResource objValue = new ChangedResource();
          objValue.decode((JSONObject) obj);
          list.add(objValue);
        } else {
          list.add(null);
        }
      }
      this.changedResourceList = list.toArray(new ChangedResource[0]);
    }
  }

}
