/*
 * Checks the msgstatistics page's timing and size tables, for one exchange that has client and
 * server timing headers and for one that has none.
 */
package web.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MsgStatisticsTest extends WebAppTest {

    /**
     * Builds a label cell and a centred value cell with the same CRLF and indentation the page
     * emits, so a change to the page's whitespace breaks these matches.
     */
    static String row( String label, String value) {
        return "<td>" + label + "</td>\r\n            <td align=\"center\">" + value + "</td>";
    }

    @Test
    public void timingsFromTheResponseHeaders() throws Exception {
        // Each body is 16 characters long, which is the request entity size the last assertion
        // expects.
        message( 200, "stats", 1000, "<q>123456789</q>", true);
        message( 201, "stats", 1070, "<r>123456789</r>", false);
        // The timing headers belong to the response message (id 201) and are semicolon-separated
        // name=value pairs. The expected rows are seconds to three places, and two different Total
        // time rows, 0.100 and 0.070, must both appear.
        sql( "INSERT INTO headers VALUES (201, 'X-Tide-Client-Time-Data', 'bser=0;aser=10;bdes=90;ades=100')", new Object[0]);
        sql( "INSERT INTO headers VALUES (201, 'X-Tide-Server-Time-Data', 'bdes=20;ades=30;bser=60;aser=70')", new Object[0]);

        String html = get( "/main/msgstatistics?sid=stats&seqid=1");
        assertTrue( html.contains( "<h3>Roundtrip Timing<h3>"));
        assertTrue( html.contains( row( "Serialization overhead", "0.010")));
        assertTrue( html.contains( row( "Total time", "0.100")));
        assertTrue( html.contains( row( "Message handling", "0.030")));
        assertTrue( html.contains( row( "OS overhead", "0.020")));
        assertTrue( html.contains( row( "Total time", "0.070")));
        assertTrue( html.contains( row( "Total wire time", "0.010")));
        assertTrue( html.contains( row( "Request wire time", "0.005")));
        assertTrue( html.contains( row( "Response wire time", "0.005")));
        assertTrue( html.contains( "bgcolor=\"#D5742B\" width=\"30%\""));
        assertTrue( html.contains( "<td>Request entity size</td>\r\n    <td align=\"center\">16</td>"));
    }

    @Test
    public void withoutTimingHeadersOnlySizesAndProxyTime() throws Exception {
        // Without timing headers only the sizes and the gap between capture times remain:
        // "<response/>" is 11 characters, and 3005 minus 3000 shows as 0.005.
        message( 210, "plain", 3000, "<q/>", true);
        message( 211, "plain", 3005, "<response/>", false);

        String html = get( "/main/msgstatistics?sid=plain&seqid=1");
        assertFalse( html.contains( "Roundtrip Timing"));
        assertFalse( html.contains( "OS overhead"));
        assertFalse( html.contains( "Total wire time"));
        assertTrue( html.contains( "<td>Response entity size</td>\r\n        <td align=\"center\">11</td>"));
        assertTrue( html.contains( "<td>Message Response time</td>\r\n        <td align=\"center\">0.005</td>"));
    }
}
