package face.adapter;

/**
 * Intent action strings for face and MRZ capture requests; each constant carries its full action
 * name.
 */
public enum IntentAction {
	/*
	 * Biometrics
	 */
	// authenticate a user using his face
	FACE_AUTHENTICATE("android.intent.action.FACE_AUTHENTICATE"),
	// capture the face of a user
	FACE_CAPTURE("android.intent.action.FACE_CAPTURE"),
	// capture a face and match it with a known one
	FACE_MATCH("android.intent.action.FACE_MATCH"),

	// capture the MRZ of a document
	MRZ_CAPTURE("android.intent.action.MRZ_CAPTURE"),
	;

	public final String action;

	IntentAction(final String action) {
		this.action = action;
	}
}
