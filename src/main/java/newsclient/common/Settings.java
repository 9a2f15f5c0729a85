/*
 * Holds the news settings as static fields shared by the whole application. NewsStore saves them,
 * and on load it overwrites the defaults below through the setters.
 */
package newsclient.common;

/**
 * <CODE>Settings</CODE> is a class for common news settings.
 */
public final class Settings {

  /**
   * Fixed when the class loads to a tenth of total memory, capped at 20000. For example, 150000
   * bytes of total memory gives 15000, while 1000000 gives 20000.
   */
  public static final long MAX_CACHE_BYTES =
      Math.min( Runtime.getRuntime().totalMemory() / 10, 20000 );

  private static int pageSize = 25;
  /**
   * Compared with an article's line count in ArticleOverview.isOversized.
   */
  private static int maxHeaders = 100;
  private static boolean showHeaders = true;
  private static boolean autoFetch = true;
  private static boolean debug = false;

  private Settings() { super(); }

//##################

  public static int getPageSize() { return Settings.pageSize; }

  /**
   * No range check here. Newsgroup raises a page size below 10 to 10 when it sizes its overview
   * table.
   */
  public static void setPageSize( int v ) { Settings.pageSize = v; }

//##################

  public static int getMaxHeaders() { return Settings.maxHeaders; }

  public static void setMaxHeaders( int v ) { Settings.maxHeaders = v; }

//##################

  public static boolean isShowHeaders() { return Settings.showHeaders; }

  public static void setShowHeaders( boolean v ) { Settings.showHeaders = v; }

//##################

  public static boolean isAutoFetch() { return Settings.autoFetch; }

  public static void setAutoFetch( boolean v ) { Settings.autoFetch = v; }

//##################

  public static boolean isDebug() { return Settings.debug; }

  public static void setDebug( boolean v ) { Settings.debug = v; }

//##################

}
