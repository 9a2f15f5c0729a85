package newsclient.common;

/**
 * <CODE>Listener</CODE> is a listener for user-friendly status messages.
 */
public interface Listener {

//##################

  /**
   * Called by <CODE>Service</CODE>s when operation about to open.
   * User is responsible for invoking this method in the
   * application's main thread - so don't use UI directly in
   * the event handlers of the listener.
   */
  public void onOpen();

//##################

  /**
   * Called by <CODE>Service</CODE>s when operation is about to close.
   * User is responsible for invoking this method in the
   * application's main thread - so don't use UI directly in
   * the event handlers of the listener.
   */
  public void onClose();

//##################

  /**
   * Called by <CODE>Service</CODE>s when statuses change.
   * The method should not block the caller too long.
   * User is responsible for invoking this method in the
   * application's main thread - so don't use UI directly in
   * the event handlers of the listener.
   */
  public void onStatus( String message );

}
