/*
 * Checked exception that carries only a message string to its caller.
 */
package bralatra.com.pdffilerecovery;

public class Base64DecoderException extends Exception {
    private static final long serialVersionUID = 1;

    public Base64DecoderException(String s) {
        super(s);
    }
}
