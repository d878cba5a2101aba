/*
 * Holds a toolbar's title, its default tab id and two ordered lists, tabs and view links, which
 * callers fill through the add methods and read back whole through the getters.
 */
package mindreef.ui;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Title, tabs and view links of a view's toolbar, in the order they were added.
 */
public class ToolbarInfo {

    private String title;
    private String defaultTabId;
    private ArrayList tabs = new ArrayList();
    private ArrayList viewLinks = new ArrayList();

    public ToolbarInfo( String title, String defaultTabId) {
        this.title = title;
        this.defaultTabId = defaultTabId;
    }

    public void addTab( TabInfo tab) {
        tabs.add( tab);
    }

    public void addViewLink( LinkInfo link) {
        viewLinks.add( link);
    }

    /**
     * Returns the live list, not a copy, so changes made through it show in this toolbar; neither
     * add method checks for duplicates.
     */
    public Collection getTabs() {
        return tabs;
    }

    public Collection getViewLinks() {
        return viewLinks;
    }

    public String getTitle() {
        return title;
    }

    public String getDefaultTabId() {
        return defaultTabId;
    }
}
