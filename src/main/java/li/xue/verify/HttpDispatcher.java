/*
 * Each thread blocks on the shared queue, sends one request at a time through a retry loop of HTTP
 * attempts, and hands the raw bytes and headers to the request's parseNetworkResponse. The result
 * goes out twice: to the main-thread DeliveryExecutor and to the request's own ResponseDelivery. A
 * failure instead posts an error Response and tells the ResponseDelivery to finish.
 */
package li.xue.verify;

import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

/**
 * The network stage: takes the requests that NetworkDispatcher passes on, sends them over
 * HttpURLConnection and delivers the parsed reply or the error. A timed-out attempt is retried as
 * the request's RetryPolicy allows; a reply outside 2xx is a ServerException, no reply a
 * NetworkException. When the system property li.xue.verify.server is set (e.g.
 * http://127.0.0.1:8080), it replaces the scheme, host and port of every request's address.
 */
class HttpDispatcher extends Thread {

	static final String SERVER_PROPERTY = "li.xue.verify.server";

	private final BlockingQueue<Request<?>> queue;

	private final DeliveryExecutor delivery;

	HttpDispatcher(BlockingQueue<Request<?>> queue, DeliveryExecutor delivery) {
		this.queue = queue;
		this.delivery = delivery;
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		while (true) {
			try {
				processRequest(queue.take());
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void processRequest(Request<?> request) {
		request.addMarker("network-queue-take");
		try {
			Response<?> response = request.parseNetworkResponse(performRequest(request));
			delivery.postResponse(request, response);
			// responseDelivery is used without a null check, so it must be set on every request
			// before the request reaches this queue.
			request.responseDelivery.postResponse(request, response);
		} catch (ErrorInfo error) {
			delivery.postResponse(request, new Response<Object>(error));
			request.responseDelivery.finish(request);
		}
	}

	private static NetworkResponse performRequest(Request<?> request) throws ErrorInfo {
		// The loop ends only by returning a 2xx reply or through an exception. After a timeout it
		// goes round again once retryPolicy.retry returns, so that call is what must throw to stop
		// retrying.
		while (true) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) serverUrl(request.url).openConnection();
				connection.setConnectTimeout(request.retryPolicy.getCurrentTimeout());
				connection.setReadTimeout(request.retryPolicy.getCurrentTimeout());
				connection.setRequestMethod(request.method == 1 ? "POST" : "GET");
				for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
				byte[] body = request.getBody();
				if (body != null) {
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					out.write(body);
					out.close();
				}
				int status = connection.getResponseCode();
				// A status of 400 or more reads the error stream, and anything below that reads
				// the input stream; for a 404 the error body is read and then thrown inside a
				// ServerException.
				NetworkResponse response = new NetworkResponse(readAll(status < 400
						? connection.getInputStream() : connection.getErrorStream()), headersOf(connection));
				if (status < 200 || status > 299) {
					throw new ServerException(response);
				}
				return response;
			} catch (SocketTimeoutException e) {
				request.addMarker("socket-timeout-retry");
				request.retryPolicy.retry(new NetworkException());
			} catch (IOException e) {
				// Any other I/O failure, a malformed address included, ends the request at once
				// without a retry.
				throw new NetworkException();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}

	static URL serverUrl(String url) throws MalformedURLException {
		String server = System.getProperty(SERVER_PROPERTY);
		URL address = new URL(url);
		// The scheme, host and port come from the property, and the path and query come from the
		// request's address; a fragment is dropped because getFile does not include it.
		return server == null ? address : new URL(new URL(server), address.getFile());
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[Constants.bufferSize];
			for (int count; (count = in.read(buffer)) != -1; ) {
				bytes.write(buffer, 0, count);
			}
			// A null stream, which getErrorStream can return, yields an empty array rather than an
			// error.
			in.close();
		}
		return bytes.toByteArray();
	}

	private static Map<String, String> headersOf(HttpURLConnection connection) {
		Map<String, String> headers = new HashMap<String, String>();
		for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
			if (field.getKey() != null) {
				// Only the first value of a repeated header is kept; the null key that
				// HttpURLConnection uses for the status line is skipped.
				headers.put(field.getKey(), field.getValue().get(0));
			}
		}
		return headers;
	}
}
