package mindreef.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;

/**
 * Pool of JDBC connections to the message database.
 * The URL is the system property tide.db.url, by default the H2 database in ./data.
 */
public class ConnectionPool {

    static final String DEFAULT_URL = "jdbc:h2:./data/tide;AUTO_SERVER=TRUE;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";

    private static ConnectionPool uiPool = null;

    private String url;
    private LinkedList idle = new LinkedList();

    private ConnectionPool( String url) {
        this.url = url;
    }

    /** the pool the UI pages share */
    public static synchronized ConnectionPool getUIPool() {
        // Created on the first call only, so tide.db.url is read once and a later change to it has
        // no effect on this pool.
        if ( uiPool == null) {
            uiPool = new ConnectionPool( System.getProperty( "tide.db.url", DEFAULT_URL));
        }
        return uiPool;
    }

    /** an idle pooled connection, else a new one */
    public synchronized Connection getConnection() throws SQLException {
        // Idle connections are handed out in the order they were released. Nothing caps how many
        // are open, so a burst of callers opens as many connections as it asks for.
        if ( idle.size() > 0) {
            return (Connection)idle.removeFirst();
        }
        return DriverManager.getConnection( url, "sa", "");
    }

    /** hands the connection back to the idle ones */
    public synchronized void releaseConnection( Connection conn) {
        // The connection is neither checked nor closed here. A caller releases each connection
        // once and stops using it, because the next getConnection hands the same object to someone
        // else.
        idle.addLast( conn);
    }
}
