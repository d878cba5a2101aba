package mindreef.ui;

/**
 * A tab of a toolbar: its id, name, the page it opens in which frame, and its width.
 */
public class TabInfo {

    private String id;
    private String name;
    private String link;
    private String target;
    private int width;

    /**
     * There are no setters, so a tab stays unchanged once it is added to a toolbar.
     */
    public TabInfo( String id, String name, String link, String target, int width) {
        this.id = id;
        this.name = name;
        this.link = link;
        this.target = target;
        this.width = width;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getTarget() {
        return target;
    }

    public int getWidth() {
        return width;
    }
}
