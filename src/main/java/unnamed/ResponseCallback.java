/*
 * Listens for the reader's connection closing; each close event posts one fixed message with what
 * -2 to the handler given at construction.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.event.DeviceEventListener;

/**
 * Tells the handler (what -2) when the reader's connection closes.
 */
public class ResponseCallback implements DeviceEventListener<ConnectionCloseEvent> {
	private final Handler handler;

	public ResponseCallback(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onEvent(ConnectionCloseEvent event) {
		handler.sendMessage(Message.obtain(handler, -2, "Bluetooth Disconnected."));
	}
}
