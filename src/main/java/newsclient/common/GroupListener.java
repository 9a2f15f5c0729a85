package newsclient.common;

/**
 * <CODE>GroupListener</CODE> is a <CODE>Listener</CODE> for newsgroups.
 */
public interface GroupListener extends Listener {

}
