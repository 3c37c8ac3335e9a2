/*
 * Adds nothing to BaseResponse: the no-argument constructor leaves every field at its default, and
 * the other passes status, message and HTTP response straight to the parent.
 */
package privelio.sdk.android.entities;

import privelio.sdk.android.transport.ResponseStatus;
import privelio.sdk.android.transport.WsHttpResponse;

/**
 * Response to a crash report upload.
 */
public class SnapshotResponse extends BaseResponse {

    public SnapshotResponse() {
    }

    public SnapshotResponse(ResponseStatus status, String statusMessage, WsHttpResponse httpResponse) {
        super(status, statusMessage, httpResponse);
    }
}
