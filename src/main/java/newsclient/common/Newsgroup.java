package newsclient.common;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import newsclient.nntp.NntpException;
import newsclient.util.Tokenizer;

/**
 * <CODE>Newsgroup</CODE> represents a single newsgroup.
 * <P>
 * Newsgroup has attributes as follows:<OL>
 *   <LI>Name (e.g. 'news.announce.newusers').
 *   <LI>Article count (number of articles available on the server).
 *   <LI>Very low and very high article number IDs.
 *   <LI>LastRead date.
 * </OL>
 *
 * @see         NewsServer
 */
public final class Newsgroup {

  private String name;
  private int count;
  private long low;
  private long high;
  private long lastRead;
  /**
   * Overviews keyed by message ID; a second overview with the same ID replaces the first.
   */
  private Hashtable articles;

  /**
   * Constructs a <CODE>Newsgroup</CODE>.
   *
   * @param name the name of the Newsgroup
   */
  public Newsgroup( String name ) {
    this( name, 0, 0, 0 );
  }

  /**
   * Constructs a <CODE>Newsgroup</CODE>.
   *
   * @param name the name of the Newsgroup
   * @param count the article count
   * @param low the bottom end of the article range by number
   * @param high the top end of the article range by number
   */
  public Newsgroup( String name, int count, long low, long high ) {
    super();
    this.name = null;
    this.count = 0;
    this.low = 0;
    this.high = 0;
    this.lastRead = 0;
    this.articles = null;
    if (name == null  ||  name.length() == 0) {
      throw new IllegalArgumentException( "No name given" );
    }
    // A negative value in any of the three resets all three to zero, so a range is never partly
    // kept.
    if (count < 0  ||  low < 0  ||  high < 0) {
      count = 0;
      low = 0;
      high = 0;
    }
    this.name = name;
    this.count = count;
    this.low = low;
    this.high = high;
    // The initial table size is half again the page size, with a floor of 10. A page size of 25
    // gives (25/2)*3 = 36, and anything under 10 gives 15.
    int overviewCapacity = Settings.getPageSize();
    if (overviewCapacity < 10) {
      overviewCapacity = 10;
    }
    overviewCapacity = (overviewCapacity / 2) * 3;
    this.articles = new Hashtable( overviewCapacity );
  }

  /**
   * Sets numeric values of the object.
   *
   * @param counts string value, e.g. "100 0 0"
   * @throws    NntpException if counts are invalid
   */
  public final void parseCounts( String counts ) throws NntpException {
    if (counts == null) {
      throw new IllegalArgumentException( "No numbers given" );
    }
    try {
      Tokenizer nntpTok;
      String countStr;
      nntpTok = new Tokenizer( counts, " ", false );
      // Expected form is "count low high"; tokens after the third are ignored.
      countStr = nntpTok.nextToken();
      try {
        this.count = Integer.parseInt( countStr );
      } catch (NumberFormatException nfe) {
        // Only reached for a count that does not fit an int. This re-parse still throws
        // NumberFormatException for non-numeric text, and a valid long is stored as
        // Integer.MAX_VALUE.
        Long.parseLong( countStr );
        this.count = Integer.MAX_VALUE;  // Count too large for an int
      }
      this.low = Long.parseLong( nntpTok.nextToken() );
      this.high = Long.parseLong( nntpTok.nextToken() );
      if (this.count < 0  ||  this.low < 0  ||  this.high < 0) {
        this.count = 0;
        this.low = 0;
        this.high = 0;
      }
    } catch (NoSuchElementException nsee) {
      nsee.printStackTrace();
      // Every parse failure, including a missing token, surfaces as NntpException. Values assigned
      // before the failure stay set.
      throw new NntpException( nsee, (byte) 6 );
    } catch (NumberFormatException nfe) {
      nfe.printStackTrace();
      throw new NntpException( nfe, (byte) 6 );
    } catch (RuntimeException re) {
      re.printStackTrace();
      throw new NntpException( re, (byte) 6 );
    }
  }

  /**
   * Sets the name of the object.
   *
   * @param name the new name of the object
   */
  public final void setName( String name ) {
    if (name == null  ||  name.length() == 0) {
      throw new IllegalArgumentException( "No name given" );
    }
    this.name = name;
  }

  /**
   * Sets numeric values of the object.
   *
   * @param count the article count
   * @param low the bottom end of the article range by number
   * @param high the top end of the article range by number
   */
  public final void setCounts( int count, long low, long high ) {
    // Unlike the constructor and parseCounts, negative values are not reset here.
    this.count = count;
    this.low = low;
    this.high = high;
  }

  /**
   * Sets the date giving the latest reading time.
   *
   * @param lastRead the time of latest reading
   */
  public final void setLastRead( long lastRead ) {
    this.lastRead = lastRead;
  }

  /**
   * Returns the name of the Newsgroup (e.g. 'news.announce.newusers').
   *
   * @return The name of the Newsgroup
   */
  public final String getName() {
    return this.name;
  }

  /**
   * Returns the number of newsarticles available on this server.
   *
   * @return The article count of the Newsgroup
   */
  public final int getCount() {
    return this.count;
  }

  /**
   * Returns the lowest available article ID.
   *
   * @return The lowest article ID
   */
  public final long getLow() {
    return this.low;
  }

  /**
   * Returns the highest available article ID.
   *
   * @return The highest article ID
   */
  public final long getHigh() {
    return this.high;
  }

  /**
   * Returns the date giving the latest reading time.
   *
   * @return The date of the Newsgroup's last reading
   */
  public final long getLastRead() {
    return this.lastRead;
  }

  /**
   * Returns all ArticleOverview objects currently held within this
   * <CODE>Newsgroup</CODE>.
   * The objects are not returned in any particular order.
   *
   * @return The Enumeration of all overviews in this Newsgroup.
   */
  public final Enumeration getArticles() {
    return this.articles.elements();
  }

  /**
   * Returns the number of ArticleOverview objects currently held within this
   * <CODE>Newsgroup</CODE>.
   *
   * @return The overview count of the Newsgroup.
   */
  public final int getArticleCount() {
    return this.articles.size();
  }

  /**
   * Adds an article to this <CODE>Newsgroup</CODE>.
   * The objects are keyed by their message-id values.
   *
   * @param overview the ArticleOverview object to add.
   */
  public final void addArticle( ArticleOverview overview ) {
    // A null message ID makes Hashtable.put throw NullPointerException; objects made by copyHeader
    // have none.
    this.articles.put( overview.getMessageId(), overview );
  }

  /**
   * Removes all articles currently held within this <CODE>Newsgroup</CODE>.
   */
  public final void clearArticles() {
    this.articles.clear();
  }

}
