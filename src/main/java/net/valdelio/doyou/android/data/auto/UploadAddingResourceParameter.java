/*
 * Reuses every field and the encoding of UserOwnedResourceSummary unchanged. Only the short name
 * "pr" tells it apart from the removing and updating parameter types.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class UploadAddingResourceParameter extends UserOwnedResourceSummary {
  private static final long serialVersionUID = 1L;

  @Override
  public String getAbbrName() {
    return "pr";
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
