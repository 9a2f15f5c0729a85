package newsclient.nntp;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * A helper class to allow socket connections to be cancelled.
 *
 * <p>The <code>SocketOpener</code> opens a socket in a separate thread.
 * </p>
 */
public final class SocketOpener implements Runnable {

    private String url = null;
    private NntpTransportException error = null;
    private boolean opening = false;
    private SocketConnection connection = null;


    /**
     * Create an instance.
     */
    public SocketOpener(final NntpConnectionBase nntpConnectionBase) {
        super();
    }


    /**
     * Open a socket connected to the server.
     *
     * @param host The hostname of the NNTP server.
     * @param port The TCP port of the NNTP server.
     *
     * @return A reference to the socket connection, or <code>null</code> if
     *         the user canceled the connection attempt.
     *
     * @exception NntpTransportException If there was a problem opening the
     *    connection with the server.
     */
    public final synchronized SocketConnection open(final String host,
            final int port) throws NntpTransportException {
        // The caller blocks below until run() finishes or cancel() is called. Whichever notifies
        // first decides the result.
        this.opening = true;
        this.error = null;
        buildUrl(host, port);

        // Connector.open may block. Running it on its own thread lets cancel() release the caller
        // without waiting for it.
        final Thread t = new Thread(this);
        t.start();

        try {
            // wait() releases this monitor, so cancel() and notifyWaiter() can enter while the
            // caller is blocked.
            this.wait();
        } catch (final InterruptedException e) {
        }

        // If the attempt was not canceled, return the connection or
        // propagate the error. If it was canceled, return null.

        if (this.opening) {
            this.opening = false;
            if (this.error == null) {
                return this.connection;
            }
            else {
                throw this.error;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Cancel an in-progress socket opening.
     */
    public final synchronized void cancel() {
        this.opening = false;
        notify();
    }


    /**
     * Try to open the connection.
     */
    public final void run() {
        try {
            if (opening) {
                // The third argument is the Connector timeouts flag, asking for an exception when
                // the connection attempt times out.
                this.connection =
                    (SocketConnection)Connector.open(this.url,
                        Connector.READ_WRITE, true);
            }
            // If cancel() ran during the open, the new socket is closed and dropped, because
            // open() has already returned null.
            if (!opening && this.connection != null) {
                try {
                    this.connection.close();
                } catch (final IOException e) {
                }
                this.connection = null;
            }
        } catch (final IllegalArgumentException e) {

            e.printStackTrace();
            error = new NntpTransportException((byte) 1, e.getMessage());

        } catch (final ConnectionNotFoundException e) {

            e.printStackTrace();
            error = new NntpTransportException((byte) 2, e.getMessage());

        } catch (final IOException e) {

            e.printStackTrace();
            error = new NntpTransportException((byte) 3, e.getMessage());

        } catch (final SecurityException e) {

            e.printStackTrace();
            error = new NntpTransportException((byte) 4, e.getMessage());

        } catch (final RuntimeException e) {

            e.printStackTrace();
            error = new NntpTransportException((byte) 5, e.getMessage());

        } finally {
            // Always wakes the waiting caller, whether the open succeeded, failed or was canceled.
            notifyWaiter();
        }
    }


    private synchronized void notifyWaiter() {
        notify();
    }


    /**
     * Build the URL used to access the server.
     *
     * @param host The hostname of an NNTP server.
     * @param port The TCP port on the server for the NNTP connection.
     * @exception IllegalArgumentException If the host name is not passed
     *    in or the port number is invalid.
     */
    private void buildUrl(final String host, final int port) {
        if (host == null || host.length() == 0) {
            throw new IllegalArgumentException("No server hostname given");
        }
        // Ports 0 to 65535 are accepted.
        if (port < 0 || port > 0xffff) {
            throw new IllegalArgumentException("Bad port number");
        }

        this.url = "socket://" + host + ":" + port;
    }

}
