/*
 * Thrown by the UTF-16 readers for malformed surrogate pairs.
 */
package app.wallpaper;

public class XmlEncodingException extends XmlException {

    public XmlEncodingException() {
    }

    public XmlEncodingException(String s) {
        super(s);
    }


}
