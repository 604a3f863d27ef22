// Stand-in for the request library's error (no registry serves the library): a transport failure,
// or an answer whose HTTP status is not 2xx.
package app.network.error;

public class ApiError extends Exception
{
    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;
    private final String response;

    public ApiError(int errorCode, String errorBody, String errorDetail, String response, Throwable cause)
    {
        super(cause == null ? errorDetail : cause.toString(), cause);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.errorDetail = errorDetail;
        this.response = response;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getErrorBody()
    {
        return errorBody;
    }

    public String getErrorDetail()
    {
        return errorDetail;
    }

    public String getResponse()
    {
        return response;
    }
}
