package unnamed;

import android.os.Message;

import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.util.ISOUtils;

/**
 * The PIN pad's outcome: the PIN block and its KSN go into the host request, which then goes on as
 * in NoPinTask; a cancel or a failure goes to the handler with what -1.
 */
public class PinCallback implements DeviceEventListener<PinInputEvent> {
	private final PaymentProcessor processor;

	public PinCallback(PaymentProcessor processor) {
		this.processor = processor;
	}

	@Override
	public void onEvent(PinInputEvent event) {
		if (event.isSuccess()) {
			processor.hostRequest.setPinData(ISOUtils.hexString(event.getPinBlock()));
			processor.hostRequest.setPinKsn(ISOUtils.hexString(event.getKsn()));
			new Thread(new NoPinTask(processor)).start();
		} else {
			PaymentProcessor.disconnectDevice();
			processor.handler.sendMessage(Message.obtain(processor.handler, -1,
					event.isUserCanceled() ? "Transaction cancelled by Merchant/Customer."
							: event.getException().getMessage()));
		}
	}
}
