/*
 * Outcome categories for server responses; convertResponse produces Error and Failed.
 */
package privelio.sdk.android.transport;

public enum ResponseStatus {
    Unknown,
    Success,
    Failed,
    Error,
    Warning,
    Retry,
    New,
    Action
}
