/*
 * Lets the thread sorter link articles as sibling lists, each entry with its own child list.
 */
package newsclient.thread;

public interface ListNode {
 public void setNext(Object next);
 public void setChild(Object child);
 public Object getNext();
 public Object getChild();
}
