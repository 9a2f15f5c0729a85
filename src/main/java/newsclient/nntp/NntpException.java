package newsclient.nntp;

import java.io.IOException;

/**
 * The NNTP subclass of <code>IOException</code>.
 */
public final class NntpException extends IOException {

    /** The type of the exception. */
    private byte type = 0;


    /**
     * Create a blank instance.
     */
    public NntpException() {
        super();
    }

    /**
     * Create an instance with an already-known exception type.
     * @param t The exception type.
     */
    public NntpException(final byte t) {
        super();
        this.type = t;
    }

    /**
     * Create an instance with a message and an already-known exception type.
     * @param msg The detail message.
     * @param t The exception type.
     */
    public NntpException(final String msg, final byte t) {
        super(msg);
        this.type = t;
    }

    /**
     * Create an instance with an exception type and wrapping another exception.
     * @param obj A reference to the other exception.
     * @param t The exception type.
     */
    public NntpException(final Throwable obj, final byte t) {
        // Only the wrapped exception's message is kept. Its class, stack trace and cause are not
        // carried over.
        super(obj.getMessage());
        this.type = t;
    }

    /**
     * Create an instance with an exception type, using the string form of
     * another object as the message.
     * @param obj A reference to the other object.
     * @param t The exception type.
     */
    public NntpException(final Object obj, final byte t) {
        // The message is the object's toString(). For an NntpResponse this is its code and text,
        // e.g. "411 no such group".
        super(obj.toString());
        this.type = t;
    }


    /**
     * Print details to standard error.
     */
    public final void printReport() {
        // The type is 0 when the instance was built without a type.
        System.err.println("NNTPException:");
        System.err.print(" Type: ");
        System.err.println(this.type);
        System.err.println(" Message: " + this.getMessage());
    }

}
