/*
 * Holds an array of MonthFlowmeter entries, a todayCode string and two long counters, todayUsed
 * and total. encodeMembers writes the month array first and then the scalar fields, each only if
 * non-null. decodeMembers rebuilds the array element by element, decoding each JSON object into a
 * new MonthFlowmeter, and then reads the scalars with type checks.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class LocalFlowmeter extends DataObjectBase {

    private static final long serialVersionUID = 1L;

    @Override
    protected void encodeMembers(JSONStringer js) throws Exception {
        super.encodeMembers(js);
        // Null and empty arrays both write no key, so an empty monthDetails decodes as null.
        if (this.monthDetails != null && this.monthDetails.length > 0) {
            js.key(memberAbbrNames[0]);
            js.array();
            for (MonthFlowmeter item : this.monthDetails) {
                if (item == null) {
                    js.value(null);
                } else {
                    // Each entry encodes itself into the same stringer, nesting its object inside
                    // the array.
                    item.encode(js);
                }
            }
            js.endArray();
        }
        if (this.todayCode != null) {
            js.key(memberAbbrNames[1]);
            this.trySetValue(js, this.todayCode);
        }
        if (this.todayUsed != null) {
            js.key(memberAbbrNames[2]);
            this.trySetValue(js, this.todayUsed);
        }
        if (this.total != null) {
            js.key(memberAbbrNames[3]);
            this.trySetValue(js, this.total);
        }
    }

    @Override
    protected void decodeMembers(JSONObject jo) throws Exception {
        super.decodeMembers(jo);
        Object childObject;
        childObject = this.tryGetValue(jo, memberAbbrNames[0]);
        if (childObject != null && childObject instanceof JSONArray) {
            List<MonthFlowmeter> listResult = new ArrayList<MonthFlowmeter>();
            JSONArray ja = (JSONArray) childObject;
            for (int i = 0; i < ja.length(); i++) {
                Object item = ja.get(i);
                // Elements that are not JSON objects become null at the same index; for example, a
                // three-element array with a JSON null in the middle yields a length-3 array with
                // null at index 1.
                if (item != null && item instanceof JSONObject) {
                    MonthFlowmeter obj = new MonthFlowmeter();
                    obj.decode((JSONObject) item);
                    listResult.add(obj);
                } else {
                    listResult.add(null);
                }
            }
            this.monthDetails = listResult.toArray(new MonthFlowmeter[0]);
        }
        childObject = this.tryGetValue(jo, memberAbbrNames[1]);
        if (childObject != null && childObject instanceof String) {
            this.todayCode = (String) childObject;
        }
        childObject = this.tryGetValue(jo, memberAbbrNames[2]);
        // todayUsed and total accept an Integer or a Long and store the long value, so 500 read as
        // an Integer becomes 500L.
        if (childObject != null
                && (childObject instanceof Long || childObject instanceof Integer)) {
            Number longValue = (Number) childObject;
            this.todayUsed = longValue.longValue();
        }
        childObject = this.tryGetValue(jo, memberAbbrNames[3]);
        if (childObject != null
                && (childObject instanceof Long || childObject instanceof Integer)) {
            Number longValue = (Number) childObject;
            this.total = longValue.longValue();
        }
    }

    public MonthFlowmeter[] monthDetails;

    public String todayCode;

    public Long todayUsed;

    public Long total;

    /**
     * n keys monthDetails, c keys todayCode, u keys todayUsed and t keys total.
     */
    private static final String[] memberAbbrNames = { "n", "c", "u", "t" };
}
