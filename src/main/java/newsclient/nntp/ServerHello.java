package newsclient.nntp;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes command lines to the server.
 */
public final class ServerHello {

    /** The stream the lines go to. */
    private final OutputStream output;


    /**
     * Create an instance.
     *
     * @param output The stream to write.
     */
    ServerHello(final OutputStream output) {
        super();
        this.output = output;
    }


    /**
     * Write a line, in UTF-8 and ended by CRLF, and flush it.
     *
     * @param line The line without its line ending.
     * @exception NntpTransportException If writing to the server failed.
     */
    public final void writeLine(final String line)
            throws NntpTransportException {
        try {
            this.output.write((line + "\r\n").getBytes("UTF-8"));
            this.output.flush();
        } catch (final IOException e) {
            throw new NntpTransportException((byte) 8, e.getMessage());
        } catch (final RuntimeException e) {
            throw new NntpTransportException((byte) 9, e.getMessage());
        }
    }

}
