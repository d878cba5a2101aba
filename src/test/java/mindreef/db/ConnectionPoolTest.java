/*
 * Checks that the shared UI pool hands a released connection out again before it opens a new one.
 */
package mindreef.db;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.sql.Connection;

import org.junit.Test;

public class ConnectionPoolTest {

    @Test
    public void releasedConnectionIsHandedOutAgain() throws Exception {
        ConnectionPool cp = ConnectionPool.getUIPool();
        Connection first = cp.getConnection();
        Connection second = cp.getConnection();
        assertNotSame( first, second);

        // releaseConnection appends to the idle list and getConnection takes that list's first
        // entry, so when nothing else is idle the same object comes back.
        cp.releaseConnection( first);
        assertSame( first, cp.getConnection());
        cp.releaseConnection( first);
        cp.releaseConnection( second);
    }
}
