/*
 * Holds the start page setting; the getter always returns SCAN_AR, since nothing here changes it.
 */
package unnamed;

/** The application's page settings: which page the app starts on (the scan page). */
public class PageState {
    private PageType pageType = PageType.SCAN_AR;

    public PageType getPageType() {
        return pageType;
    }
}
