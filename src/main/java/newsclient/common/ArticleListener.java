package newsclient.common;

/**
 * <CODE>ArticleListener</CODE> is a <CODE>Listener</CODE> for articles.
 */
public interface ArticleListener extends Listener {

}
