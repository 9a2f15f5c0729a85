/*
 * Runs the MIDlet lifecycle. The first startApp starts a background thread that creates the NNTP
 * session, loads the stored server list and builds the server list screen, all under the MIDlet's
 * lock. pauseApp disconnects the session. destroyApp disconnects it and saves the server list
 * before telling the platform the MIDlet is done.
 */
package newsclient;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import newsclient.common.NewsServerList;
import newsclient.common.NewsStore;
import newsclient.nntp.NntpSession;
import newsclient.ui.ServerListScreen;

public abstract class NewsClient extends MIDlet {
    
    private boolean started = false;
    
    /**
     * Static so other classes can reach it through getDisplay; the constructor sets it once.
     */
    private static Display display = null;

    /**
     * Lets the anonymous Thread in loadData lock on and reach this MIDlet, because this inside
     * that class is the Thread.
     */
    private final NewsClient app = this;
    private ServerListScreen listScreen = null;
    private NewsServerList servers = null;

    private NntpSession nntpClient = null;
    
    /**
     * Constructs a new <CODE>NewsClient</CODE>.
     */
    public NewsClient() {
        super();  // MIDlet
        display = Display.getDisplay( this );
    }
    
    public final synchronized void startApp() {
        // The platform calls startApp again after each pauseApp, so the loader runs only on the
        // first start.
        if (this.started) return;
        this.started = true;
        this.loadData();
    }
    
    public final synchronized void pauseApp() {
        this.closeConnection();
    }
    
    public final synchronized void destroyApp( boolean unconditional ) {
        this.shutdown();
        this.notifyDestroyed();
    }
    
    protected final void loadData() {
        Thread loader;
        loader = new Thread() {
        
            public final void run() {
                // Under the MIDlet's lock, as pauseApp and destroyApp are, so they see these
                // fields once loading is done.
                synchronized (app) {
                    app.nntpClient = new NntpSession();
                    servers = NewsStore.loadServers();
                    listScreen = new ServerListScreen( app );
                    listScreen.setServers( servers );
                }
            }
        
        };
        loader.start();
    }
    
    protected final void shutdown() {
        if (nntpClient != null) {
            nntpClient.disconnect();
        }
        // Null if the loader thread has not run yet, in which case nothing is saved.
        if (servers != null) {
            NewsStore.saveServers( servers );
        }
    }

    protected final void closeConnection() {
        if (nntpClient != null) {
            nntpClient.disconnect();
        }
    }

    public final void exit() {
        this.destroyApp( true );
    }

    public static Display getDisplay() {
        return display;
    }
    
    /**
     * Null until the loader thread has created the session.
     */
    public final NntpSession getNntpClient() {
        return nntpClient;
    }
    
}
