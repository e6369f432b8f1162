/*
 * Runnable that puts one request back on the dispatcher's outputQueue; an interrupt during the
 * blocking put restores the interrupt flag and leaves the request unqueued.
 */
package li.xue.verify;

class ReEnqueueTask implements Runnable {

	final NetworkDispatcher dispatcher;
	final Request request;

	
	ReEnqueueTask(NetworkDispatcher dispatcher, Request request) {
		this.dispatcher = dispatcher;
		this.request = request;
	}

	@Override
	public void run() {
		try {
			dispatcher.outputQueue.put(request);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
