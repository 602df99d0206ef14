package unnamed;

/**
 * Started once the reader is connected: runs the card transaction.
 */
public class DeviceMonitorTask implements Runnable {
	private final PaymentProcessor processor;

	public DeviceMonitorTask(PaymentProcessor processor) {
		this.processor = processor;
	}

	@Override
	public void run() {
		processor.startCardTransaction();
	}
}
