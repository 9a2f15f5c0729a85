/*
 * Sorts a tree of ListNode objects in place, where getNext links siblings and getChild points to
 * the first child. The root list is hung as the child of a dummy head so the top level is sorted
 * by the same code as every child list. sortChildren walks the tree depth first and replaces each
 * child list with its merge-sorted form. The comparator and presorted flag are kept in fields read
 * during recursion, so sort is synchronized.
 */
package newsclient.thread;

import newsclient.ui.ArticleComparator;

public final class ThreadSorter {
 private ArticleComparator comparator = null;
 private boolean presorted = false;

 public final ListNode sort(ListNode list, ArticleComparator comparator) {
  return sort(list,comparator,false);
 }

 private synchronized ListNode sort(ListNode list, ArticleComparator comparator, boolean presorted) {
  if (list != null && comparator != null) {
   this.comparator = comparator;
   this.presorted = presorted;

   ListNode head = new ListNode() {
    private ListNode next = null;
    private ListNode child = null;
    public final void setNext(Object next) {this.next = (ListNode)next;}
    public final void setChild(Object child) {this.child = (ListNode)child;}
    public final Object getNext() {return next;}
    public final Object getChild() {return child;}
   };
   head.setChild(list);
   sortChildren(head);
   list = (ListNode)head.getChild();
  }
  return list;
 }
 private void sortChildren(final ListNode parent) {
  ListNode list;

  if (!presorted && (list = (ListNode)parent.getChild()) != null) {
   sortChildren(list);
   parent.setChild(mergeSort(list,length(list)));
  }
  if ((list = (ListNode)parent.getNext()) != null) {
   sortChildren(list);
  }
 }
 private int length(ListNode list) {
  int len = 0;
  while (list != null) {
   list = (ListNode)list.getNext();
   len++;
  }
  return len;
 }
 private ListNode mergeSort(ListNode list, int len) {
  if (list.getNext() == null) return list;

  ListNode left, right = null, element = null;
  int i;
   
  left = list;
  // Stops on node len/2, the last of the left half: for len 5 it advances once, giving halves of 2
  // and 3.
  for (i=2; i<=len/2; i++) {
   list = (ListNode)list.getNext();
  }
  right = (ListNode)list.getNext();
  list.setNext(null);

  return merge(mergeSort(left,len/2),mergeSort(right,len-len/2));
 }
 private ListNode merge(ListNode left, ListNode right) {
  // The dummy head spares a special case for the first merged node.
  ListNode sorted, head = new ListNode() {
   private ListNode next = null;
   private ListNode child = null;
   public final void setNext(Object next) {this.next = (ListNode)next;}
   public final void setChild(Object child) {this.child = (ListNode)child;}
   public final Object getNext() {return next;}
   public final Object getChild() {return child;}
  };

  for (sorted = head; left != null && right != null; sorted = (ListNode)sorted.getNext()) {
   // Ties take the left node first, so equal articles keep their original order.
   if (comparator.compare(left,right) <= 0) {
    sorted.setNext(left);
    left = (ListNode)left.getNext();
   } else {
    sorted.setNext(right);
    right = (ListNode)right.getNext();
   }
  }
  sorted.setNext((left != null) ? left : right);
  sorted = (ListNode)head.getNext();

  return sorted;
 }
}
