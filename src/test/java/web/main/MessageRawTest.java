/*
 * Stores captured request and response pairs in the database and checks the HTML of the messageraw
 * page: the pseudocode and XML views, fault responses, malformed, empty and DTD-bearing bodies,
 * and a request with no message selected. Each test uses its own session name and message ids,
 * because the server and database stay up across tests.
 */
package web.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MessageRawTest extends WebAppTest {

    static final String ENVELOPE = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";
    static final String END = "</soap:Body></soap:Envelope>";

    @Test
    public void exchangeInPseudocodeView() throws Exception {
        // message() always stores sequence 1, so seqid=1 selects this pair, and "view" is the sid
        // the request names.
        message( 100, "view", 1000, ENVELOPE + "<getQuote xmlns=\"urn:q\"><symbol>ACME</symbol><count>2</count></getQuote>" + END, true);
        message( 101, "view", 1070, ENVELOPE + "<getQuoteResponse xmlns=\"urn:q\"><price>12.50</price></getQuoteResponse>" + END, false);
        // The note is stored form-encoded; the xmlBlock assertion expects it shown decoded and
        // HTML-escaped.
        sql( "INSERT INTO notes VALUES (101, ?)", new Object[] { "Price+%26+checked" });

        String html = get( "/main/messageraw?sid=view&seqid=1&mode=pseudo");
        assertTrue( html.contains( "<td class=\"tabBarSelected\">Pseudocode View</td>"));
        assertTrue( html.contains( "<pre class=\"pseudoCodeBlock\">getQuote(\n    symbol = ACME\n    count = 2\n)\n"));
        assertTrue( html.contains( "<pre class=\"pseudoCodeBlock\">getQuoteResponse\n    price = 12.50\n"));
        assertTrue( html.contains( "<pre class=\"xmlBlock\">Price &amp; checked </pre>"));
        assertTrue( html.contains( "<a class=\"currentLinkLabel\"    href=\"messageraw\">Message</a>"));
        // The help link matches what Help.getLink builds for the msgview.message topic.
        assertTrue( html.contains( "onclick=\"help('/misc/help.html#msgview.message');return false;\""));
        assertFalse( html.contains( "href=\"msgstatistics\""));
        assertFalse( html.contains( "href=\"validation\""));
    }

    @Test
    public void xmlViewIsKeptForTheNextRequest() throws Exception {
        message( 110, "xml", 1000, ENVELOPE + "<ping a=\"1\"/>" + END, true);

        get( "/main/messageraw?sid=xml&seqid=1&mode=xml");
        // This request has no mode parameter, so the XML view must come from what the previous
        // request left behind.
        String html = get( "/main/messageraw?sid=xml&seqid=1");
        assertTrue( html.contains( "<td class=\"tabBarSelected\">XML View</td>"));
        // The XML view re-indents the message by four spaces per level and escapes its markup.
        assertTrue( html.contains( "<pre class=\"xmlBlock\">&lt;soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"&gt;\n"
            + "    &lt;soap:Body&gt;\n        &lt;ping a=\"1\"/&gt;\n    &lt;/soap:Body&gt;\n&lt;/soap:Envelope&gt;\n"));
    }

    @Test
    public void faultResponse() throws Exception {
        message( 120, "fault", 1000, ENVELOPE + "<ping/>" + END, true);
        message( 121, "fault", 1005, ENVELOPE + "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Out of stock</faultstring>"
            + "<detail><why>none left</why></detail></soap:Fault>" + END, false);

        String html = get( "/main/messageraw?sid=fault&seqid=1&mode=pseudo");
        // A Fault in the response Body is shown as its code, string and detail, not as a call.
        assertTrue( html.contains( "SOAP Fault\n    code   = soap:Server\n    string = Out of stock\n    detail = none left\n"));
    }

    @Test
    public void malformedAndEmptyBodies() throws Exception {
        message( 130, "bad", 1000, "<a>\n<b>x</c>\n</a>", true);
        message( 131, "bad", 1005, "", false);

        String html = get( "/main/messageraw?sid=bad&seqid=1");
        assertTrue( html.contains( "<h3>Malformed XML: </h3>\r\nLine: 2, Column: 7"));
        assertTrue( html.contains( "must be terminated by the matching end-tag &quot;&lt;/b&gt;&quot;"));
        assertTrue( html.contains( "&lt;b&gt;<a name=\"theXmlErrorRequest\" class=\"errorHighlight\">x&lt;/c</a>"));
        assertTrue( html.contains( "<pre class=\"pseudoCodeBlock\">-- empty --"));
    }

    @Test
    public void externalDoctypeIsNotRead() throws Exception {
        // SOAPInfo sets its parser not to load external DTDs, so the body renders without reading
        // envelope.dtd.
        message( 140, "dtd", 1000, "<!DOCTYPE soap:Envelope SYSTEM \"envelope.dtd\">" + ENVELOPE + "<ping/>" + END, true);

        assertTrue( get( "/main/messageraw?sid=dtd&seqid=1&mode=pseudo").contains( "<pre class=\"pseudoCodeBlock\">ping(\n)"));
    }

    @Test
    public void noMessageSelected() throws Exception {
        // The request has neither sid nor seqid, so no message is selected and the page shows its
        // error text.
        assertTrue( get( "/main/messageraw").contains( "Error: session ID and/or sequence ID not defined"));
    }
}
