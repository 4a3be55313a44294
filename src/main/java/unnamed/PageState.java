package unnamed;

/** The application's page settings: which page the app starts on. */
public class PageState {
    private PageType pageType = PageType.DEFAULT;

    public PageType getPageType() {
        return pageType;
    }

    public PageType getStartPage() {
        return getPageType();
    }
}
