package unnamed;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * The payment host's error text, from its error reply {"message": ...}, and a string helper.
 */
public final class ErrorMessageParser {

	/** The reply's message; a reply without one gives the generic error text. */
	public static String parse(byte[] reply) {
		try {
			JsonNode message = new ObjectMapper().readTree(reply).get("message");
			if (message != null) {
				return message.getTextValue();
			}
		} catch (Exception e) {
			// not JSON: the generic text below
		}
		return "Oops! Something went wrong. Please try again.";
	}

	/** count copies of c. */
	public static String repeat(char c, int count) {
		StringBuilder text = new StringBuilder(count);
		for (int i = 0; i < count; i++) {
			text.append(c);
		}
		return text.toString();
	}
}
