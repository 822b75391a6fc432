/*
 * The character source used by the parser: read always consumes a character, while accept consumes
 * one only when it matches.
 */
package app.wallpaper;

interface XmlCharReader {

    int read() throws XmlException;

    boolean accept(int fc) throws XmlException;

}
