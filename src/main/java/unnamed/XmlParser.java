package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the catalog XML with kXML 2's pull parser
 */
public final class XmlParser {

    // name of the current tag, set by next()
    public String name = null;

    private KXmlParser parser = new KXmlParser();

    /**
     * Sets the document to read
     */
    public void parse(Reader reader) throws XmlPullParserException {
        parser.setInput(reader);
    }

    /**
     * Moves to the next event and returns its type: 1 is end of document, 2 is start tag
     */
    public int next() throws XmlPullParserException, IOException {
        int eventType = parser.next();
        name = parser.getName();
        return eventType;
    }

    /**
     * Returns the value of the current tag's attribute, null when it is absent
     */
    public String getAttribute(String namespace, String attributeName) {
        return parser.getAttributeValue(namespace, attributeName);
    }
}
