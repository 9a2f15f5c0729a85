package newsclient.nntp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the server's lines on its own thread and hands them to the client
 * through a {@link ResponseQueue}.
 */
public final class ServerInfo implements Runnable {

    /** Queued after the last line: the end of the stream. */
    private static final Object END = new Object();

    /** The stream the lines come from. */
    private final InputStream input;
    /** The lines read and not yet taken. */
    private final ResponseQueue queue;
    /** Set when the stream has ended. */
    private volatile boolean ended = false;
    /** Set when the connection is closed by the client. */
    private volatile boolean closed = false;


    /**
     * Create an instance and start reading.
     *
     * @param base The connection the stream belongs to.
     * @param input The stream to read.
     */
    ServerInfo(final NntpConnectionBase base, final InputStream input) {
        super();
        this.input = input;
        this.queue = new ResponseQueue(base);
        new Thread(this).start();
    }


    /**
     * Read lines ended by LF or CRLF, decoded as UTF-8, until the stream ends.
     */
    public final void run() {
        Object last = END;
        final ByteArrayOutputStream line = new ByteArrayOutputStream(256);
        final byte[] buf = new byte[2048];
        try {
            int n;
            while ((n = this.input.read(buf)) != -1) {
                for (int i = 0; i < n; i++) {
                    if (buf[i] != '\n') {
                        line.write(buf[i]);
                        continue;
                    }
                    final byte[] b = line.toByteArray();
                    final int len = (b.length > 0 && b[b.length - 1] == '\r')
                        ? b.length - 1 : b.length;
                    this.queue.enqueue(new String(b, 0, len, "UTF-8"));
                    line.reset();
                }
            }
        } catch (final IOException e) {
            if (!this.closed) {
                last = new NntpTransportException((byte) 6, e.getMessage());
            }
        } catch (final RuntimeException e) {
            last = new NntpTransportException((byte) 7, e.getMessage());
        }
        this.ended = true;
        this.queue.enqueue(last);
    }

    /**
     * Take the next line, waiting for it if needed.
     *
     * @return The line without its line ending, or <code>null</code> at the
     *         end of the stream or after {@link #close}.
     * @exception NntpTransportException If reading from the server failed.
     */
    public final String readLine() throws NntpTransportException {
        while (!this.closed) {
            final Object o = this.queue.dequeue();
            if (o instanceof String) {
                return (String) o;
            }
            if (o != null) {
                // Later reads see the end too.
                this.queue.enqueue(END);
                if (o instanceof NntpTransportException) {
                    throw (NntpTransportException) o;
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Tell whether the server's stream has ended.
     *
     * @return <code>true</code> after the last line was read.
     */
    public final boolean isEnded() {
        return this.ended;
    }

    /**
     * Release a reader waiting for a line; it then gets <code>null</code>.
     */
    final void close() {
        this.closed = true;
        this.queue.wakeWaiter();
    }

}
