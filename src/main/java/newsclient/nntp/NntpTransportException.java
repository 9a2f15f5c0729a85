package newsclient.nntp;

import java.io.IOException;

/**
 * The subclass of <code>IOException</code> reserved for network-related
 * problems.
 */
public final class NntpTransportException extends IOException {

    /** The table of message numbers to strings. */
    protected final static String[] messages = {
        "Connection error",
        "A parameter was invalid when connecting",
        "The connection target cannot be found",
        "An I/O error occurred while connecting",
        "Access to the protocol handler was prohibited",
        "An error occurred while connecting",
        "An I/O error occurred while reading data",
        "An error occurred while reading data",
        "An I/O error occurred while writing data",
        "An error occurred while writing data",
    };


    /**
     * Create an instance.
     */
    public NntpTransportException() {
        super();
    }

    /**
     * Create an instance with a specific detail message.
     *
     * @param msg The message number.
     * @param msgText Secondary text, or <code>null</code>.
     */
    public NntpTransportException(final byte msg, final String msgText) {
        // msg indexes the messages table, so the table order must be kept. A value outside 0-9
        // throws ArrayIndexOutOfBoundsException. Example: msg 2 with text "x" gives "The
        // connection target cannot be found: x".
        super((msgText == null)
            ? NntpTransportException.messages[msg]
            : NntpTransportException.messages[msg] + ": " + msgText);
    }

}
