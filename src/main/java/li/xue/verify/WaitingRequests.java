/*
 * Tracks, per cache key, whether a request is already on outputQueue and which later requests wait
 * for it. A key mapped to null means one request is in flight with no waiters; a key mapped to a
 * list holds its waiters. tryAddToWaiting enters requests; when the in-flight one ends, a usable
 * cached response goes to every waiter, otherwise the next waiter is sent in its place.
 */
package li.xue.verify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class WaitingRequests implements ResponseDelivery {


	private final NetworkDispatcher dispatcher;

	private final Map<String, List<Request<?>>> waitingByKey = new HashMap<String, List<Request<?>>>();


	WaitingRequests(NetworkDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	/**
	 * A missing or expired cache entry cannot serve the waiters, so finish hands the key on.
	 * Example: A in flight with waiters [B, C]; if A's response carries a valid entry, B and C
	 * both get it and the key is dropped.
	 */
	@Override
	public void postResponse(Request<?> request, Response<?> response) {
		if (response.cacheEntry == null || response.cacheEntry.isExpired()) {
			finish(request);
			return;
		}

		String cacheKey = request.getCacheKey();
		List<Request<?>> waitingRequests = null;
		synchronized (this) {
			// The map changes under the lock, but waiters are delivered after it is released.
			waitingRequests = waitingByKey.remove(cacheKey);
		}


		if (waitingRequests != null) {
			if (QueueLog.enabled) {
				QueueLog.verbose(decodeString(195, 241, 1764), waitingRequests.size(), cacheKey);
			}

			for (Request<?> waiting : waitingRequests) {
				dispatcher.delivery.postResponse(waiting, response);
			}
		}
	}

	@Override
	public synchronized void finish(Request<?> request) {
		String cacheKey = request.getCacheKey();
		List<Request<?>> waitingRequests = waitingByKey.remove(cacheKey);
		if (waitingRequests != null && !waitingRequests.isEmpty()) {
			if (QueueLog.enabled) {
				QueueLog.verbose(decodeString(108, 162, 1465), waitingRequests.size(), cacheKey);
			}
			// The rest of the list goes back so the key stays present and new arrivals keep
			// waiting: with [B, C], B goes to outputQueue and the map holds [C]. A null or empty
			// list just removes the key, so the next request for it goes out itself.
			Request<?> nextInQueue = waitingRequests.remove(0);
			waitingByKey.put(cacheKey, waitingRequests);
			nextInQueue.setResponseDelivery(this);
			try {
				dispatcher.outputQueue.put(nextInQueue);
			} catch (InterruptedException iex) {
				QueueLog.error(decodeString(162, 195, 2178), iex.toString());
				Thread.currentThread().interrupt();
				dispatcher.quit();
			}
		}
	}

	final synchronized boolean tryAddToWaiting(Request<?> request) {
		String cacheKey = request.getCacheKey();
		// A null value means one request is in flight and none waits yet, so the list is created
		// for the first waiter.
		if (waitingByKey.containsKey(cacheKey)) {
			List<Request<?>> stagedRequests = waitingByKey.get(cacheKey);
			if (stagedRequests == null) {
				stagedRequests = new ArrayList<Request<?>>();
			}
			request.addMarker(decodeString(0, 20, 9306));
			stagedRequests.add(request);
			waitingByKey.put(cacheKey, stagedRequests);
			if (QueueLog.enabled) {
				QueueLog.debug(decodeString(20, 74, 1339), cacheKey);
			}
			return true;
		} else {
			// Marks the key as in flight; the caller sends this request to outputQueue itself,
			// with this object as its response delivery.
			waitingByKey.put(cacheKey, null);
			request.setResponseDelivery(this);
			if (QueueLog.enabled) {
				QueueLog.debug(decodeString(74, 108, 9329), cacheKey);
			}
			return false;
		}
	}
	

	private static short[] encodedTable = {
			9261, 9275, 9267, 9262, 9267, 9268, 9277, 9335, 9276, 9269, 
			9256, 9335, 9256, 9279, 9257, 9258, 9269, 9268, 9257, 9279, 
			1385, 1374, 1354, 1358, 1374, 1352, 1359, 1307, 1373, 1364, 
			1353, 1307, 1368, 1370, 1368, 1363, 1374, 1392, 1374, 1346, 
			1286, 1310, 1352, 1307, 1362, 1352, 1307, 1362, 1365, 1307, 
			1373, 1367, 1362, 1372, 1363, 1359, 1303, 1307, 1355, 1358, 
			1359, 1359, 1362, 1365, 1372, 1307, 1364, 1365, 1307, 1363, 
			1364, 1367, 1375, 1301, 9247, 9236, 9222, 9297, 9219, 9236, 
			9216, 9220, 9236, 9218, 9221, 9309, 9297, 9218, 9236, 9247, 
			9237, 9240, 9247, 9238, 9297, 9221, 9246, 9297, 9247, 9236, 
			9221, 9222, 9246, 9219, 9242, 9297, 9300, 9218, 1436, 1501, 
			1433, 1486, 1496, 1488, 1485, 1488, 1495, 1502, 1433, 1483, 
			1500, 1480, 1484, 1500, 1482, 1485, 1482, 1433, 1503, 1494, 
			1483, 1433, 1498, 1496, 1498, 1489, 1500, 1522, 1500, 1472, 
			1412, 1436, 1482, 1410, 1433, 1483, 1500, 1482, 1500, 1495, 
			1501, 1433, 1485, 1494, 1433, 1495, 1500, 1485, 1486, 1494, 
			1483, 1490, 2241, 2285, 2295, 2286, 2278, 2284, 2213, 2294, 
			2210, 2275, 2278, 2278, 2210, 2288, 2279, 2291, 2295, 2279, 
			2289, 2294, 2210, 2294, 2285, 2210, 2291, 2295, 2279, 2295, 
			2279, 2220, 2210, 2215, 2289, 1718, 1665, 1672, 1665, 1669, 
			1687, 1677, 1674, 1667, 1732, 1729, 1664, 1732, 1683, 1669, 
			1677, 1680, 1677, 1674, 1667, 1732, 1686, 1665, 1685, 1681, 
			1665, 1687, 1680, 1687, 1732, 1666, 1675, 1686, 1732, 1671, 
			1669, 1671, 1676, 1665, 1711, 1665, 1693, 1753, 1729, 1687, 
			1738
	};
	
	private static String decodeString(int start, int end, int key) {
		char[] buf = new char[end - start];
		for (int i = 0; i < end - start; i++) {
			buf[i] = (char) (encodedTable[start + i] ^ key);
		}
		return new String(buf);
	}
}
