package newsclient.thread;

import newsclient.common.ArticleOverview;

final class ThreadEntry {
 ArticleOverview threadable; // one article in a thread (holds links to top children)
 ThreadEntry parent; // parent entry
 ThreadEntry child; // first child in a multilevel thread
 ThreadEntry sibling; // next twin in a multilevel thread

 /**
  * Writes the entry tree back into the articles, with child as first child and sibling as next,
  * then detaches every entry below.
  */
 final void clear() {
  // Only an entry with no parent may lack an article.
  if (parent != null && threadable == null) {
   throw new RuntimeException("no threadable in "+this.toString());
  }
  parent = null;
  if (threadable != null) {
   threadable.setChild((child==null)?null:child.threadable);
  }
  if (child != null) {
   child.clear();
   child = null;
  }
  if (threadable != null) {
   threadable.setNext((sibling==null)?null:sibling.threadable);
  }
  if (sibling != null) {
   sibling.clear();
   sibling = null;
  }
  threadable = null;
 }
 /**
  * Follows first-child links only, never siblings.
  */
 final boolean contains(ThreadEntry entry) {
  if (child == null) {
   return false;
  } else if (child == entry) {
   return true;
  } else {
   return child.contains(entry);
  }
 }
 /**
  * Reverses the sibling order at every level below this entry.
  */
 final void reverseChildren() {
  ThreadEntry prev = null, curr = this.child, next;

  if (curr == null) return;
  next = curr.sibling;

  while (curr != null) {
   // reverse current
   curr.sibling = prev;

   // advance pointers
   prev = curr;
   curr = next;
   next = (next==null)?null:next.sibling;
  }
  this.child = prev; // end of list

  for (curr = this.child; curr != null; curr = curr.sibling) {
   curr.reverseChildren();
  }
 }
}
