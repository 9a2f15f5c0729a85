package newsclient.nntp;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An NNTP client class.
 *
 * <p>Instances of <code>NntpClient</code> do any necessary network
 * connection and manage commands and replies, but do not implement a complete
 * "reading news" client application.</p>
 *
 * <p>It is assumed that the caller knows the NNTP protocol -
 * commands and replies are referred to indirectly by name or number.</p>
 *
 * <p>Clients must call {@link NntpClient#connect NntpClient.connect}
 * with a server name before trying to send commands or read replies.
 * Clients should call {@link NntpClient#disconnect NntpClient.disconnect}
 * when they are done.</p>
 */
public class NntpClient extends NntpConnectionBase {

    /** A reference to the object that reads lines from the server. */
    private ServerInfo serverInfo = null;
    /** A reference to the object that writes lines to the server. */
    private ServerHello serverHello = null;


    /**
     * Create an instance.
     */
    protected NntpClient() {
        super();
    }


    /**
     * Connect to an NNTP host.
     *
     * <p>Reads the server's initial greeting to the client.</p>
     *
     * @param host The hostname to be connected to. Can also be an IP address.
     * @param port TCP port number.
     * @exception NntpException If there is an error connecting to the host.
     */
    public final void connect(final String host, final int port)
            throws NntpException {

        // Transport failures and a greeting other than 200/201 both leave this method as type 2.
        // The greeting's type 5 shows only in the report printed to standard error.
        try {
            openConnection(host, port);

            // These are created only after the connection opens. Before connect they are null, so
            // a send or read fails with a NullPointerException that writeLine and readLine rethrow
            // as an NntpException.
            this.serverInfo = createServerInfo();
            this.serverHello = createServerHello();

            final NntpResponse resp;
            // 200: posting allowed, 201: posting prohibited.
            if (!(resp = readResponse()).isCode(200)
                    && !resp.isCode(201)) {
                throw new NntpException(resp, (byte) 5);
            }
        } catch (final NntpTransportException e) {
            throw new NntpException(e, (byte) 2);
        } catch (final NntpException e) {
            e.printReport();
            e.printStackTrace();
            throw new NntpException(e, (byte) 2);
        }
    }

    /**
     * Disconnect from the NNTP host.
     *
     * <p>If the connection is active, send a QUIT command to the server.</p>
     */
    public final void disconnect() {
        // A failed QUIT is only reported. The connection is closed either way.
        if (isConnected()) {
            try {
                this.quit();
            } catch (final NntpException e) {
                e.printReport();
                e.printStackTrace();
            }
            // Gives the QUIT line half a second before the connection is closed. An interrupt only
            // shortens the wait.
            try {
                Thread.sleep(500);
            } catch (final InterruptedException e) {
            }
        }
        // Runs even when not connected.
        closeConnection();
    }

    /**
     * Send the AUTHINFO USER command.
     *
     * @param user The user name to be passed to the server.
     * @exception NntpException If there is an error sending the command.
     */
    public final void sendAuthUser(final String user) throws NntpException {
        // The index selects the entry in NntpCommands.commandNames, here "AUTHINFO USER".
        this.sendCommand(3, user);
    }

    /**
     * Send the AUTHINFO PASS command.
     *
     * @param pass The pass word to be passed to the server.
     * @exception NntpException If there is an error sending the command.
     */
    public final void sendAuthPass(final String pass) throws NntpException {
        this.sendCommand(4, pass);
    }

    /**
     * Send the BODY command.
     *
     * @param id The Message-ID of the article.
     * @exception NntpException If there is an error sending the command.
     */
    public final void sendBody(final String id) throws NntpException {
        this.sendCommand(0, id);
    }

    /**
     * Send the GROUP command.
     *
     * @param group The newsgroup name (without the leading + or -).
     * @exception NntpException If there is an error sending the command.
     */
    public final void selectGroup(final String group) throws NntpException {
        this.sendCommand(1, group);
    }

    /**
     * Send the QUIT command.
     *
     * @exception NntpException If there is an error sending the command.
     */
    public final void quit() throws NntpException {
        this.sendCommand(2);
    }

    /**
     * Send the XOVER command.
     *
     * @param selection The article range selector (with or without extensions).
     * @exception NntpException If there is an error sending the command.
     */
    public final void sendXover(final String selection) throws NntpException {
        this.sendCommand(6, selection);
    }


    /**
     * Read single-line response.
     *
     * @return The parsed response.
     * @exception NntpException If there is an error reading the response.
     */
    public final NntpResponse readResponse() throws NntpException {
        // A line shorter than three characters, or one without a code from 100 to 599, throws type
        // 5 from NntpResponse.
        final String r;
        // End of stream, or a connection closed by disconnect, is a read failure as well.
        if ((r = readLine()) == null) {
            throw new NntpException("Connection closed", (byte) 4);
        }
        return new NntpResponse(r);
    }

    /**
     * Read multiline response.
     *
     * @return The response, as an array of strings, with <code>.</code> and
     *         leading <code>.</code>'s removed.
     * @exception NntpException If there is an error reading the response.
     */
    public final String[] readMultilineArray() throws NntpException {
        // Elements stay in the order the lines were received.
        final Vector v = readMultiline();
        final String[] s = new String[v.size()];
        v.copyInto(s);
        return s;
    }

    /**
     * Read multiline response.
     *
     * @return The response, as an enumeration of strings, with <code>.</code>
     *         and leading <code>.</code>'s removed.
     * @exception NntpException If there is an error reading the response.
     */
    public final Enumeration readMultilineEnumeration() throws NntpException {
        final Vector v = readMultiline();
        return v.elements();
    }


    /**
     * Send a command to the NNTP server.
     *
     * @param cmd The index of the command to send.
     * @exception NntpException If there is an error sending the command.
     *
     * <p>This is a convenience method for commands that do not accept any
     * arguments.</p>
     */
    protected final void sendCommand(final int cmd) throws NntpException {
        sendLine(NntpCommands.commandName(cmd));
    }

    /**
     * Send a command to the NNTP server.
     *
     * @param cmd The number of the command to send.
     * @param arg The arguments to the command.
     * @exception NntpException If there is an error sending the command.
     *
     * @see NntpCommands#commandName
     */
    protected final void sendCommand(final int cmd, final String arg)
            throws NntpException {
        final String s = NntpCommands.commandName(cmd);
        final StringBuffer buf = new StringBuffer(s);
        if (arg != null) {
            // The command name and its argument are joined by a single space, e.g. "GROUP
            // misc.test".
            buf.append(' ');
            buf.append(arg);
        }
        sendLine(buf.toString());
    }


    /**
     * Send a protocol-level line.
     *
     * @param line The line of text the caller wants to send to the server.
     *             At most 510 characters. No trailing CR or LF.
     * @exception NntpException If there is an error sending the command.
     */
    protected final void sendLine(final String line) throws NntpException {
        if (line == null) {
            throw new IllegalArgumentException("No command given");
        }
        // The limit counts characters of the line without its line ending. 510 plus CR LF matches
        // NNTP's 512-octet command line.
        if (line.length() > 510) {
            throw new IllegalArgumentException("Command too long");
        }
        writeLine(line);
    }


    /**
     * Send the one-line command.
     *
     * @param s The one-line command to send.
     * @exception NntpException If there is an error sending the command.
     */
    private void writeLine(final String s) throws NntpException {
        // A transport failure closes the connection before rethrowing as type 3. A runtime failure
        // leaves it open.
        try {
            this.serverHello.writeLine(s);
        } catch (final NntpTransportException e) {
            closeConnection();
            throw new NntpException(e, (byte) 3);
        } catch (RuntimeException e) {
            throw new NntpException(e, (byte) 3);
        }
    }


    /**
     * Read multiline response.
     *
     * @return The response, as a <code>Vector</code> of strings, with
     *         <code>.</code> and leading <code>.</code>'s removed.
     * @exception NntpException If there is an error reading the response
     *            before any line was read.
     *
     * <p>If an error occurs after some lines were read, the lines read so
     * far are returned.</p>
     */
    private Vector readMultiline() throws NntpException {
        // Lines are collected until one that holds only ".". If a read fails before any line is
        // stored, the error is rethrown. If it fails after at least one line, the lines read so
        // far are returned like a complete list.
        final Vector v = new Vector(8);
        for (;;) {
            try {
                final String s;
                // End of stream counts as a read failure of type 4.
                if ((s = readLine()) == null) {
                    throw new NntpException((byte) 4);
                }
                if (s.equals(".")) {
                    break;
                }
                // Dot-stuffing: "..foo" is stored as ".foo", while ".foo" is kept as it is.
                if (s.startsWith("..")) {
                    v.addElement(s.substring(1));
                } else {
                    v.addElement(s);
                }
            } catch (final NntpException e) {
                if (v.isEmpty()) {
                    throw e;
                }
                break;
            }
        }
        return v;
    }

    /**
     * Read a protocol-level line.
     *
     * @return The line of text read from the server.
     * @exception NntpException If there is an error reading the line.
     */
    private String readLine() throws NntpException {
        try {
            // Both failures become type 4, but only a transport failure closes the connection.
            return serverInfo.readLine();
        } catch (final NntpTransportException e) {
            closeConnection();
            throw new NntpException(e, (byte) 4);
        } catch (RuntimeException e) {
            throw new NntpException(e, (byte) 4);
        }
    }

}
