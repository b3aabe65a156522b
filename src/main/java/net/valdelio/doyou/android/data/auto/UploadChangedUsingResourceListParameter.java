/*
 * Sends a ChangedUsingResource array under key l after the SessionParameter members. Each element
 * handles its own encoding and decoding. A null slot is written as JSON null, and on reading any
 * entry that is not a JSON object turns back into null, so indexes match on both sides.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UploadChangedUsingResourceListParameter extends SessionParameter {
  public ChangedUsingResource[] changedUsingResourceList;

  private static final long serialVersionUID = 1L;

  private static final String[] memberAbbrNames = new String[] { "l", };

  @Override
  public String getAbbrName() {
    return "ou";
  }

  @Override
  protected void encodeMembers(JSONStringer stringer) throws Exception {
    super.encodeMembers(stringer);

    // Nothing is written for a null or zero-length array. After a round trip into a new object,
    // the field is null rather than empty.
    if ((this.changedUsingResourceList != null) && (this.changedUsingResourceList.length > 0)) {
      stringer.key(memberAbbrNames[0]);
      stringer.array();
      for (ChangedUsingResource obj : this.changedUsingResourceList) {
        if (obj == null) {
          // A JSON null keeps the slot so later elements keep their index.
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

    Object obj_changedUsingResourceList = tryGetValue(jsonObj, memberAbbrNames[0]);
    if ((obj_changedUsingResourceList != null) && (obj_changedUsingResourceList instanceof JSONArray)) {
      List<ChangedUsingResource> list = new ArrayList<ChangedUsingResource>();
      JSONArray array = (JSONArray) obj_changedUsingResourceList;
      for (int i = 0; i < array.length(); ++i) {
        Object obj = array.get(i);
        // A new ChangedUsingResource is built per JSON object. Numbers, strings or JSON null
        // become null entries, so [7, {...}] decodes to {null, object}.
        if ((obj != null) && (obj instanceof JSONObject)) {
          ChangedUsingResource objValue = new ChangedUsingResource();
          objValue.decode((JSONObject) obj);
          list.add(objValue);
        } else {
          list.add(null);
        }
      }
      this.changedUsingResourceList = list.toArray(new ChangedUsingResource[0]);
    }
  }

}
