package newsclient.common;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import newsclient.nntp.NntpException;
import newsclient.thread.ListNode;
import newsclient.util.TokenEnumeration;
import newsclient.util.Tokenizer;

/**
 * <CODE>ArticleOverview</CODE> is a direct representation
 * of article data retrieved by NNTP overview command (RFC 2980).
 */
public final class ArticleOverview
    implements ListNode
{

  /**
   * Fields absent from the overview keep the -1 or null set by the no-argument constructor.
   */
  private long articleNumber;
  private String subject;
  private String author;
  private String date;
  private String messageId;
  private String references;
  private int byteCount;
  private int lineCount;
  private String[] extraHeaders;
  private String normalizedSubject;
  private boolean isReply;
  /**
   * The first reply, set by setChild, and the next article on the same level, set by setNext.
   */
  private ArticleOverview child;
  private ArticleOverview next;
  private String decodedSubject;
  private String decodedAuthor;
  private boolean marked;
  private boolean expanded;

  /**
   * Constructs an <CODE>ArticleOverview</CODE>.
   * Used by <CODE>ArticleOverview(String)</CODE>.
   */
  protected ArticleOverview() {
    super();
    this.articleNumber = -1;
    this.subject = null;
    this.author = null;
    this.date = null;
    this.messageId = null;
    this.references = null;
    this.byteCount = -1;
    this.lineCount = -1;
    this.extraHeaders = null;
    this.normalizedSubject = null;
    this.isReply = false;
    this.child = null;
    this.next = null;
    this.decodedSubject = null;
    this.decodedAuthor = null;
    this.marked = false;
    this.expanded = false;
  }

  /**
   * Constructs a <CODE>ArticleOverview</CODE>.
   * Used for indexing in
   * <CODE>Newsgroup</CODE>.
   *
   * @param article the tab separated list of values, for example union
   * of Subject, From, Date, Message-ID, References, Bytes, Lines, RFC 2980.
   * @throws NntpException if invalid data received.
   */
  public ArticleOverview( String article ) throws NntpException {
    this();
    this.parseOverview( article );
  }

  /**
   * Does the actual parsing.
   *
   * @param articleOverview the tab separated list of values, for example union
   * of Subject, From, Date, Message-ID, References, Bytes, Lines, RFC 2980.
   * @throws NntpException if invalid data received.
   */
  private void parseOverview( String articleOverview ) throws NntpException {
    if (articleOverview == null) {
      throw new IllegalArgumentException( "No article overview given" );
    }
    // Every RuntimeException inside the try is rethrown as NntpException. A null argument is
    // rejected before the try and stays an IllegalArgumentException.
    try {
      Tokenizer ovTok;
      String line;
      // Delimiters come back as tokens. An empty field shows up as a lone "\t" and is skipped,
      // while a filled field is followed by its own tab, consumed below. In
      // "12\tHi\tA\tD\t<m@x>\t\t300\t9" the references field is empty and stays null.
      ovTok = new Tokenizer( articleOverview, "\t", true );
      if ((line = ovTok.nextToken()) != null  &&
          !line.equals( "\t" )) {
        this.articleNumber = Long.parseLong( line );
        ovTok.nextToken();  // Consume following TAB
      }
      if ((line = ovTok.nextToken()) != null  &&
          !line.equals( "\t" )) {
        this.subject = line;
        ovTok.nextToken();  // Consume following TAB
      }
      if ((line = ovTok.nextToken()) != null  &&
          !line.equals( "\t" )) {
        this.author = line;
        ovTok.nextToken();  // Consume following TAB
      }
      if ((line = ovTok.nextToken()) != null  &&
          !line.equals( "\t" )) {
        this.date = line;
        ovTok.nextToken();  // Consume following TAB
      }
      if ((line = ovTok.nextToken()) != null  &&
          !line.equals( "\t" )) {
        this.messageId = line;  // Message-ID
        ovTok.nextToken();  // Consume following TAB
      }
      if ((line = ovTok.nextToken()) != null  &&
          !line.equals( "\t" )) {
        this.references = line;
        ovTok.nextToken();  // Consume following TAB
      } // else 1st article, no references
      if ((line = ovTok.nextToken()) != null  &&
          !line.equals( "\t" )) {
        this.byteCount = Integer.parseInt( line );
        ovTok.nextToken();  // Consume following TAB
      }
      // The last field has no trailing tab to consume.
      if ((line = ovTok.nextToken()) != null  &&
          !line.equals( "\t" )) {
        this.lineCount = Integer.parseInt( line );
      }
      // An article number of at least 1 and a message ID are required; without them the result is
      // NntpException, like the parse errors.
      if (this.articleNumber < 1  ||  this.messageId == null) {
        throw new IllegalArgumentException(
            "No articleNumber or messageID given" );
      }
    } catch (NoSuchElementException nsee) {
      nsee.printStackTrace();
      throw new NntpException( nsee, (byte) 7 );
    } catch (NumberFormatException nfe) {
      nfe.printStackTrace();
      throw new NntpException( nfe, (byte) 7 );
    } catch (IllegalArgumentException iae) {
      iae.printStackTrace();
      throw new NntpException( iae, (byte) 7 );
    } catch (RuntimeException re) {
      re.printStackTrace();
      throw new NntpException( re, (byte) 7 );
    }
  }

  /**
   * Sets the extra header tokens.
   * setExtraHeader(null) is allowed.
   *
   * @param extraHeaders the raw header tokens (or null)
   */
  public final void setExtraHeaders( String[] extraHeaders ) {
    // The array is stored as given, without copying, so later changes by the caller show through.
    this.extraHeaders = extraHeaders;
  }

//##################

  /**
   * Returns the article number in the specified newsgroup.
   *
   * @return The article number.
   */
  public final long getArticleNumber() { return this.articleNumber; }

  /**
   * Returns the subject lines from the article.
   * 
   * @return The subject line.
   */
  public final String getSubject() { return this.subject; }

  /**
   * Returns the author line form the article.
   * 
   * @return The author line.
   */
  public final String getAuthor() { return this.author; }

  /**
   * Returns the date line from the article.
   *
   * @return The date line.
   */
  public final String getDate() { return this.date; }

  /**
   * Returns the message ID of the article.
   *
   * @return The messageId.
   */
  public final String getMessageId() { return this.messageId; }

  /**
   * Returns references to other articles.
   *
   * @return The references to other articles.
   */
  public final Enumeration referenceTokens() {
    return new TokenEnumeration( this.references, " " );
  }

  /**
   * Returns references to other articles in a space separated line.
   *
   * @return The References line.
   */
  public final String getReferences() { return this.references; }

  /**
   * Returns the number of bytes reported in the overview.
   *
   * @return The byte count.
   */
  public final int getByteCount() { return this.byteCount; }

  /**
   * Returns the estimated number of lines in the article
   * reported in the overview.
   *
   * @return The estimated line count.
   */
  public final int getLineCount() { return this.lineCount; }

  /**
   * Returns extra headers received with overview.
   *
   * @return The requested extra headers.
   */
  public final String[] getExtraHeaders() {
    return this.extraHeaders;
  }

  /**
   * Returns true if object has got extra headers.
   *
   * @return True if extra headers are set.
   */
  public final boolean hasExtraHeaders() {
    return (this.extraHeaders != null)? true : false;
  }

//##################

  /**
   * Returns the normalized subject line from the article.
   * The following two subject lines will be normalized to the same subject value:<UL>
   *   <LI>"kdfjdk"
   *   <LI>"Re: re: Re[2]: kdfjdk"
   * </UL>
   * 
   * @return The normalized subject.
   */
  public final String getNormalizedSubject() {
    // Computed lazily and cached; setChild and setNext clear the cache so the next call recomputes
    // it.
    if (this.normalizedSubject == null) {
      this.normalizeSubject();
    }
    return this.normalizedSubject;
  }

  /**
   * Returns true if the article is a reply to other article.
   *
   * @return True if the article is a reply to other article.
   */
  public final boolean isReplyArticle() {
    if (this.normalizedSubject == null) {
      this.normalizeSubject();
    }
    return this.isReply;
  }

  /**
   * Returns the node set by <CODE>setChild</CODE>.
   *
   * @return The node, or null.
   */
  public final Object getChild() {
    return this.child;
  }

  /**
   * Returns the node set by <CODE>setNext</CODE>.
   *
   * @return The node, or null.
   */
  public final Object getNext() {
    return this.next;
  }

  /**
   * Returns true if the message ID is missing.
   *
   * @return True if the message ID is missing.
   */
  public final boolean isMissingId() {
    if (this.messageId == null) {
      return true;
    }
    return false;
  }

  /**
   * Copies the subject to a new <CODE>ArticleOverview</CODE>.
   *
   * @return The new <CODE>ArticleOverview</CODE> with the same subject.
   */
  public final ArticleOverview copyHeader() {
    // Only the subject is copied. The copy keeps article number -1 and a null message ID, so
    // isMissingId returns true and Newsgroup.addArticle cannot key it.
    ArticleOverview copy = new ArticleOverview();
    copy.subject = this.subject;
    return copy;
  }

  /**
   * Sets the first child of this node.
   */
  public final void setChild( Object child ) {
    this.child = (ArticleOverview)child;
    this.normalizedSubject = null;
  }

  /**
   * Sets the next article in this node's level.
   */
  public final void setNext( Object next ) {
    this.next = (ArticleOverview)next;
    this.normalizedSubject = null;
  }

  /**
   * Returns true if the article has a reply in thread.
   *
   * @return true if the article has a reply
   */
  public final boolean hasChild() {
    return (this.child != null)? true : false;
  }

//##################

  /**
   * Gets decoded subject header field.
   *
   * @return The decoded subject header field
   */
  public final String getDecodedSubject() {
    if (this.decodedSubject == null) {
      // Computed once; a null subject is cached as an empty string.
      this.decodedSubject = this.decodeHeader( this.subject );
    }
    return this.decodedSubject;
  }

  /**
   * Gets decoded Author header field.
   *
   * @return The decoded Author header field
   */
  public final String getDecodedAuthor() {
    if (this.decodedAuthor == null) {
      this.decodedAuthor = this.decodeHeader( this.author );
    }
    return this.decodedAuthor;
  }

//##################

  /**
   * Returns true if the number of lines in the article
   * exceeds the configured maximum.
   *
   * @return True if the article is oversized.
   */
  public final boolean isOversized() {
    // An unknown line count is -1, so it is never oversized while the limit is zero or more.
    return (this.lineCount > Settings.getMaxHeaders())? true : false;
  }

//##################

  /**
   * Returns true if this object is marked.
   *
   * @return True if this object is marked.
   */
  public final boolean isMarked() {
    return this.marked;
  }

  /**
   * Sets this object marked.
   */
  public final void setMarked( boolean marked ) {
    this.marked = marked;
  }

  /**
   * Returns true if this object is expanded.
   *
   * @return True if this object is expanded.
   */
  public final boolean isExpanded() {
    return this.expanded;
  }

  /**
   * Sets this object expanded.
   */
  public final void setExpanded( boolean expanded ) {
    this.expanded = expanded;
  }

//##################

  /**
   * Strips reply prefixes ("Re:", "Re[n]:") and surrounding control
   * characters from the subject and records whether it is a reply.
   */
  private void normalizeSubject() {
    if (this.subject == null) {
      this.normalizedSubject = "";
      this.isReply = false;
      return;
    }
    int begin, end, len, close;
    String subject = this.subject;
    boolean trim = true;
    begin = 0;
    len = subject.length();
    while (trim) {
      trim = false;
      // Each pass skips whitespace and control characters, then one "Re:", "Re[n]:" or "Re(n):"
      // prefix in any letter case. It loops until no prefix remains, so "Re: re: Re[2]: abc" ends
      // with begin at "abc".
      while (begin < len  &&  subject.charAt( begin ) <= ' ') {
        begin++;
      }
      // At least three characters must remain so that the checks below stay in range.
      if (begin < len - 2) {
        if (subject.charAt( begin ) == 'r'  ||  subject.charAt( begin ) == 'R') {
          if (subject.charAt( begin + 1 ) == 'e'  ||  subject.charAt( begin + 1 ) == 'E') {
            if (subject.charAt( begin + 2 ) == ':') {
              begin += 3;
              this.isReply = true;
              trim = true;
            } else if (subject.charAt( begin + 2 ) == '('  ||  subject.charAt( begin + 2 ) == '[') {
              close = begin + 3;
              while (close < len  &&  subject.charAt( close ) >= '0'  &&  subject.charAt( close ) <= '9') {
                close++;
              }
              if (close < len - 1  &&  (subject.charAt( close ) == ')'  ||  subject.charAt( close ) == ']')) {
                // Skips the closing bracket and the one character after it.
                begin = close + 2;
                this.isReply = true;
                trim = true;
              }
            }
          }
        }
      }
    }
    // Only characters below a space are trimmed from the end; trailing spaces stay.
    end = len;
    while (end > begin  &&  subject.charAt( end - 1 ) < ' ') end--;
    // Returns the original String when nothing was stripped, avoiding a substring.
    if (begin == 0  &&  end == len) {
      this.normalizedSubject = subject;
    } else {
      this.normalizedSubject = subject.substring( begin, end );
    }
  }

  /**
   * Strips the encoded-word markers (=?charset?x? ... ?=) from the
   * header value, leaving the encoded text itself in place.
   *
   * @param header the raw header value (or null)
   * @return The header without encoded-word markers, trimmed.
   */
  private static String decodeHeader( String header ) {
    // A null header yields an empty string, which the getters cache like any other result.
    if (header == null) return "";
    String decoded = header, before, after, next;
    int end;
    end = 0;
    // "=?UTF-8?Q?Hi?= there" becomes "Hi there". Each pass removes at least the two "=?"
    // characters, so the loop always ends, and an unmatched "=?" is simply dropped.
    while (0 <= (end = decoded.indexOf( "=?" ))) {
      before = decoded.substring( 0, end );
      next = decoded.substring( end + 2 );
      end = next.indexOf( "?" );
      // end + 3 skips the '?' after the charset, the one-letter encoding and the '?' that follows
      // it.
      if (end >= 0  &&  next.length() >= end + 3) {
        next = next.substring( end + 3 );
        end = next.indexOf( "?=" );
        if (end >= 0) {
          after = next.substring( 0, end );
          after += next.substring( end + 2 );
          next = after;
        }
      }
      decoded = before + next;
    }
    decoded = decoded.trim();
    return decoded;
  }

//##################

}
