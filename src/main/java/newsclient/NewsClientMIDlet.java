package newsclient;

/**
 * The MIDlet that the host starts; all of its work is in <CODE>NewsClient</CODE>.
 */
public final class NewsClientMIDlet extends NewsClient {
}
