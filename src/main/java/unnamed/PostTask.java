package unnamed;

import android.os.Message;

/**
 * The reader had no key, so the EMV applications were loaded into it: marks the terminal SUCCESS in
 * the session and tells the handler (-1) to start the transaction again.
 */
public class PostTask implements Runnable {
	private final PaymentProcessor processor;

	public PostTask(PaymentProcessor processor) {
		this.processor = processor;
	}

	@Override
	public void run() {
		processor.sessionHelper.saveStatus(processor.terminalSerial, "SUCCESS");
		processor.sessionHelper.commit();
		PaymentProcessor.disconnectDevice();
		processor.handler.sendMessage(Message.obtain(processor.handler, -1,
				"Card reader updated. Please start the transaction again."));
	}
}
