package mindreef.ui;

/**
 * A view link of a toolbar: the role it needs (null for everyone) and whether it is the current view.
 */
public class LinkInfo {

    private String id;
    private String name;
    private String link;
    private String target;
    private String role;
    private boolean active;

    public LinkInfo( String id, String name, String link, String target, String role, boolean active) {
        this.id = id;
        this.name = name;
        this.link = link;
        this.target = target;
        this.role = role;
        this.active = active;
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

    public String getRole() {
        return role;
    }

    /**
     * Bean introspection accepts a get prefix for a boolean, so pages read this as property
     * active.
     */
    public boolean getActive() {
        return active;
    }
}
