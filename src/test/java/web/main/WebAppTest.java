/*
 * Base class for the page tests: starts an embedded Jetty serving src/main/webapp with JSP
 * support, once per JVM. It then offers helpers that fetch a page as text and insert rows directly
 * into the database named by tide.db.url, the same property ConnectionPool reads.
 */
package web.main;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Collections;

import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;

/**
 * Starts the web app as mvn jetty:run does, on a free loopback port and the test database
 * named by tide.db.url, and fetches its pages.
 */
public abstract class WebAppTest {

    private static Server server;
    private static int port;

    @BeforeClass
    public static void startWebApp() throws Exception {
        // The server is static and shared, while @BeforeClass runs once for each subclass, so
        // later test classes reuse the server that is already running.
        if ( server != null) {
            return;
        }
        server = new Server();
        ServerConnector connector = new ServerConnector( server);
        // Listens on loopback only; with no port set, the connector binds a free one, which is
        // read back after start.
        connector.setHost( "127.0.0.1");
        server.addConnector( connector);

        WebAppContext context = new WebAppContext( "src/main/webapp", "/");
        // Registers Jasper as a container initializer, plus the starter bean that runs it when the
        // context starts, so the JSP pages compile.
        context.setAttribute( "org.eclipse.jetty.containerInitializers",
            Collections.singletonList( new ContainerInitializer( new JettyJasperInitializer(), null)));
        context.addBean( new ServletContainerInitializersStarter( context), true);
        server.setHandler( context);
        server.start();
        port = connector.getLocalPort();
    }

    /** the HTML of the page at path */
    static String get( String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection)new URL( "http://127.0.0.1:" + port + path).openConnection();
        // For a status of 400 or more getInputStream throws, so the error stream is read instead
        // and tests can assert on error pages.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read( b)) > 0; ) {
            buf.write( b, 0, n);
        }
        in.close();
        return buf.toString( "UTF-8");
    }

    /** puts a captured message into the messages table */
    static void message( int id, String sid, long captureTime, String body, boolean isRequest) throws Exception {
        // The sequence is always 1 and two columns are fixed; isRequest becomes "y" or "n", the
        // values MessageInfo queries by.
        sql( "INSERT INTO messages VALUES (?, ?, 1, ?, ?, ?, 'x', 'svc')",
             new Object[] { Integer.valueOf( id), sid, Long.valueOf( captureTime), body, isRequest ? "y" : "n" });
    }

    static void sql( String statement, Object[] args) throws Exception {
        // Opens a fresh connection for each statement and closes it in finally; parameters bind
        // from index 1.
        Connection conn = DriverManager.getConnection( System.getProperty( "tide.db.url"), "sa", "");
        try {
            PreparedStatement stmt = conn.prepareStatement( statement);
            for (int i = 0; i < args.length; i++) {
                stmt.setObject( i + 1, args[i]);
            }
            stmt.executeUpdate();
        } finally {
            conn.close();
        }
    }
}
