package newsclient.common;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <CODE>NewsServerList</CODE> holds a collections of
 * <CODE>NewsServer</CODE> objects.
 *
 * @see         NewsServer
 */
public final class NewsServerList {

  /**
   * Kept in insertion order. Duplicates and null entries are accepted, and NewsStore skips null
   * entries when encoding.
   */
  private Vector servers;

  /**
   * Constructs an empty list.
   */
  public NewsServerList() {
    super();
    this.servers = new Vector();
  }

  /**
   * Returns the <CODE>NewsServer</CODE> object at given index.
   *
   * @param index the index of the wanted object
   * @return The wanted object
   */
  public final NewsServer getServer( int index ) {
    // An index outside 0 to getServerCount()-1 throws ArrayIndexOutOfBoundsException from the
    // Vector.
    return (NewsServer)this.servers.elementAt( index );
  }

  /**
   * Returns all objects held in this <CODE>NewsServerList</CODE>.
   * The objects can also be accessed by index with <CODE>getServer</CODE>.
   *
   * @return <CODE>Enumeration</CODE> of this list.
   */
  public final Enumeration enumerateServers() {
    // The enumeration reads the live Vector, so adding or removing servers while enumerating can
    // skip or repeat entries.
    return this.servers.elements();
  }

  /**
   * Returns the amount of stored <CODE>NewsServer</CODE> objects.
   *
   * @return The server count
   */
  public final int getServerCount() {
    return this.servers.size();
  }

  /**
   * Adds a <CODE>NewsServer</CODE> object to this list.
   *
   * @param server The object to add
   */
  public final void addServer( NewsServer server ) {
    this.servers.addElement( server );
  }

  /**
   * Removes a <CODE>NewsServer</CODE> object at given
   * index from this list.
   *
   * @param index The index of the removed object
   */
  public final void removeServer( int index ) {
    this.servers.removeElementAt( index );
  }

}
