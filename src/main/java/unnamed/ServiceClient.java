/*
 * Wraps each request object as a single JSON body entity in a new HttpResponse with a JSON content
 * type; nothing goes out until the caller reads the response. The three plain post methods differ
 * only in argument types and order. postTransaction first fills the host request's user id, token,
 * type, customer details and customer id. postEmiTransaction adds EMI details and then delegates
 * to postTransaction.
 */
package unnamed;

import android.content.Context;

import com.pnsol.sdk.exception.ServiceCallException;
import com.pnsol.sdk.miura.request.HostRequest;
import com.pnsol.sdk.vo.AcquirerEmiDetailsVO;
import com.pnsol.sdk.vo.BaseVO;
import com.pnsol.sdk.vo.CustomerDetailsVO;
import com.pnsol.sdk.vo.RKI_Checkvo;
import com.pnsol.sdk.vo.SwipePinAndSchemeVO;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Requests to the payment host, each a JSON body in an HttpResponse, which sends it when it is
 * first read. Transactions take the session's user id and token, their type and customer.
 */
public final class ServiceClient {

	public static HttpResponse postBaseRequest(String url, BaseVO request)
			throws ServiceCallException {
		return post(url, request);
	}

	public static HttpResponse postPinPromptCheck(SwipePinAndSchemeVO request, String url)
			throws ServiceCallException {
		return post(url, request);
	}

	public static HttpResponse postRkiRequest(String url, RKI_Checkvo request)
			throws ServiceCallException {
		return post(url, request);
	}

	public static HttpResponse postTransaction(Context context, HostRequest request, String url,
			String transactionType, CustomerDetailsVO customerDetails, String customerId)
			throws ServiceCallException {
		// A new SessionHelper per call reads the preferences as they are now, so the latest saved
		// user and token are used.
		SessionHelper session = new SessionHelper(context);
		request.setUserId(session.getUserId(session.getUserKey()));
		// The token is stored under the user id followed by "token"; with no user saved, the id is
		// null, the key becomes "nulltoken" and the token is normally null too.
		request.setToken(session.getValue(session.getUserId(session.getUserKey()) + "token"));
		request.setTransactionType(transactionType);
		request.setCustomerDetails(customerDetails);
		request.setCustomerId(customerId);
		return post(url, request);
	}

	public static HttpResponse postEmiTransaction(Context context, HostRequest request, String url,
			String transactionType, CustomerDetailsVO customerDetails, String customerId,
			AcquirerEmiDetailsVO emiDetails) throws ServiceCallException {
		// EMI details are set before delegating, so they go out in the same JSON body as the rest
		// of the request.
		request.setEmiDetails(emiDetails);
		return postTransaction(context, request, url, transactionType, customerDetails, customerId);
	}

	private static HttpResponse post(String url, Object request) throws ServiceCallException {
		HttpResponse response = new HttpResponse(url);
		response.addHeader("Content-Type", "application/json");
		ArrayList<HttpEntity> httpEntityList = new ArrayList<HttpEntity>();
		// The request is turned into bytes here, so changing the object after this call does not
		// change the body that is sent.
		httpEntityList.add(new ByteArrayEntity(JsonMapper.toJson(request)));
		response.setEntities(httpEntityList);
		return response;
	}
}
