/*
 * Thrown by the character readers when input ends before a full character.
 */
package app.wallpaper;

public class XmlEofExceptionWithMessage extends XmlException {

    public XmlEofExceptionWithMessage() {
    }

    public XmlEofExceptionWithMessage(String s) {
        super(s);
    }

}
