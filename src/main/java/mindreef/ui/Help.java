package mindreef.ui;

/**
 * Addresses of the help topics.
 */
public class Help {

    /** the address of the topic's section in the help page */
    public static String getLink( String topic) {
        // The topic is appended as given, e.g. topic general gives /misc/help.html#general.
        return "/misc/help.html#" + topic;
    }
}
