package unnamed;

import com.pnsol.sdk.exception.ServiceCallException;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * The payment SDK's beans to and from JSON (Jackson 1).
 */
public final class JsonMapper {
	private static final ObjectMapper mapper = new ObjectMapper();

	public static byte[] toJson(Object value) throws ServiceCallException {
		try {
			return mapper.writeValueAsBytes(value);
		} catch (IOException e) {
			throw new ServiceCallException(e.getMessage());
		}
	}

	/** Reads json into the properties of value and returns value. */
	public static Object fromJson(byte[] json, Object value) throws ServiceCallException {
		try {
			return mapper.readerForUpdating(value).readValue(json);
		} catch (IOException e) {
			throw new ServiceCallException(e.getMessage());
		}
	}
}
