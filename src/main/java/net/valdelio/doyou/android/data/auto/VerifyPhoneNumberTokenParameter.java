/*
 * Carries a phone number and a verification code as JSON, adding keys "p" and "v" after whatever
 * the parent class writes and reading them back the same way. A field is written only when
 * non-null, and on decode a key that is absent or not a string leaves the field as it was.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class VerifyPhoneNumberTokenParameter extends SessionParameter {

	private static final long serialVersionUID = 1L;
	/**
	 * Index 0 is the phone number key and index 1 the verification code key; encodeMembers and
	 * decodeMembers must use the same index for each field.
	 */
	private static final String[] memberAbbrNames = new String[] { "p", "v" };

	@Override
	public String getAbbrName() {
		return "vt";
	}

	public String phoneNumber;

	public String verifyCode;

	@Override
	protected void encodeMembers(JSONStringer stringer) throws Exception {
		super.encodeMembers(stringer);

		if (this.phoneNumber != null) {
			stringer.key(VerifyPhoneNumberTokenParameter.memberAbbrNames[0]);
			trySetValue(stringer, this.phoneNumber);
		}

		if (this.verifyCode != null) {
			stringer.key(VerifyPhoneNumberTokenParameter.memberAbbrNames[1]);
			trySetValue(stringer, this.verifyCode);
		}

	}

	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);

		Object phoneNumber = tryGetValue(jsonObject,
				VerifyPhoneNumberTokenParameter.memberAbbrNames[0]);
		if (phoneNumber != null && (phoneNumber instanceof String)) {
			this.phoneNumber = (String) phoneNumber;
		}

		Object verifyCode = tryGetValue(jsonObject,
				VerifyPhoneNumberTokenParameter.memberAbbrNames[1]);
		if (verifyCode != null && (verifyCode instanceof String)) {
			this.verifyCode = (String) verifyCode;
		}

	}

}
