/*
 * Stores the server list and the Settings values as two records, under the keys NewsServers and
 * Settings, in a RecordKeyStore named NewsServerStore. saveServers serializes both with
 * DataOutputStream and then writes them. loadServers reads both records, rebuilds a NewsServerList
 * and pushes the stored values into Settings. Each encode method and its decode method must handle
 * fields in exactly the same order. A change to one side needs the same change on the other, or
 * stored data stops decoding.
 */
package newsclient.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.rms.RecordStoreException;

import newsclient.util.RecordKeyStore;

/**
 * <CODE>NewsStore</CODE> is a utility class to store information about
 * <CODE>NewsServer</CODE>s. Clients can save the current information
 * with <CODE>saveServers()</CODE>, and load it with
 * <CODE>loadServers()</CODE>.
 *
 * @see         RecordKeyStore
 */
public final class NewsStore {

  /**
   * Private, so the class is used only through its static methods.
   */
  private NewsStore() {
    super();
  }

  /**
   * Saves the server information to the persistant store.
   *
   * @param servers the <CODE>NewsServerList</CODE> holding the information
   */
  public static void saveServers( NewsServerList servers ) {
    try {
      byte[] serverData, settingsData;
      RecordKeyStore keyStore;
      // Both records are encoded before the store is opened, so an encoding failure never leaves
      // the store open.
      serverData = encodeServers( servers );
      settingsData = encodeSettings();
      keyStore = new RecordKeyStore( "NewsServerStore" );
      keyStore.open();
      try {
        keyStore.putValue( "NewsServers", serverData );
        keyStore.putValue( "Settings", settingsData );
      } finally {
        // Closing in finally keeps the store from staying open when putValue fails.
        keyStore.close();
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
      // Failures reach the caller as an unchecked RuntimeException carrying only the message text,
      // so callers need not declare the checked exceptions.
      throw new RuntimeException( ioe.toString() );
    } catch (RecordStoreException rse) {
      rse.printStackTrace();
      throw new RuntimeException( rse.toString() );
    }
  }

  /**
   * Loads the information from the persistant store.
   *
   * @return The <CODE>NewsServerList</CODE> holding the information
   */
  public static NewsServerList loadServers() {
    NewsServerList servers = null;
    try {
      byte[] serverData, settingsData;
      RecordKeyStore keyStore;
      keyStore = new RecordKeyStore( "NewsServerStore" );
      keyStore.open();
      try {
        serverData = keyStore.getValue( "NewsServers" );
        // The store is closed before decoding, so a decoding error never leaves it open.
        settingsData = keyStore.getValue( "Settings" );
      } finally {
        keyStore.close();
      }
      // A null or empty server record makes decodeServers return the default list. A null or empty
      // settings record keeps the current Settings values.
      servers = decodeServers( serverData );
      decodeSettings( settingsData );
    } catch (IOException ioe) {
      ioe.printStackTrace();
      throw new RuntimeException( ioe.toString() );
    } catch (RecordStoreException rse) {
      rse.printStackTrace();
      throw new RuntimeException( rse.toString() );
    }
    return servers;
  }

  /**
   * Encodes the <CODE>NewsServerList</CODE> to <CODE>byte[]</CODE>.
   *
   * @param servers the list of the <CODE>NewsServer</CODE> objects
   * @return The encoded server information
   */
  private static byte[] encodeServers( NewsServerList servers )
      throws IOException {
    byte[] serverData;
    ByteArrayOutputStream byteOut;
    DataOutputStream dataOut;
    NewsServer next;
    Newsgroup nextGroup;
    Enumeration serverList, groupList;
    String name, host, userName, password, groupName;
    int port, articleCount;
    long lowArticle, highArticle;
    boolean secure;
    if (servers == null) {
      throw new IllegalArgumentException( "No servers given" );
    }
    // Layout: a server count, then for each server its name, host, port int, secure flag, user
    // name, password and group count, then for each group its name, count int, low long and high
    // long.
    byteOut = new ByteArrayOutputStream();
    dataOut = new DataOutputStream( byteOut );
    // Null entries are skipped, so only the others are counted.
    dataOut.writeInt( countEntries( servers.enumerateServers() ) );
    // A fresh enumeration is needed because countEntries used up the first one. Example: servers
    // A, null and B write the count 2, followed by A and B.
    serverList = servers.enumerateServers();
    while (serverList.hasMoreElements()) {
      next = (NewsServer)serverList.nextElement();
      if (next == null) continue;
      name = next.getName();
      host = next.getHost();
      port = next.getPort();
      secure = next.isSecure();
      userName = next.getUserName();
      password = next.getPassword();
      // writeUTF rejects null, so missing strings are stored as empty strings and read back as
      // empty, not null. Each string takes a two-byte length plus its modified UTF-8 bytes, and
      // one longer than 65535 encoded bytes fails with an IOException.
      dataOut.writeUTF( (name != null) ? name : "" );
      dataOut.writeUTF( (host != null) ? host : "" );
      dataOut.writeInt( port );
      dataOut.writeBoolean( secure );
      dataOut.writeUTF( (userName != null) ? userName : "" );
      dataOut.writeUTF( (password != null) ? password : "" );
      // The group count goes before the groups and is counted the same way as the servers.
      dataOut.writeInt( countEntries( next.getGroups() ) );
      groupList = next.getGroups();
      while (groupList.hasMoreElements()) {
        nextGroup = (Newsgroup)groupList.nextElement();
        if (nextGroup == null) continue;
        groupName = nextGroup.getName();
        articleCount = nextGroup.getArticleCount();
        lowArticle = nextGroup.getLow();
        highArticle = nextGroup.getHigh();
        dataOut.writeUTF( (groupName != null) ? groupName : "" );
        // This is getArticleCount, the number of overviews the group holds, and decodeServers
        // passes it back as the group's count.
        dataOut.writeInt( articleCount );
        dataOut.writeLong( lowArticle );
        dataOut.writeLong( highArticle );
      }
    }
    dataOut.flush();
    serverData = byteOut.toByteArray();
    return serverData;
  }

  /**
   * Counts the entries that are not null, the ones that <CODE>encodeServers</CODE> writes.
   *
   * @param entries the servers or groups
   * @return The count
   */
  private static int countEntries( Enumeration entries ) {
    int count = 0;
    // Walks the enumeration to its end, so the caller needs a new one to write the entries.
    while (entries.hasMoreElements()) {
      if (entries.nextElement() != null) count++;
    }
    return count;
  }

  /**
   * Decodes the <CODE>byte[]</CODE> to <CODE>NewsServerList</CODE>.
   *
   * @return The <CODE>NewsServerList</CODE> holding the information
   */
  private static NewsServerList decodeServers( byte[] serverData )
      throws IOException {
    NewsServerList servers = null;
    // No stored record, or an empty one, falls back to defaultServers rather than to an empty
    // list.
    if (serverData == null  ||  serverData.length == 0) {
      servers = defaultServers();
    } else {
      ByteArrayInputStream byteIn;
      DataInputStream dataIn;
      servers = new NewsServerList();
      byteIn = new ByteArrayInputStream( serverData );
      dataIn = new DataInputStream( byteIn );
      // Short or truncated data makes a read throw EOFException, an IOException, which loadServers
      // turns into a RuntimeException.
      int serverCount = dataIn.readInt();
      for (int i = 0; i < serverCount; i++) {
        NewsServer next;
        Newsgroup nextGroup;
        String name, host, userName, password, groupName;
        int port, groupCount, articleCount;
        long lowArticle, highArticle;
        boolean secure;
        name = dataIn.readUTF();
        host = dataIn.readUTF();
        port = dataIn.readInt();
        secure = dataIn.readBoolean();
        userName = dataIn.readUTF();
        password = dataIn.readUTF();
        next = new NewsServer( name, host, port, secure, userName, password );
        // The server is added before its groups are read, and addGroup then fills that same
        // object.
        servers.addServer( next );
        groupCount = dataIn.readInt();
        for (int j = 0; j < groupCount; j++) {
          groupName = dataIn.readUTF();
          articleCount = dataIn.readInt();
          lowArticle = dataIn.readLong();
          highArticle = dataIn.readLong();
          // The constructor turns a negative count, low or high into zeros, and throws on an empty
          // name.
          nextGroup = new Newsgroup(
              groupName, articleCount, lowArticle, highArticle );
          next.addGroup( nextGroup );
        }
      }
    }
    return servers;
  }

  /**
   * Encodes the settings to <CODE>byte[]</CODE>.
   *
   * @return The encoded settings
   */
  private static byte[] encodeSettings() throws IOException {
    byte[] settingsData;
    ByteArrayOutputStream byteOut;
    DataOutputStream dataOut;
    byteOut = new ByteArrayOutputStream();
    dataOut = new DataOutputStream( byteOut );
    int pageSize = Settings.getPageSize();
    int maxHeaders = Settings.getMaxHeaders();
    boolean showHeaders = Settings.isShowHeaders();
    boolean autoFetch = Settings.isAutoFetch();
    boolean debug = Settings.isDebug();
    // Eleven bytes in all: two four-byte ints and three one-byte booleans, in the order
    // decodeSettings reads them.
    dataOut.writeInt( pageSize );
    dataOut.writeInt( maxHeaders );
    dataOut.writeBoolean( showHeaders );
    dataOut.writeBoolean( autoFetch );
    dataOut.writeBoolean( debug );
    settingsData = byteOut.toByteArray();
    return settingsData;
  }

  /**
   * Decodes the <CODE>byte[]</CODE> to settings.
   */
  private static void decodeSettings( byte[] settingsData )
      throws IOException {
    // Missing settings leave Settings at its current values, which are its defaults on a first
    // run.
    if (settingsData == null  ||  settingsData.length == 0) {
      return;
    }
    ByteArrayInputStream byteIn;
    DataInputStream dataIn;
    byteIn = new ByteArrayInputStream( settingsData );
    dataIn = new DataInputStream( byteIn );
    try {
      int pageSize = dataIn.readInt();
      int maxHeaders = dataIn.readInt();
      boolean showHeaders = dataIn.readBoolean();
      boolean autoFetch = dataIn.readBoolean();
      boolean debug = dataIn.readBoolean();
      // The setters run only after all five reads succeed. A truncated record, say seven bytes
      // that run out during the second readInt, changes no setting.
      Settings.setPageSize( pageSize );
      Settings.setMaxHeaders( maxHeaders );
      Settings.setShowHeaders( showHeaders );
      Settings.setAutoFetch( autoFetch );
      Settings.setDebug( debug );
    } catch (EOFException eofe) {
      // Incomplete settings data; the current settings are kept.
      eofe.printStackTrace();
    }
  }

  /**
   * Creates a default set of NewsServers.
   *
   * @return The <CODE>NewsServerList</CODE> holding the information
   */
  private static NewsServerList defaultServers() {
    NewsServerList list = null;
    NewsServer s1, s2, s3, s4;
    Newsgroup g1, g2, g3, g4;

    list = new NewsServerList();
    // Used when no server record exists: four non-secure servers on port 119 with no credentials,
    // each holding one group.
    s1 = new NewsServer( "Sonera", "news.inet.fi", 119, false, null, null );
    s2 = new NewsServer( "Elisa", "news.kolumbus.fi", 119, false, null, null );
    s3 = new NewsServer( "Finnet", "news.finnet.fi", 119, false, null, null );
    s4 = new NewsServer( "Otax", "news.tky.fi", 119, false, null, null );
    // Each server gets its own Newsgroup object, even where names match, because a Newsgroup holds
    // its own counts and overviews.
    g1 = new Newsgroup("sfnet.viestinta.nyyssit");
    g2 = new Newsgroup("sfnet.viestinta.nyyssit");
    g3 = new Newsgroup("sfnet.viestinta.nyyssit");
    g4 = new Newsgroup("otax.otax");
    s1.addGroup(g1);
    s2.addGroup(g2);
    s3.addGroup(g3);
    s4.addGroup(g4);
    list.addServer(s1);
    list.addServer(s2);
    list.addServer(s3);
    list.addServer(s4);
    return list;
  }

}
