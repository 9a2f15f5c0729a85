package newsclient.ui;

/**
 * The listeners that <CODE>NntpSession</CODE> reports a fetch's progress to. The calls come on the
 * fetch thread.
 */
public final class NntpListeners {

 private NntpListeners() {
  super();
 }

 /**
  * Listens to a fetch of a newsgroup's article overviews.
  */
 public interface GroupListener {
  /** The connection is being opened. */
  public void connecting();
  /** The connection is open. */
  public void connected();
  /** The overviews are arriving. */
  public void receiving();
  /** The fetch has ended well. */
  public void completed();
  /** The fetch has failed; the message tells why. */
  public void failed(String message);
 }

 /**
  * Listens to a fetch of an article.
  */
 public interface ArticleListener {
  /** The connection is being opened. */
  public void connecting();
  /** The connection is open. */
  public void connected();
  /** The article has been asked for. */
  public void requesting();
  /** The fetch has ended well. */
  public void completed();
  /** The fetch has failed; the message tells why. */
  public void failed(String message);
 }
}
