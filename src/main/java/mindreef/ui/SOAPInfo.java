package mindreef.ui;

import java.io.File;
import java.io.StringReader;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * A SOAP message: parses it, tells whether it holds a fault and renders it through an XSL.
 */
public class SOAPInfo {

    private Document doc;
    private int errorLine;
    private int errorColumn;
    private String lastError;

    /** parses the message without reading external entities or DTDs; false with the error's line, column and text when it is not well-formed */
    public boolean setXML( String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware( true);
            // Turning off external entities and external DTD loading keeps the parser from reading
            // files named in a message, e.g. the DOCTYPE naming envelope.dtd in the test.
            factory.setFeature( "http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false);
            factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // A parser that lacks one of these features throws before this line, and setXML then
            // returns false for every message.
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse( new InputSource( new StringReader( xml)));
            return true;
        } catch (SAXParseException e) {
            errorLine = e.getLineNumber();
            errorColumn = e.getColumnNumber();
            lastError = e.getMessage();
        } catch (Exception e) {
            // Line and column are reset neither here nor on success, so they only describe the
            // last SAXParseException.
            lastError = e.getMessage();
        }
        return false;
    }

    /** whether the SOAP Body holds a Fault */
    public boolean hasFault() {
        // This needs a successful setXML first; otherwise doc is null. Only the first element
        // inside Body counts, and matching by local name accepts any envelope prefix.
        for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if ( n instanceof Element && "Body".equals( n.getLocalName())) {
                for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if ( c instanceof Element) {
                        return "Fault".equals( c.getLocalName());
                    }
                }
            }
        }
        return false;
    }

    /** applies dir/xslName to the message and writes the result to out; false with the error on failure */
    public boolean transform( String xslName, Writer out, String dir) {
        try {
            // The stylesheet is read and compiled again from dir/xslName on every call.
            Transformer t = TransformerFactory.newInstance().newTransformer( new StreamSource( new File( dir, xslName)));
            t.transform( new DOMSource( doc), new StreamResult( out));
            return true;
        } catch (Exception e) {
            lastError = e.getMessage();
            return false;
        }
    }

    public int getErrorLine() {
        return errorLine;
    }

    public int getErrorColumn() {
        return errorColumn;
    }

    public String getLastError() {
        return lastError;
    }
}
