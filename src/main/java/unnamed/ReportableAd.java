/*
 * Lets ad reporting code read an ad's request id without knowing its concrete type.
 */
package unnamed;

/** An ad whose events are reported to the ad server under its request id. */
public interface ReportableAd {
    String getRequestId();
}
