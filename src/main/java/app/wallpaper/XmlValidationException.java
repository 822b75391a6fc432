/*
 * Extends XmlException, so handlers for XmlException also catch it.
 */
package app.wallpaper;

public class XmlValidationException extends XmlException {

    public XmlValidationException() {
    }

    public XmlValidationException(String s) {
        super(s);
    }

}
