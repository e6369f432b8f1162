/*
 * NetworkException subtype whose constructors only pass through to the parent.
 */
package li.xue.verify;

@SuppressWarnings("serial")
public class ServerException extends NetworkException {
    public ServerException() {
        super();
    }

    public ServerException(NetworkResponse response) {
        super(response);
    }
}
