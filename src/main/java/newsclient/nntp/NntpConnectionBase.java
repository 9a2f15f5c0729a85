package newsclient.nntp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;

/**
 * The network connection under an NNTP client.
 *
 * <p>Opens the socket through a {@link SocketOpener}, so that the attempt can
 * be cancelled, and creates the objects that read ({@link ServerInfo}) and
 * write ({@link ServerHello}) the server's lines.</p>
 */
public class NntpConnectionBase {

    /** Opens the socket on its own thread. */
    private final SocketOpener opener;
    /** The open socket, or <code>null</code>. */
    private SocketConnection socket = null;
    /** The stream the server's lines come from. */
    private InputStream input = null;
    /** The stream the command lines go to. */
    private OutputStream output = null;
    /** The reader of the current connection. */
    private ServerInfo serverInfo = null;


    /**
     * Create an instance.
     */
    protected NntpConnectionBase() {
        super();
        this.opener = new SocketOpener(this);
    }


    /**
     * Open the socket to the server, dropping any earlier connection.
     *
     * @param host The hostname or IP address of the server.
     * @param port The TCP port of the server.
     * @exception NntpTransportException If the socket cannot be opened, or
     *            the attempt was cancelled.
     */
    protected final void openConnection(final String host, final int port)
            throws NntpTransportException {
        closeConnection();
        final SocketConnection s;
        try {
            s = this.opener.open(host, port);
        } catch (final IllegalArgumentException e) {
            throw new NntpTransportException((byte) 1, e.getMessage());
        }
        if (s == null) {
            throw new NntpTransportException((byte) 0, "Cancelled");
        }
        this.socket = s;
    }

    /**
     * Tell whether the connection is open and the server has not ended it.
     *
     * @return <code>true</code> if the connection can be used.
     */
    public final boolean isConnected() {
        final ServerInfo info = this.serverInfo;
        return this.socket != null && (info == null || !info.isEnded());
    }

    /**
     * Close the connection. Safe to call at any time: it also cancels an
     * open in progress and releases a reader waiting for a line.
     */
    protected final void closeConnection() {
        this.opener.cancel();
        final ServerInfo info = this.serverInfo;
        if (info != null) {
            info.close();
        }
        this.serverInfo = null;
        try {
            if (this.input != null) {
                this.input.close();
            }
            if (this.output != null) {
                this.output.close();
            }
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (final IOException e) {
        }
        this.input = null;
        this.output = null;
        this.socket = null;
    }

    /**
     * Create the reader of the server's lines for the open connection.
     *
     * @return The reader, already running.
     * @exception NntpTransportException If the input cannot be opened.
     */
    protected final ServerInfo createServerInfo()
            throws NntpTransportException {
        try {
            this.input = this.socket.openInputStream();
        } catch (final IOException e) {
            throw new NntpTransportException((byte) 3, e.getMessage());
        } catch (final RuntimeException e) {
            throw new NntpTransportException((byte) 5, e.getMessage());
        }
        this.serverInfo = new ServerInfo(this, this.input);
        return this.serverInfo;
    }

    /**
     * Create the writer of command lines for the open connection.
     *
     * @return The writer.
     * @exception NntpTransportException If the output cannot be opened.
     */
    protected final ServerHello createServerHello()
            throws NntpTransportException {
        try {
            this.output = this.socket.openOutputStream();
        } catch (final IOException e) {
            throw new NntpTransportException((byte) 3, e.getMessage());
        } catch (final RuntimeException e) {
            throw new NntpTransportException((byte) 5, e.getMessage());
        }
        return new ServerHello(this.output);
    }

}
