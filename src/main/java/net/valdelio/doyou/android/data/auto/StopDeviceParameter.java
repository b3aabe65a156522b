/*
 * Adds no members of its own. Encoding and decoding pass straight to SessionParameter, and only
 * the short name "pt" sets it apart.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class StopDeviceParameter extends SessionParameter {
  private static final long serialVersionUID = 1L;

  @Override
  public String getAbbrName() {
    return "pt";
  }

  @Override
  protected void encodeMembers(JSONStringer stringer) throws Exception {
    super.encodeMembers(stringer);
  }

  @Override
  protected void decodeMembers(JSONObject jsonObj) throws Exception {
    super.decodeMembers(jsonObj);
  }

}
