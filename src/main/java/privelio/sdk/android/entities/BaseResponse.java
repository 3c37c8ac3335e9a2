package privelio.sdk.android.entities;

import privelio.sdk.android.transport.ResponseStatus;
import privelio.sdk.android.transport.WsHttpResponse;

/**
 * Common part of every server response: status, message and the action the server asks for.
 */
public class BaseResponse {

    /**
     * What the server asks the SDK to do after a successful call.
     */
    public enum Action {
        NONE, DISABLE_VERSION, THROTTLE_CRASH
    }

    private ResponseStatus status;
    private String statusMessage;
    /**
     * NONE when the JSON leaves the field out; getAction also turns an explicit null into NONE.
     */
    private Action action = Action.NONE;
    /**
     * transient, so serialization skips it; it is filled only by the constructor or
     * setHttpResponse.
     */
    private transient WsHttpResponse httpResponse;

    /**
     * Leaves status and message null until they are filled from the response body.
     */
    public BaseResponse() {
    }

    public BaseResponse(ResponseStatus status, String statusMessage, WsHttpResponse httpResponse) {
        this.status = status;
        this.statusMessage = statusMessage;
        this.httpResponse = httpResponse;
    }

    public ResponseStatus getStatus() {
        return status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * Never null: a missing or unknown action in the JSON reads as NONE.
     */
    public Action getAction() {
        return action != null ? action : Action.NONE;
    }

    public WsHttpResponse getHttpResponse() {
        return httpResponse;
    }

    public void setHttpResponse(WsHttpResponse httpResponse) {
        this.httpResponse = httpResponse;
    }
}
