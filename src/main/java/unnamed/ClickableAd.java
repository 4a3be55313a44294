/*
 * Single accessor for the link that an ad click opens.
 */
package unnamed;

/** An ad whose click opens a link. */
public interface ClickableAd {
    String getAdLinkedUrl();
}
