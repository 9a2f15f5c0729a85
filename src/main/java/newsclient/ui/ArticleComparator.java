/*
 * Orders articles by article number, ascending, or descending when the first article is expanded.
 */
package newsclient.ui;

import newsclient.common.ArticleOverview;

public final class ArticleComparator {
 public final byte compare(Object obj1, Object obj2) {
  ArticleOverview article1 = (ArticleOverview)obj1;
  ArticleOverview article2 = (ArticleOverview)obj2;
  long num1, num2;

  // A placeholder article with a missing id takes its first child's number, so its child must be
  // set.
  num1 = (article1.isMissingId())?((ArticleOverview)article1.getChild()).getArticleNumber():article1.getArticleNumber();
  num2 = (article2.isMissingId())?((ArticleOverview)article2.getChild()).getArticleNumber():article2.getArticleNumber();

  // Only the first argument's expanded flag decides the direction.
  if (article1.isExpanded()) {
   if (num1 < num2) {
    return 1; // reversed order for an expanded article
   } else if (num1 > num2) {
    return -1; // reversed order for an expanded article
   } else {
    return 0;
   }
  } else {
   if (num1 < num2) {
    return -1;
   } else if (num1 > num2) {
    return 1;
   } else {
    return 0;
   }
  }
 }
}
