package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The payment session, kept in preferences: the payment user's id (under getUserKey()), its token
 * (under the id followed by "token") and each terminal's status (under its serial). saveStatus
 * writes nothing until commit.
 */
public class SessionHelper {
	private static final String PREFS_NAME = "PaymentSession";
	private static final String USER_KEY = "userId";
	private final SharedPreferences preferences;
	private final SharedPreferences.Editor editor;

	public SessionHelper(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public String getUserKey() {
		return USER_KEY;
	}

	public String getUserId(String userKey) {
		return preferences.getString(userKey, null);
	}

	public String getValue(String key) {
		return preferences.getString(key, null);
	}

	public void saveStatus(String terminalSerial, String status) {
		editor.putString(terminalSerial, status);
	}

	public void commit() {
		editor.commit();
	}
}
