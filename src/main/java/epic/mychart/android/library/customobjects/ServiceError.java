package epic.mychart.android.library.customobjects;

/**
 * A failed service request: the cause, whose message is the one shown to the user.
 */
public class ServiceError {

    private Exception exception;

    public ServiceError() {
    }

    public ServiceError(Exception exception) {
        this.exception = exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public String getMessage() {
        return exception != null ? exception.getMessage() : null;
    }
}
