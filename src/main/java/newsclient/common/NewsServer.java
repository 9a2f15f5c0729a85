package newsclient.common;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <CODE>NewsServer</CODE> represents a single connection to a news server
 * ('NNTP host').
 * <P>
 * NewsServer has attributes as follows:<OL>
 *   <LI>Name (a user readable identifier, for example 'Sonera').
 *   <LI>Host (host's name in Internet, e.g. 'news.inet.fi').
 *   <LI>Port number.
 *   <LI>Security flag.
 *   <LI>Authentication values, i.e. user name / password.
 * </OL>
 */
public final class NewsServer {

  /**
   * No field is checked and every string accepts null. NewsStore writes null strings as empty
   * strings, so they reload as empty, not null.
   */
  private String name;
  private String host;
  private int port;
  private boolean secure;
  private String userName;
  private String password;
  /**
   * Groups keep insertion order; the same Newsgroup or equal names may be added more than once.
   */
  private Vector groups;

  /**
   * Constructs a <CODE>NewsServer</CODE>.
   *
   * @param name the name of the server
   * @param host the Internet DNS name of the host
   * @param port the port where to connect
   * @param secure true if using SSL
   * @param userName the user name used in authentication
   * @param password the password used in authentication
   */
  public NewsServer(
      String name, String host, int port, boolean secure,
      String userName, String password ) {
    // The group list starts empty; groups are added one by one afterwards, as NewsStore does when
    // decoding.
    super();
    this.name = name;
    this.host = host;
    this.port = port;
    this.secure = secure;
    this.userName = userName;
    this.password = password;
    this.groups = new Vector();
  }

  /**
   * Sets the user-friendly name of the <CODE>NewsServer</CODE>.
   * For example 'Sonera'.
   * This is what user sees at listings.
   *
   * @param name The new name for the service.
   */
  public final void setName( String name ) {
    this.name = name;
  }

  /**
   * Sets the Internet DNS name of the host providing the <CODE>NewsServer</CODE>.
   * For example 'news.inet.fi'.
   *
   * @param host The new host for the service.
   */
  public final void setHost( String host ) {
    this.host = host;
  }

  /**
   * Sets the port number of the <CODE>NewsServer</CODE>.
   * TCP port 119 should only be used for nonsecure communications.
   *
   * @param port The new port for the service.
   */
  public final void setPort( int port ) {
    // No range check on the port; the value is persisted exactly as given.
    this.port = port;
  }

  /**
   * Sets the security status of the <CODE>NewsServer</CODE>.
   *
   * @param secure Whether to set the service secure.
   */
  public final void setSecure( boolean secure ) {
    // Only the flag is stored and persisted; nothing in this class changes the port to match it.
    this.secure = secure;
  }

  /**
   * Sets the user name of the <CODE>NewsServer</CODE>.
   * The user name is used for authentication, typically together with a
   * password.
   *
   * @param userName The new authentication user name for the service.
   */
  public final void setUserName( String userName ) {
    this.userName = userName;
  }

  /**
   * Sets the password of the <CODE>NewsServer</CODE>.
   * The password is used for authentication, typically together with the
   * user name.
   *
   * @param password The new authentication password for the service.
   */
  public final void setPassword( String password ) {
    // The password is kept and persisted in the same form as the other strings.
    this.password = password;
  }

  /**
   * Returns the common user-friendly name of the <CODE>NewsServer</CODE>.
   * For example 'Sonera'.
   * This is what user see at listings.
   *
   * @return The name of the service.
   */
  public final String getName() {
    return this.name;
  }

  /**
   * Returns the Internet DNS name of the host of the <CODE>NewsServer</CODE>.
   * For example 'news.inet.fi'.
   *
   * @return The host of the service.
   */
  public final String getHost() {
    return this.host;
  }

  /**
   * Returns the port number of the <CODE>NewsServer</CODE>.
   * TCP port 119 should only be used for nonsecure communications.
   *
   * @return The port of the service.
   */
  public final int getPort() {
    return this.port;
  }

  /**
   * Returns the security status of the <CODE>NewsServer</CODE>.
   *
   * @return True if using secure communications (e.g. SSL is used).
   */
  public final boolean isSecure() {
    return this.secure;
  }

  /**
   * Returns the user name of the <CODE>NewsServer</CODE>.
   * The user name is used for authentication, typically together with the
   * password.
   *
   * @return The authentication user name for the service.
   */
  public final String getUserName() {
    return this.userName;
  }

  /**
   * Returns the password of the <CODE>NewsServer</CODE>.
   * The password is used for authentication, typically together with the
   * user name.
   *
   * @return The authentication password for the service.
   */
  public final String getPassword() {
    return this.password;
  }

  /**
   * Returns the <CODE>Newsgroup</CODE> object at given index.
   *
   * @param index the index of the wanted object
   * @return The wanted object
   */
  public final Newsgroup getGroup( int index ) {
    // Indexing follows the Vector: an index outside 0 to getGroupCount()-1 throws
    // ArrayIndexOutOfBoundsException.
    return (Newsgroup)this.groups.elementAt( index );
  }

  /**
   * Returns all objects held in this <CODE>NewsServer</CODE>.
   * The objects can also be accessed by index with <CODE>getGroup</CODE>.
   *
   * @return <CODE>Enumeration</CODE> of this list.
   */
  public final Enumeration getGroups() {
    // Live view of the Vector; changing the groups while enumerating can skip or repeat entries.
    return this.groups.elements();
  }

  /**
   * Returns the amount of stored <CODE>Newsgroup</CODE> objects.
   *
   * @return The group count.
   */
  public final int getGroupCount() {
    return this.groups.size();
  }

  /**
   * Adds a <CODE>Newsgroup</CODE> object to this server.
   *
   * @param group The object to add.
   */
  public final void addGroup( Newsgroup group ) {
    this.groups.addElement( group );
  }

  /**
   * Removes a <CODE>Newsgroup</CODE> object at given
   * index from this server.
   *
   * @param index The index of the removed object.
   */
  public final void removeGroup( int index ) {
    // Removing shifts later groups down by one, so indexes taken before the call refer to
    // different groups afterwards.
    this.groups.removeElementAt( index );
  }

}
