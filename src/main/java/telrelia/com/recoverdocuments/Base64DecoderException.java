/*
 * Checked exception whose only state is the message given to its constructor.
 */
package telrelia.com.recoverdocuments;

public class Base64DecoderException extends Exception {
    private static final long serialVersionUID = 1L;
    public Base64DecoderException(String s) {
        super(s);
    }
}
