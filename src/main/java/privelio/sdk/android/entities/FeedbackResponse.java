package privelio.sdk.android.entities;

import privelio.sdk.android.transport.ResponseStatus;
import privelio.sdk.android.transport.WsHttpResponse;

/**
 * Response to a feedback upload; code identifies the feedback on the server.
 */
public class FeedbackResponse extends BaseResponse {

    /**
     * There is no setter, so this stays null for a response built with the status constructor.
     */
    private String code;

    public FeedbackResponse() {
    }

    /**
     * The code stays null here; only a parsed body fills it.
     */
    public FeedbackResponse(ResponseStatus status, String statusMessage, WsHttpResponse httpResponse) {
        super(status, statusMessage, httpResponse);
    }

    public String getCode() {
        return code;
    }
}
