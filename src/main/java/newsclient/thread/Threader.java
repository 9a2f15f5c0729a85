package newsclient.thread;

import java.util.Enumeration;
import java.util.Hashtable;

import newsclient.common.ArticleOverview;
import newsclient.ui.ArticleComparator;

/**
 * Builds the threads of a newsgroup's articles from their References and subjects, and writes
 * them into the articles: setChild gives an article's first reply, setNext its next sibling.
 */
public final class Threader {
 /**
  * Threads the articles and sorts the threads.
  *
  * @param articles the ArticleOverview objects to thread
  * @return The first top-level article, the others following by getNext; null if none.
  */
 public final ArticleOverview thread(Enumeration articles) {
  Hashtable entries = new Hashtable();
  while (articles.hasMoreElements()) {
   ArticleOverview article = (ArticleOverview)articles.nextElement();
   ThreadEntry entry = entry(entries, article.getMessageId());
   entry.threadable = article;
   // Each reference is the parent of the next one, the last one the parent of the article.
   ThreadEntry parent = null;
   for (Enumeration refs = article.referenceTokens(); refs.hasMoreElements(); ) {
    ThreadEntry ref = entry(entries, (String)refs.nextElement());
    if (parent != null && ref.parent == null) {
     link(parent, ref);
    }
    parent = ref;
   }
   if (parent != null && entry.parent == null) {
    link(parent, entry);
   }
  }
  ThreadEntry root = new ThreadEntry();
  for (Enumeration e = entries.elements(); e.hasMoreElements(); ) {
   ThreadEntry entry = (ThreadEntry)e.nextElement();
   if (entry.parent == null) {
    link(root, entry);
   }
  }
  prune(root);
  gather(root);
  root.reverseChildren();
  ArticleOverview first = (root.child == null) ? null : root.child.threadable;
  root.clear();
  return (ArticleOverview)new ThreadSorter().sort(first, new ArticleComparator());
 }

 private static ThreadEntry entry(Hashtable entries, String id) {
  ThreadEntry entry = (ThreadEntry)entries.get(id);
  if (entry == null) {
   entry = new ThreadEntry();
   entries.put(id, entry);
  }
  return entry;
 }

 /**
  * Makes child the first child of parent, unless that would make a loop: parent is child, or child
  * stands above parent.
  */
 private static void link(ThreadEntry parent, ThreadEntry child) {
  if (parent == child) {
   return;
  }
  for (ThreadEntry up = parent.parent; up != null; up = up.parent) {
   if (up == child) {
    return;
   }
  }
  child.parent = parent;
  child.sibling = parent.child;
  parent.child = child;
 }

 /**
  * Drops the entries of articles that are not held; their children move up in their place.
  */
 private static void prune(ThreadEntry parent) {
  ThreadEntry prev = null, curr = parent.child;
  while (curr != null) {
   prune(curr);
   if (curr.threadable != null) {
    prev = curr;
    curr = curr.sibling;
    continue;
   }
   ThreadEntry next = curr.sibling, kids = curr.child, last = null;
   for (ThreadEntry k = kids; k != null; k = k.sibling) {
    k.parent = parent;
    last = k;
   }
   if (last != null) {
    last.sibling = next;
   } else {
    kids = next;
   }
   if (prev == null) {
    parent.child = kids;
   } else {
    prev.sibling = kids;
   }
   curr.child = null;
   curr.sibling = null;
   curr.parent = null;
   // The moved children were pruned already; go on after them.
   if (last != null) {
    prev = last;
   }
   curr = next;
  }
 }

 /**
  * Gathers the top-level threads whose normalized subjects match under one top: an original
  * (non-reply) article, or else a copy of the first one's header.
  */
 private static void gather(ThreadEntry root) {
  Hashtable tops = new Hashtable();
  for (ThreadEntry e = root.child; e != null; e = e.sibling) {
   String subject = e.threadable.getNormalizedSubject();
   ThreadEntry top = (ThreadEntry)tops.get(subject);
   if (subject.length() > 0 && (top == null || (top.threadable.isReplyArticle() && !e.threadable.isReplyArticle()))) {
    tops.put(subject, e);
   }
  }
  ThreadEntry prev = null, curr = root.child;
  while (curr != null) {
   ThreadEntry next = curr.sibling;
   String subject = curr.threadable.getNormalizedSubject();
   ThreadEntry top = (ThreadEntry)tops.get(subject);
   if (top == null || top == curr) {
    prev = curr;
    curr = next;
    continue;
   }
   // Take curr out of the top level.
   if (prev == null) {
    root.child = next;
   } else {
    prev.sibling = next;
   }
   curr.sibling = null;
   if (top.threadable.isMissingId() || (!top.threadable.isReplyArticle() && curr.threadable.isReplyArticle())) {
    link(top, curr);
   } else {
    // Both are originals or both replies: the top's entry keeps its place and takes a copy of
    // the header; the top article moves below it, with its replies.
    ThreadEntry moved = new ThreadEntry();
    moved.threadable = top.threadable;
    moved.child = top.child;
    for (ThreadEntry k = moved.child; k != null; k = k.sibling) {
     k.parent = moved;
    }
    moved.parent = top;
    top.threadable = top.threadable.copyHeader();
    top.child = moved;
    link(top, curr);
   }
   curr = next;
  }
 }
}
