/*
 * Request parameter carrying an IMSI string and a service-type code, written after the session
 * fields. ServiceTypeCode and ServiceType share the codes 1 and 2, and ServiceType.parseCode maps
 * a received code back, giving null for anything else. Encode omits null fields; decode sets a
 * field only when the JSON value has the expected Java type.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class GetIspServiceConfigParameter extends SessionParameter {
    private static final long serialVersionUID = 1L;

    public String getAbbrName() {
        return "ip";
    }

    // 服务类型
    public static class ServiceTypeCode {
        public static final int FLOWMETER = 1;

        public static final int USING_SERVICE = 2;
    }

    // 服务类型
    public enum ServiceType {

        Flowmeter(1, "流量查询"),

        UsingService(2, "在用业务");

        public int code;
        public String localizedName;

        private ServiceType(int code, String localizedName) {
            this.code = code;
            this.localizedName = localizedName;
        }

        /**
         * For example, 1 yields Flowmeter and 3 yields null.
         */
        public static ServiceType parseCode(Integer code) {
            if (code != null) {
                for (ServiceType e : ServiceType.values()) {
                    if (e.code == code.intValue()) {
                        return e;
                    }
                }
            }
            return null;
        }
    }

    // IMSI
    public String imsi;

    // 服务类型
    public Integer serviceType;

    @Override
    protected void encodeMembers(JSONStringer jsonStringer) throws Exception {
        super.encodeMembers(jsonStringer);

        if (imsi != null) {
            jsonStringer.key(memberAbbrNames[0]);
            trySetValue(jsonStringer, imsi);
        }
        if (serviceType != null) {
            jsonStringer.key(memberAbbrNames[1]);
            trySetValue(jsonStringer, serviceType);
        }
    }

    @Override
    protected void decodeMembers(JSONObject jsonObject) throws Exception {
        super.decodeMembers(jsonObject);

        Object imsiObject = tryGetValue(jsonObject, memberAbbrNames[0]);
        // The IMSI is taken only as a String; a numeric JSON value under this key is ignored and
        // imsi stays unchanged.
        if (imsiObject != null && imsiObject instanceof String) {
            imsi = (String) imsiObject;
        }

        Object serviceTypeObject = tryGetValue(jsonObject, memberAbbrNames[1]);
        if (serviceTypeObject != null && serviceTypeObject instanceof Integer) {
            serviceType = (Integer) serviceTypeObject;
        }
    }

    /**
     * Position 0 holds the imsi key and position 1 the serviceType key; encode and decode both
     * index this array.
     */
    private static final String[] memberAbbrNames = new String[] {
        "m", "t"
    };
}
