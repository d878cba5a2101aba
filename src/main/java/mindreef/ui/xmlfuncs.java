/*
 * Provides one static function that replaces HTML's special characters in text with entity
 * references.
 */
package mindreef.ui;

/**
 * XML and HTML helper functions for the pages.
 */
public class xmlfuncs {

    /** escapes the characters & < > " for HTML */
    public static String HTMLescape( String s) {
        // Sized to the input, which is enough when nothing needs escaping and grows for each
        // entity; for example "a<b" becomes "a&lt;b". A null s throws at s.length().
        StringBuffer buf = new StringBuffer( s.length());

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt( i);
            if ( c == '&') {
                buf.append( "&amp;");
            } else if ( c == '<') {
                buf.append( "&lt;");
            } else if ( c == '>') {
                buf.append( "&gt;");
            } else if ( c == '"') {
                buf.append( "&quot;");
            } else {
                buf.append( c);
            }
        }
        return buf.toString();
    }
}
