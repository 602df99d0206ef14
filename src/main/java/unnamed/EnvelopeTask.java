package unnamed;

import android.os.Message;

/**
 * The key exchange brought a digital envelope for the terminal: keeps it in the session under the
 * terminal's serial followed by "envelope" and tells the handler (-1) to start again. No screen
 * reaches it.
 */
public class EnvelopeTask implements Runnable {
	private final PaymentProcessor processor;
	private final String envelope;

	public EnvelopeTask(PaymentProcessor processor, String envelope) {
		this.processor = processor;
		this.envelope = envelope;
	}

	@Override
	public void run() {
		processor.sessionHelper.saveStatus(processor.terminalSerial + "envelope", envelope);
		processor.sessionHelper.commit();
		PaymentProcessor.disconnectDevice();
		processor.handler.sendMessage(Message.obtain(processor.handler, -1,
				"Card reader key received. Please start the transaction again."));
	}
}
