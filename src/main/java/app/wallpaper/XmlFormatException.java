/*
 * Extends Exception directly, so a handler for XmlException does not catch it.
 */
package app.wallpaper;

public class XmlFormatException extends Exception {

    public XmlFormatException() {
    }

    public XmlFormatException(String s) {
        super(s);
    }

}
