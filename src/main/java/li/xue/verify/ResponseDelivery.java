/*
 * HttpDispatcher calls postResponse after a parsed reply and finish after an error, always from
 * its worker thread.
 */
package li.xue.verify;

/**
 * Told when a request that went to the network is done: postResponse with its reply, or finish
 * when there is no usable reply.
 */
interface ResponseDelivery {
	void postResponse(Request<?> request, Response<?> response);

	void finish(Request<?> request);
}
