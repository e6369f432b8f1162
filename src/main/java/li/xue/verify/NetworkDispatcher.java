/*
 * Background thread that takes requests from inputQueue and answers each from the cache when it
 * can. A missing or hard-expired entry sends the request to outputQueue, a fresh entry is parsed
 * and delivered at once, and a soft-expired entry is delivered as an intermediate response before
 * the request is queued again. WaitingRequests shares outputQueue and delivery and holds back
 * later requests for a cache key that is already on its way.
 */
package li.xue.verify;

import android.os.Process;
import android.support.annotation.VisibleForTesting;

import java.util.concurrent.BlockingQueue;

public class NetworkDispatcher extends Thread {

	private static final boolean DEBUG_ENABLED = QueueLog.enabled;

	private final BlockingQueue<Request<?>> inputQueue;

	final BlockingQueue<Request<?>> outputQueue;

	private final Cache cache;

	/**
	 * volatile so a quit() call from another thread is seen here when the thread wakes from the
	 * interrupt.
	 */
	private volatile boolean quit = false;

	final DeliveryExecutor delivery;

	private final WaitingRequests waitingManager;

	public NetworkDispatcher(BlockingQueue<Request<?>> inputQueue,
			BlockingQueue<Request<?>> outputQueue, Cache cache, DeliveryExecutor delivery) {
		this.inputQueue = inputQueue;
		this.outputQueue = outputQueue;
		this.cache = cache;
		this.delivery = delivery;
		this.waitingManager = new WaitingRequests(this);
	}


	@Override
	public void run() {
		if (DEBUG_ENABLED) {
			QueueLog.verbose(decodeString(114, 134, -18623));
		}
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		// Cache setup runs on this thread before the first take, not on the thread that started
		// the dispatcher.
		cache.initialize();
		while (true) {
			try {
				takeAndProcess();
			} catch (InterruptedException e) {
				// An interrupt without quit() is only logged and the loop keeps taking requests;
				// after quit() the flag is restored and the thread ends.
				if (quit) {
					Thread.currentThread().interrupt();
					return;
				}
				QueueLog.error(decodeString(134, 215, -23267));
			}
		}
	}

	private void takeAndProcess() throws InterruptedException {
		Request<?> request = inputQueue.take();
		processRequest(request);
	}

	public void quit() {
		quit = true;
		interrupt();
	}


	@VisibleForTesting
	void processRequest(Request<?> request) throws InterruptedException {
		request.addMarker(decodeString(0, 16, 13));


		// A request cancelled while queued is finished here and never reaches the cache or
		// outputQueue.
		if (request.isCanceled()) {
			request.finish(decodeString(16, 38, 9604));
			return;
		}

		CacheEntry entry = cache.get(request.getCacheKey());
		if (entry == null) {
			request.addMarker(decodeString(38, 48, 2167));

			// Only the first request for a cache key goes to outputQueue; later ones wait in
			// waitingManager for its result.
			if (!waitingManager.tryAddToWaiting(request)) {
				outputQueue.put(request);
			}
			return;
		}

		if (entry.isExpired()) {
			request.addMarker(decodeString(48, 65, 4365));
			request.setCacheEntry(entry);

			if (!waitingManager.tryAddToWaiting(request)) {
				outputQueue.put(request);
			}
			return;
		}

		request.addMarker(decodeString(65, 74, 7161));
		Response<?> response = request.parseNetworkResponse(new NetworkResponse(
				entry.data, entry.responseHeaders));
		request.addMarker(decodeString(74, 90, 7232));

		// An entry past softTtl but not ttl is still used: its parsed response is marked
		// intermediate and the refresh follows.
		if (!entry.isSoftExpired()) {
			delivery.postResponse(request, response);
		} else {
			request.addMarker(decodeString(90, 114, 307));
			request.setCacheEntry(entry);
			response.intermediate = true;

			// If no request for this key is in flight, this one becomes it, and ReEnqueueTask puts
			// it on outputQueue after the cached response is posted; otherwise it waits for the
			// in-flight result and only the cached response is posted now.
			if (!waitingManager.tryAddToWaiting(request)) {
				delivery.postResponse(request, response, new ReEnqueueTask(this,
						request));
			} else {
				delivery.postResponse(request, response);
			}
		}
	}

	private static short[] encodedTable = {
			110, 108, 110, 101, 104, 32, 124, 120, 104, 120, 104, 32, 
			121, 108, 102, 104, 9703, 9701, 9703, 9708, 9697, 9641, 
			9696, 9709, 9719, 9703, 9701, 9718, 9696, 9641, 9703, 9701, 
			9706, 9703, 9697, 9704, 9697, 9696, 2068, 2070, 2068, 2079, 
			2066, 2138, 2074, 2078, 2052, 2052, 4462, 4460, 4462, 4453, 
			4456, 4384, 4453, 4452, 4473, 4384, 4456, 4469, 4477, 4452, 
			4479, 4456, 4457, 7066, 7064, 7066, 7057, 7068, 7124, 7057, 
			7056, 7053, 7203, 7201, 7203, 7208, 7205, 7277, 7208, 7209, 
			7220, 7277, 7216, 7201, 7218, 7219, 7205, 7204, 336, 338, 
			336, 347, 342, 286, 347, 346, 327, 286, 321, 342, 
			341, 321, 342, 320, 347, 286, 349, 342, 342, 343, 
			342, 343, -18638, -18635, -18656, -18637, -18635, -18591, -18641, -18652, 
			-18634, -18591, -18651, -18648, -18638, -18639, -18656, -18635, -18654, -18647, 
			-18652, -18637, -23212, -23174, -23181, -23182, -23185, -23180, -23181, -23174, 
			-23235, -23186, -23187, -23192, -23185, -23180, -23182, -23192, -23186, -23235, 
			-23180, -23181, -23191, -23176, -23185, -23185, -23192, -23187, -23191, -23235, 
			-23182, -23173, -23235, -23202, -23172, -23170, -23179, -23176, -23207, -23180, 
			-23186, -23187, -23172, -23191, -23170, -23179, -23176, -23185, -23235, -23191, 
			-23179, -23185, -23176, -23172, -23175, -23258, -23235, -23192, -23186, -23176, 
			-23235, -23188, -23192, -23180, -23191, -23243, -23244, -23235, -23191, -23182, 
			-23235, -23191, -23176, -23185, -23184, -23180, -23181, -23172, -23191, -23176, 
			-23235, -23180, -23191
	};
	
	private static String decodeString(int start, int end, int key) {
		char[] buf = new char[end - start];
		for (int i = 0; i < end - start; i++) {
			buf[i] = (char) (encodedTable[start + i] ^ key);
		}
		return new String(buf);
	}

}
