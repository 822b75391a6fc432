/*
 * The checked base exception for XML errors; the encoding, EOF and validation exceptions extend
 * it.
 */
package app.wallpaper;

public class XmlException extends Exception {

    public XmlException() {
    }

    public XmlException(String s) {
        super(s);
    }

}
