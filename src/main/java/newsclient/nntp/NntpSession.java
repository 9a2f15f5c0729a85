package newsclient.nntp;

import java.util.Enumeration;

import newsclient.common.ArticleOverview;
import newsclient.common.NewsServer;
import newsclient.common.Newsgroup;
import newsclient.ui.NntpListeners;

/**
 * An extension of the NNTP client class that implements high level operations.
 *
 * <p>While the client class accepts and returns values that closely match NNTP
 * responses, instances of <code>NntpSession</code> perform more work on the
 * caller's behalf.</p>
 *
 * <p>To get an <code>NntpSession</code> to connect to an NNTP server and
 * <code>select</code> a <code>Newsgroup</code> for reading, use the
 * {@link #selectNewsgroup(Newsgroup) selectNewsgroup} method.
 * The <code>Newsgroup</code> object is updated and remains valid.</p>
 */
public final class NntpSession extends NntpClient {

    /** A reference to the server containing the newsgroups. */
    private NewsServer server = null;


    /**
     * Set the server containing the newsgroups.
     *
     * @param server A reference to an existing server object.
     */
    public final void setServer(final NewsServer server) {
        // Must be set before either fetch method, which throw otherwise.
        if (server == null) {
            throw new IllegalArgumentException("No news server given");
        }
        this.server = server;
    }


    /**
     * Start the process of getting article overviews for a newsgroup.
     *
     * <p>This starts a separate thread that runs the session client code
     * that does the actual work.</p>
     *
     * @param newsgroup A reference to the <code>Newsgroup</code> object.
     * @param statusListener A reference to the listener receiving status
     *                       events.
     * @param checkUnchanged If <code>true</code>, fetch only newer overviews.
     * @param useLastRead If <code>true</code>, end the range at the
     *                    <code>Newsgroup</code>'s last read article instead
     *                    of its highest article.
     * @param windowSize The maximum number of overviews to fetch.
     * @see NntpListeners.GroupListener
     */
    public final void fetchGroupHeaders(final Newsgroup newsgroup,
            final NntpListeners.GroupListener statusListener,
            final boolean checkUnchanged, final boolean useLastRead,
            final int windowSize) {
        if (this.server == null) {
            throw new NullPointerException("No news server given");
        }
        if (newsgroup == null) {
            throw new IllegalArgumentException("No newsgroup given");
        }
        if (statusListener == null) {
            throw new IllegalArgumentException("No status listener given");
        }

        // The work runs on a new thread using this session's connection. This method returns at
        // once, and results and errors reach the caller only through the listener.
        Thread t = new Thread() {
            /** A reference to the newsgroup being fetched. */
            private Newsgroup group = null;
            /** A reference to the object that listens for status events. */
            private NntpListeners.GroupListener listener = null;
            /** If <code>true</code>, fetch only newer headers. */
            private boolean inc = false;
            /** If <code>true</code>, end at the last known article read. */
            private boolean resumeLast = false;

            /** The maximum number of headers to fetch. */
            private int win = -1;

            public final void run() {
                // One fetch at a time uses the connection: a fetch started meanwhile waits here.
                synchronized (NntpSession.this) {
                    try {
                        // Read before selectNewsgroup parses the fresh counts into the group, so
                        // articles above this value count as new.
                        long oldHigh = group.getHigh();
                        if (!isConnected()) {
                            listener.connecting();
                            connect(server.getHost(), server.getPort());
                            listener.connected();
                        }

                        selectNewsgroup(group);
                        // Skipped when incremental mode finds no new articles. An empty group is
                        // never fetched.
                        if ((!inc || oldHigh < group.getHigh())
                                && group.getCount() > 0) {
                            long top, start;
                            top = (resumeLast) ? group.getLastRead()
                                    : group.getHigh();
                            start = group.getLow();

                            // The range is the last win articles ending at top, but never below
                            // low. Example: low 100, top 1000, win 300 gives start 701.
                            long newStart = top - win + 1;
                            if (newStart > start) {
                                start = newStart;
                            }
                            // Incremental mode also starts past the old high mark. With oldHigh 950
                            // the example becomes 951-1000.
                            if (inc) {
                                newStart = oldHigh + 1;
                                if (newStart > start) {
                                    start = newStart;
                                }
                            }
                            // A one-article range (start == top) is sent only when ending at the
                            // high mark. When resuming from last read, start must be below top.
                            if (top > start || (top >= start && !resumeLast)) {
                                sendXover(Long.toString(start) + "-"
                                    + Long.toString(top));
                                final NntpResponse resp;
                                // 224: overview information follows.
                                if ((resp = readResponse()).isCode(224)) {
                                    listener.receiving();
                                    final Enumeration e = readMultilineEnumeration();
                                    while (e.hasMoreElements()) {
                                        final String s = (String)e.nextElement();
                                        final ArticleOverview ov;
                                        ov = new ArticleOverview(s);
                                        // Articles known before this fetch are marked.
                                        if (ov.getArticleNumber() < oldHigh + 1) {
                                            ov.setMarked(true);
                                        }
                                        group.addArticle(ov);
                                    }
                                    // Records the range start, not the highest article received, as
                                    // last read.
                                    group.setLastRead(start);
                                } else if (resp.isCode(412)
                                        || resp.isCode(420)
                                        || resp.isCode(502)) {
                                    throw new NntpException(resp, (byte) 8);
                                }
                                else {
                                    throw new NntpException(resp, (byte) 8);
                                }
                            }
                        }
                        // Also reached when nothing needed fetching.
                        listener.completed();

                    } catch (final NntpException e) {
                        // Any failure is reported to the listener and the connection is dropped.
                        e.printReport();
                        e.printStackTrace();
                        listener.failed(e.getMessage());
                        disconnect();
                    }
                }
            }

            // Set up fields.
            {
                // Instance initializer: copies the final parameters into fields when the thread
                // object is built, before start().
                group = newsgroup;
                listener = statusListener;
                inc = checkUnchanged;
                resumeLast = useLastRead;
                win = windowSize;
            }
        };
        t.start();
    }


    /**
     * Start the process of getting an article.
     *
     * <p>This starts a separate thread that runs the session client code
     * that does the work.</p>
     *
     * @param overview A reference to the <code>ArticleOverview</code> object.
     * @param articleListener A reference to the listener receiving status
     *                        events.
     * @see NntpListeners.ArticleListener
     */
    public final void fetchArticle(final ArticleOverview overview,
            final NntpListeners.ArticleListener articleListener) {
        if (this.server == null) {
            throw new NullPointerException("No news server given");
        }
        if (overview == null) {
            throw new IllegalArgumentException("No article given");
        }
        if (articleListener == null) {
            throw new IllegalArgumentException("No listener given");
        }

        // Uses the same threading as fetchGroupHeaders: one new thread per call, reporting through
        // the listener.
        Thread t = new Thread() {
            /** A reference to the article being fetched. */
            ArticleOverview ov = null;
            /** A reference to the object that listens for status events. */
            NntpListeners.ArticleListener listener = null;
            /** Set to <code>true</code> when the request is retried. */
            boolean retried = false;

            /**
             * Run the NNTP client code in a separate thread.
             */
            public final void run() {
                // One fetch at a time uses the connection: a fetch started meanwhile waits here.
                synchronized (NntpSession.this) {
                    try {
                        if (!isConnected()) {
                            listener.connecting();
                            connect(server.getHost(), server.getPort());
                            listener.connected();
                        }
                        listener.requesting();
                        // The body is requested by Message-ID, so no group is selected first.
                        sendBody(ov.getMessageId());
                        final NntpResponse resp;
                        // 222: article body follows.
                        if ((resp = readResponse()).isCode(222)) {
                            final String[] headers = readMultilineArray();
                            // The body lines are stored through setExtraHeaders.
                            ov.setExtraHeaders(headers);
                        } else if (resp.isCode(430)) {
                            throw new NntpException(resp, (byte) 8);
                        } else if (resp.isCode(480)
                                && !this.retried && server.isSecure()) {
                            // Authentication required: log in and fetch again.
                            authenticate();
                            // A 480 leads to a login only when the server is marked secure. The
                            // fetch is then repeated once, on this thread, which reports the end.
                            this.retried = true;
                            run();
                            return;
                        } else {
                            throw new NntpException(resp, (byte) 8);
                        }
                        listener.completed();

                    } catch (final NntpException e) {
                        e.printReport();
                        e.printStackTrace();
                        listener.failed(e.getMessage());
                        disconnect();
                    }
                }
            }

            // Set up fields.
            {
                ov = overview;
                this.listener = articleListener;
            }
        };
        t.start();
    }


    /**
     * Send the AUTHINFO USER and AUTHINFO PASS commands.
     *
     * @exception NntpException If there is an error sending the command.
     */
    protected final void authenticate() throws NntpException {
        // Reconnects first if needed, so it can be called on a dropped session.
        if (!isConnected()) {
            connect(this.server.getHost(), this.server.getPort());
        }

        // If the server answers 381 but the stored password is null or empty, no PASS is sent. The
        // response stays 381, and that path ends in type 9.
        sendAuthUser(this.server.getUserName());
        NntpResponse resp;
        String pass = null;
        // 381: password required.
        if ((resp = readResponse()).isCode(381)
                && (pass = this.server.getPassword()) != null
                && pass.length() > 0) {
            sendAuthPass(pass);
            resp = readResponse();
        }

        // 281: authentication accepted.
        if (resp.isCode(281)) {
            return;
        }
        // Here 381 means a password was required but none was sent.
        if (resp.isCode(381)
                || resp.isCode(481)
                || resp.isCode(482)
                || resp.isCode(502)) {
            throw new NntpException(resp, (byte) 9);
        }
        else {
            throw new NntpException(resp, (byte) 8);
        }
    }


    /**
     * Switch the client to the specified newsgroup.
     *
     * @param group A reference to the <code>Newsgroup</code> object.
     * @exception NntpException If there is an error selecting the newsgroup.
     */
    protected final void selectNewsgroup(final Newsgroup group)
            throws NntpException {
        // Begins with no retry used. At most one login-and-retry follows a 480.
        selectNewsgroupRetry(group, false);
    }

    /**
     * Switch the client to the specified newsgroup,
     * retrying if credentials are required.
     *
     * @param group A reference to the <code>Newsgroup</code> object.
     * @param retried Set to <code>true</code> when the request is retried.
     * @exception NntpException If there is an error selecting the newsgroup.
     */
    private void selectNewsgroupRetry(final Newsgroup group,
            final boolean retried) throws NntpException {
        if (group == null) {
            throw new IllegalArgumentException("No newsgroup given");
        }

        if (!isConnected()) {
            connect(this.server.getHost(), this.server.getPort());
        }

        // The server's reply to GROUP carries the counts that parseCounts stores in the group.
        selectGroup(group.getName());
        final NntpResponse resp;
        // 211: group selected.
        if ((resp = readResponse()).isCode(211)) {
            group.parseCounts(resp.getText());
        }
        else if (resp.isCode(411)) {
            // This warrants an exception.
            throw new NntpException(resp, (byte) 8);
        }
        else if (resp.isCode(480)
                && !retried && this.server.isSecure()) {
            // Retried once, so a second 480 ends in type 8.
            authenticate();
            selectNewsgroupRetry(group, true);
        }
        else {
            throw new NntpException(resp, (byte) 8);
        }
    }

}
