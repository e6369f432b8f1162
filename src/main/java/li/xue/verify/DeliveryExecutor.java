/*
 * Main-thread hand-off through which the dispatcher threads deliver each reply or error to its
 * request.
 */
package li.xue.verify;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands each reply or error to the request's callbacks on the main thread. A runnable given with
 * a reply runs after it.
 */
public class DeliveryExecutor {

	/**
	 * Bound to the main looper, so deliver always runs on the UI thread, whichever dispatcher
	 * thread posted.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void postResponse(Request<?> request, Response<?> response) {
		postResponse(request, response, null);
	}

	public void postResponse(Request<?> request, Response<?> response, Runnable runnable) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver(request, response, runnable);
			}
		});
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void deliver(Request request, Response response, Runnable runnable) {
		if (response.error == null) {
			request.deliverResponse(response.result);
		} else {
			request.deliverError(response.error);
		}
		// An intermediate reply leaves the request unfinished, since a later reply for it is still
		// to come; any other reply, an error included, logs the request as finished.
		if (!response.intermediate) {
			request.finish("done");
		}
		if (runnable != null) {
			runnable.run();
		}
	}
}
