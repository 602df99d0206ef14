/*
 * Holds one POST and its outcome: callers add headers and body entities, and the first getBody or
 * getStatusCode sends the request and caches the status and body for later calls. URLs under the
 * HOST_ORIGIN prefix are moved onto the origin named by the payment.host system property, keeping
 * their path; other URLs go out unchanged. Any IOException while sending becomes a
 * ServiceCallException.
 */
package unnamed;

import com.pnsol.sdk.exception.ServiceCallException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * One POST to the payment host: headers and body entities are set first, and the first getBody()
 * or getStatusCode() sends it. The host's origin, https://secure.payments.example, is a setting:
 * the system property payment.host (by default the stand-in at http://localhost:18089).
 */
public class HttpResponse {
	private static final String HOST_ORIGIN = "https://secure.payments.example";
	private final String url;
	/**
	 * Insertion order is kept, so headers are set in the order they were added; adding a name
	 * twice keeps the later value.
	 */
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private List<HttpEntity> entities = new ArrayList<HttpEntity>();
	/**
	 * Set only after a full exchange, so a send that throws leaves it false and the next getter
	 * tries again.
	 */
	private boolean sent;
	private int statusCode;
	private byte[] body;

	public HttpResponse(String url) {
		this.url = url;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void setEntities(List<HttpEntity> entities) {
		this.entities = entities;
	}

	public byte[] getBody() throws ServiceCallException {
		send();
		return body;
	}

	public int getStatusCode() throws ServiceCallException {
		send();
		return statusCode;
	}

	/**
	 * Synchronized so two threads reading at once share one request instead of posting twice.
	 */
	private synchronized void send() throws ServiceCallException {
		if (sent) {
			return;
		}
		// The prefix includes the slash, so only paths under the origin are rewritten: the origin
		// plus "/mpaysdk/x" becomes the payment.host value plus "/mpaysdk/x".
		String target = url.startsWith(HOST_ORIGIN + "/")
				? System.getProperty("payment.host", "http://localhost:18089") + url.substring(HOST_ORIGIN.length())
				: url;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			OutputStream out = connection.getOutputStream();
			// Entities are written back to back into one body, in list order; with none the body
			// is empty.
			for (HttpEntity entity : entities) {
				entity.writeTo(out);
			}
			out.close();
			statusCode = connection.getResponseCode();
			// Statuses of 400 and above are read from the error stream, which can be null; the
			// loop below then ends at once and the body is an empty array.
			InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			body = bytes.toByteArray();
			connection.disconnect();
			sent = true;
		} catch (IOException e) {
			// Only the message is passed on; the IOException is not attached as the cause.
			throw new ServiceCallException(e.getMessage());
		}
	}
}
