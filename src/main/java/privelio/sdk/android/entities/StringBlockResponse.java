package privelio.sdk.android.entities;

import privelio.sdk.android.transport.ResponseStatus;
import privelio.sdk.android.transport.WsHttpResponse;

/**
 * Response carrying a block of text, such as the remote config or the server version.
 */
public class StringBlockResponse extends BaseResponse {

    private String value;

    public StringBlockResponse() {
    }

    public StringBlockResponse(ResponseStatus status, String statusMessage, WsHttpResponse httpResponse) {
        super(status, statusMessage, httpResponse);
    }

    /**
     * getHttpResponse returns null for a response built this way.
     */
    public StringBlockResponse(ResponseStatus status, String statusMessage, String value) {
        super(status, statusMessage, null);
        this.value = value;
    }

    /**
     * Null for responses built with the HTTP-response constructor when no body filled it.
     */
    public String getValue() {
        return value;
    }
}
