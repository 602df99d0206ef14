package unnamed;

import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.CountDownLatch;

/**
 * Keeps the event the reader reports in event; await() blocks until it has come.
 */
public class CompletionListener<T> implements DeviceEventListener<T> {
	public T event;
	private final CountDownLatch done = new CountDownLatch(1);

	@Override
	public void onEvent(T event) {
		this.event = event;
		done.countDown();
	}

	public void await() throws InterruptedException {
		done.await();
	}
}
