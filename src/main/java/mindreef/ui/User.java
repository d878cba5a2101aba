package mindreef.ui;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * The user of a request: the container's signed-in user, else the one local user
 * of a single-user install. Attributes are kept per user while the server runs.
 */
public class User {

    // attributes by user name; the local user's are kept under null
    private static HashMap attributesByUser = new HashMap();

    private HttpServletRequest request;
    private HashMap attributes;

    private User( HttpServletRequest request, HashMap attributes) {
        this.request = request;
        this.attributes = attributes;
    }

    public static User getCurrentUser( HttpServletRequest request) {
        // getRemoteUser returns null without a container sign-in. HashMap accepts a null key, so
        // all such requests share one attribute map.
        String name = request.getRemoteUser();

        // The lock makes the get-then-put atomic, so two first requests of one user end up with
        // the same map.
        synchronized (attributesByUser) {
            HashMap attributes = (HashMap)attributesByUser.get( name);
            if ( attributes == null) {
                attributes = new HashMap();
                attributesByUser.put( name, attributes);
            }
            // A new User is made for each call; only the attribute map is shared, and it is never
            // removed.
            return new User( request, attributes);
        }
    }

    public String getAttribute( String name, String defaultValue) {
        synchronized (attributes) {
            String value = (String)attributes.get( name);
            return value == null ? defaultValue : value;
        }
    }

    public void setAttribute( String name, String value) {
        synchronized (attributes) {
            attributes.put( name, value);
        }
    }

    /** a signed-in user's roles are the container's; the local user holds every role */
    public boolean isInRole( String role) {
        return request.getRemoteUser() == null || request.isUserInRole( role);
    }
}
