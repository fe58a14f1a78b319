package app.stats;

/**
 * One page visit of the page-path log, as the page-path viewer lists it: the page's name, the
 * class it was shown by and how long it was shown, in milliseconds.
 */
public final class PagePathItem {
    public final String pageName;
    public final String parentName;
    public final long pageTime;

    public PagePathItem(String pageName, String parentName, long pageTime) {
        this.pageName = pageName;
        this.parentName = parentName;
        this.pageTime = pageTime;
    }
}
