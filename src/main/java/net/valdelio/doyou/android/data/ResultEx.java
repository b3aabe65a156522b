/*
 * Extends the backend Result with helpers for reading it. The helpers check success, report
 * whether more pages follow, and decode the untyped data field. Data is read either as a single
 * JSON object through getResultObject or as a JSON array through getResultArray. Each target class
 * is created reflectively and filled through DataObjectBase.decode. Decode failures are printed
 * and turned into null or skipped elements rather than thrown.
 */
package net.valdelio.doyou.android.data;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.data.auto.Result;
import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 为了对应后台返回结果进行扩展
 */

public class ResultEx extends Result {
    private static final long serialVersionUID = 1L;

    public boolean isSuccess() {
        // A missing error code counts as success, the same as 0.
        return error == null || error == 0;
    }

    public boolean isFailed() {
        return !isSuccess();
    }

    public boolean hasMore() {
        // An explicit flag always wins, and only the value 1 means more. Without it, a non-empty
        // array means more, so one of length 3 gives true.
        if (hasMore != null) {
            return hasMore.equals(1);
        } else if (isJsonArrayData() == false) {
            return false;
        } else {
            JSONArray jsonArray = (JSONArray) data;
            return jsonArray.length() > 0;
        }
    }

    public boolean isJsonObjectData() {
        return data != null && data instanceof JSONObject;
    }

    public boolean isJsonArrayData() {
        return data != null && data instanceof JSONArray;
    }

    private JSONObject getJsonObjectData() {
        return isJsonObjectData() ? (JSONObject) data : null;
    }

    private JSONArray getJsonArrayData() {
        return isJsonArrayData() ? (JSONArray) data : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends DataObjectBase> T getResultObject(Class<?> cls) {
        JSONObject jsonObject = getJsonObjectData();
        if (jsonObject != null) {
            try {
                // Needs an accessible no-arg constructor. The cast is unchecked, so a class that
                // does not match T fails only later at the caller's use.
                T resultData = (T) cls.newInstance();
                resultData.decode(jsonObject);
                return resultData;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public <T extends DataObjectBase> List<T> getResultArray(Class<?> cls) {
        JSONArray jsonArray = getJsonArrayData();
        if (jsonArray != null) {
            List<T> list = new ArrayList<T>(jsonArray.length());
            // A failing element is printed and skipped, so the list can be shorter than the array
            // and positions may shift.
            for (int i = 0; i < jsonArray.length(); ++i) {
                try {
                    @SuppressWarnings("unchecked")
                    T resultData = (T) cls.newInstance();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    resultData.decode(jsonObject);
                    list.add(resultData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return list;
        } else {
            // Null means the data was not an array. An empty array gives an empty list instead.
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("error: ").append(error);
        sb.append("\nmessage: ").append(message);
        sb.append("\nmoreFlag: ").append(hasMore);
        sb.append("\ndata: ");
        if (data != null) {
            sb.append(data.toString());
        } else {
            sb.append("null");
        }
        return sb.toString();
    }
}
