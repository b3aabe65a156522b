/*
 * Groups three user lists for a resource, each paired with a total count: users using it, friends
 * who own it and users who own it. They are converted to and from JSON. Each list and count is
 * written under its own letter key only when non-null, and lists only when non-empty. Decoding
 * fills a field only when the raw value has the expected type. The three list blocks share one
 * pattern differing only in field and key, so a change to how one list is handled has to be
 * repeated in the others to keep them consistent.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ResourceUsers extends DataObjectBase {
    private static final long serialVersionUID = 1L;

    public String getAbbrName() { return "su"; }

    /**
     * Keys pair with fields by position: a usingUserList, b usingUserTotalCount, c
     * ownedFriendList, d ownedFriendTotalCount, e ownedUserList, f ownedUserTotalCount.
     */
    private static final String[] memberAbbrNames = { "a", "b", "c", "d", "e", "f", };

    public UserSummary[] usingUserList;
    /**
     * The count is a separate field from the list, so it can differ from the list's length;
     * nothing here ties them together.
     */
    public Integer usingUserTotalCount;
    public UserSummary[] ownedFriendList;
    public Integer ownedFriendTotalCount;
    public UserSummary[] ownedUserList;
    public Integer ownedUserTotalCount;

    @Override
    protected void encodeMembers(JSONStringer json) throws Exception {
        super.encodeMembers(json);

        // An empty list writes no key, so after a round trip it comes back null, not as a
        // zero-length array.
        if (this.usingUserList != null && this.usingUserList.length > 0) {
            json.key(memberAbbrNames[0]);
            json.array();
            for ( UserSummary item : this.usingUserList ) {
                // Null entries become JSON null so later users keep their positions.
                if (item == null) {
                    json.value(null);
                }
                else {
                    item.encode(json);
                }
            }

            json.endArray();
        }

        // Counts are written even when the matching list was skipped, so a count of 0 with an
        // empty list encodes just the count.
        if (this.usingUserTotalCount != null) {
            json.key(memberAbbrNames[1]);
            trySetValue(json, this.usingUserTotalCount);
        }

        // Same encoding as usingUserList, under key "c"; a null element inside is written as JSON
        // null.
        if (this.ownedFriendList != null && this.ownedFriendList.length > 0) {
            json.key(memberAbbrNames[2]);
            json.array();
            for ( UserSummary item : this.ownedFriendList ) {
                if (item == null) {
                    json.value(null);
                }
                else {
                    item.encode(json);
                }
            }

            json.endArray();
        }

        if (this.ownedFriendTotalCount != null) {
            json.key(memberAbbrNames[3]);
            trySetValue(json, this.ownedFriendTotalCount);
        }

        // Same pattern again, under key "e".
        if (this.ownedUserList != null && this.ownedUserList.length > 0) {
            json.key(memberAbbrNames[4]);
            json.array();
            for ( UserSummary item : this.ownedUserList ) {
                if (item == null) {
                    json.value(null);
                }
                else {
                    item.encode(json);
                }
            }

            json.endArray();
        }

        if (this.ownedUserTotalCount != null) {
            json.key(memberAbbrNames[5]);
            trySetValue(json, this.ownedUserTotalCount);
        }

    }

    @Override
    protected void decodeMembers(JSONObject json) throws Exception {
        super.decodeMembers(json);

        Object usingUserListRawValue = tryGetValue(json, memberAbbrNames[0]);
        if (usingUserListRawValue != null && usingUserListRawValue instanceof JSONArray) {
            List<UserSummary> valueList = new java.util.ArrayList<UserSummary>();
            JSONArray rawValues = (JSONArray)usingUserListRawValue;
            // Walks every element. JSON objects become decoded UserSummary instances, and anything
            // else, including JSON null or a number, becomes a null entry, so [{...}, 3] yields
            // two entries with the second null.
            for (int i = 0; i < rawValues.length(); i++) {
                Object rawValue = rawValues.get(i);
                if (rawValue != null && rawValue instanceof JSONObject) {
                    UserSummary item = new UserSummary();
                    item.decode((JSONObject)rawValue);
                    valueList.add(item);
                }
                else {
                    valueList.add(null);
                }
            }

            // An empty JSON array gives an empty Java array here, even though encoding never
            // writes an empty array.
            this.usingUserList = valueList.toArray(new UserSummary[0]);
        }

        Object usingUserTotalCountRawValue = tryGetValue(json, memberAbbrNames[1]);
        // Only Integer is taken; a Long or Double value leaves the count unchanged.
        if (usingUserTotalCountRawValue != null && usingUserTotalCountRawValue instanceof Integer) {
            this.usingUserTotalCount = (Integer)usingUserTotalCountRawValue;
        }

        Object ownedFriendListRawValue = tryGetValue(json, memberAbbrNames[2]);
        if (ownedFriendListRawValue != null && ownedFriendListRawValue instanceof JSONArray) {
            List<UserSummary> valueList = new java.util.ArrayList<UserSummary>();
            JSONArray rawValues = (JSONArray)ownedFriendListRawValue;
            // Same element rule as usingUserList: non-objects keep their slot as null.
            for (int i = 0; i < rawValues.length(); i++) {
                Object rawValue = rawValues.get(i);
                if (rawValue != null && rawValue instanceof JSONObject) {
                    UserSummary item = new UserSummary();
                    item.decode((JSONObject)rawValue);
                    valueList.add(item);
                }
                else {
                    valueList.add(null);
                }
            }

            this.ownedFriendList = valueList.toArray(new UserSummary[0]);
        }

        Object ownedFriendTotalCountRawValue = tryGetValue(json, memberAbbrNames[3]);
        if (ownedFriendTotalCountRawValue != null && ownedFriendTotalCountRawValue instanceof Integer) {
            this.ownedFriendTotalCount = (Integer)ownedFriendTotalCountRawValue;
        }

        Object ownedUserListRawValue = tryGetValue(json, memberAbbrNames[4]);
        if (ownedUserListRawValue != null && ownedUserListRawValue instanceof JSONArray) {
            List<UserSummary> valueList = new java.util.ArrayList<UserSummary>();
            JSONArray rawValues = (JSONArray)ownedUserListRawValue;
            // Same rule for ownedUserList; the array replaces any previous value only when key "e"
            // holds a JSON array.
            for (int i = 0; i < rawValues.length(); i++) {
                Object rawValue = rawValues.get(i);
                if (rawValue != null && rawValue instanceof JSONObject) {
                    UserSummary item = new UserSummary();
                    item.decode((JSONObject)rawValue);
                    valueList.add(item);
                }
                else {
                    valueList.add(null);
                }
            }

            this.ownedUserList = valueList.toArray(new UserSummary[0]);
        }

        Object ownedUserTotalCountRawValue = tryGetValue(json, memberAbbrNames[5]);
        if (ownedUserTotalCountRawValue != null && ownedUserTotalCountRawValue instanceof Integer) {
            this.ownedUserTotalCount = (Integer)ownedUserTotalCountRawValue;
        }

    }

}
