/*
 * Wires up one NetworkDispatcher that feeds an unbounded output queue shared by four
 * HttpDispatcher threads. All of them are started in the constructor and share one
 * DeliveryExecutor.
 */
package li.xue.verify;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The request queue: NetworkDispatcher looks each request up in the cache and passes it on, and
 * the HttpDispatcher threads send it to the server. Replies reach the callbacks on the main thread.
 */
public class NetworkQueue {

	private static final int HTTP_THREADS = 4;

	private final BlockingQueue<Request<?>> inputQueue = new LinkedBlockingQueue<Request<?>>();

	public NetworkQueue() {
		BlockingQueue<Request<?>> outputQueue = new LinkedBlockingQueue<Request<?>>();
		DeliveryExecutor delivery = new DeliveryExecutor();
		new NetworkDispatcher(inputQueue, outputQueue, new Cache(), delivery).start();
		for (int i = 0; i < HTTP_THREADS; i++) {
			new HttpDispatcher(outputQueue, delivery).start();
		}
	}

	public void add(Request<?> request) {
		request.addMarker("add-to-queue");
		// The queue has no size limit, so add returns at once and never waits for a dispatcher.
		inputQueue.add(request);
	}
}
