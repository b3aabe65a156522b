/*
 * Adds nothing to the channel activity parameter it extends. Encode and decode pass straight
 * through to the base class, and with no getAbbrName override here, the inherited one applies.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * HappeningActivityParameter
 *
 */
public class HappeningActivityParameter extends ChannelActivityParameter {

    // for serialization/deserialization
    private static final long serialVersionUID = 1L;

    /**
     * 编码派生类成员
     * 
     * @param stringer
     * @throws Exception
     */
    @Override
    protected void encodeMembers(JSONStringer stringer) throws Exception {
        // No extra keys are written beyond those of the base class.
        super.encodeMembers(stringer);
    }

    /**
     * 解码派生类成员
     * 
     * @param jobject
     * @throws Exception
     */
    @Override
    protected void decodeMembers(JSONObject jobject) throws Exception {
        super.decodeMembers(jobject);
    }
}
