/*
 * Runs off the main thread after the chip session ends. It puts the hex EMV result into the shared
 * host request as ICC data and posts it through ServiceClient with the processor's transaction
 * type and customer. On status 200 it reads the reply into hostResponse and hands off to
 * NoPinTask.sendResult. Any other status or a service error disconnects the reader and sends the
 * error text with what -1.
 */
package unnamed;

import android.os.Message;

import com.pnsol.sdk.exception.ServiceCallException;
import com.pnsol.sdk.miura.emv.tlv.ISOUtil;
import com.pnsol.sdk.vo.HostResponse;

/**
 * The chip session finished: posts its EMV data (approved or not) to chipResponsePath, then the
 * result (what 1018 with the TransactionVO) or the host's refusal (-1).
 */
public class RequestTask implements Runnable {
	private final PaymentProcessor processor;

	public RequestTask(PaymentProcessor processor) {
		this.processor = processor;
	}

	@Override
	public void run() {
		try {
			processor.hostRequest.setIccData(ISOUtil.hex2byte(processor.emvResultData));
			processor.httpResponse = ServiceClient.postTransaction(processor.context,
					processor.hostRequest,
					"https://secure.payments.example/mpaysdk/V1.2" + PaymentProcessor.chipResponsePath,
					processor.transactionType, processor.customerDetails, processor.customerId);
			// getBody sends the request; the getStatusCode call after it reuses the cached status
			// rather than posting again.
			byte[] responseStream = processor.httpResponse.getBody();
			if (processor.httpResponse.getStatusCode() == 200) {
				// hostResponse has to be filled before sendResult, which copies it into the
				// TransactionVO.
				processor.hostResponse = (HostResponse) JsonMapper.fromJson(responseStream,
						new HostResponse());
				NoPinTask.sendResult(processor);
			} else {
				PaymentProcessor.disconnectDevice();
				// The host's own message is shown when the error reply carries one, otherwise the
				// generic text.
				processor.handler.sendMessage(Message.obtain(processor.handler, -1,
						ErrorMessageParser.parse(responseStream)));
			}
		} catch (ServiceCallException e) {
			PaymentProcessor.disconnectDevice();
			processor.handler.sendMessage(Message.obtain(processor.handler, -1, e.getMessage()));
		}
	}
}
