package unnamed;

import android.os.Message;

import com.pnsol.sdk.exception.ServiceCallException;
import com.pnsol.sdk.vo.TransactionVO;

/**
 * A swiped card the host wants no PIN for: sends the host request, then the result (what 1018 with
 * the TransactionVO). A refusal reaches the handler from sendHostRequest.
 */
public class NoPinTask implements Runnable {
	private final PaymentProcessor processor;

	public NoPinTask(PaymentProcessor processor) {
		this.processor = processor;
	}

	@Override
	public void run() {
		try {
			processor.sendHostRequest(processor.hostRequest);
			if (processor.httpResponse.getStatusCode() == 200) {
				sendResult(processor);
			}
		} catch (ServiceCallException e) {
			PaymentProcessor.disconnectDevice();
			processor.handler.sendMessage(Message.obtain(processor.handler, -1, e.getMessage()));
		}
	}

	/** Hands the request and the host's response, sensitive data cleared, to the handler (1018). */
	static void sendResult(PaymentProcessor processor) {
		TransactionVO vo = new TransactionVO();
		// a transaction whose PIN the host verified needs no signature
		processor.hostRequest.setPinVerifiedFlag(processor.pinVerified);
		vo.setHostRequest(processor.hostRequest);
		vo.setHostResponse(processor.hostResponse);
		PaymentProcessor.clearSensitiveData(vo);
		PaymentProcessor.disconnectDevice();
		processor.handler.sendMessage(Message.obtain(processor.handler, 1018, vo));
	}
}
