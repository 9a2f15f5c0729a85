package newsclient.ui;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;

import newsclient.NewsClient;
import newsclient.common.ArticleOverview;
import newsclient.common.NewsServer;
import newsclient.common.Newsgroup;
import newsclient.common.Settings;
import newsclient.nntp.NntpSession;
import newsclient.thread.Threader;

/**
 * The thread view: a newsgroup's articles, threaded, with the commands that fetch them.
 */
public final class ThreadView extends StyledList implements CommandListener, NntpListeners.GroupListener {
 /**
  * The session and the server it was last set to; the session reconnects only when it is not
  * connected, so it is disconnected when another server is set.
  */
 private static NntpSession lastSession = null;
 private static NewsServer lastServer = null;

 private final NewsClient client;
 private final Displayable back;
 private final Newsgroup group;
 /**
  * The article of each row, and the top-level article of its thread.
  */
 private final Vector rows = new Vector();
 private final Vector tops = new Vector();
 /**
  * Every held article in thread order, for Next Article.
  */
 private final Vector order = new Vector();
 private ArticleOverview first = null;

 /**
  * Constructs the view and shows it; with auto fetch it gets the new articles at once.
  *
  * @param client the MIDlet
  * @param back the screen shown by Back
  * @param server the server of the group
  * @param group the group
  */
 public ThreadView(NewsClient client, Displayable back, NewsServer server, Newsgroup group) {
  super(group.getName());
  this.client = client;
  this.back = back;
  this.group = group;
  addCommand(Commands.getListCommand);
  addCommand(Commands.getNewCommand);
  addCommand(Commands.getMoreCommand);
  addCommand(Commands.openThreadCommand);
  addCommand(Commands.closeThreadCommand);
  addCommand(Commands.stopCommand);
  addCommand(Commands.backCommand);
  setCommandListener(this);
  NntpSession session = client.getNntpClient();
  if (lastSession != session || lastServer != server) {
   session.disconnect();
   session.setServer(server);
   lastSession = session;
   lastServer = server;
  }
  rethread();
  NewsClient.getDisplay().setCurrent(this);
  if (Settings.isAutoFetch()) {
   fetch(true, false);
  }
 }

 private void fetch(boolean checkUnchanged, boolean useLastRead) {
  this.client.getNntpClient().fetchGroupHeaders(this.group, this, checkUnchanged, useLastRead, Settings.getPageSize());
 }

 /**
  * Threads the group's articles and rebuilds the rows.
  */
 private void rethread() {
  this.first = new Threader().thread(this.group.getArticles());
  this.order.removeAllElements();
  addOrder(this.first);
  rebuild();
 }

 private void addOrder(ArticleOverview article) {
  for (; article != null; article = (ArticleOverview)article.getNext()) {
   if (!article.isMissingId()) {
    this.order.addElement(article);
   }
   addOrder((ArticleOverview)article.getChild());
  }
 }

 /**
  * Lists each top-level article, followed by its replies when its thread is open.
  */
 private void rebuild() {
  int selected = getSelectedIndex();
  deleteAll();
  this.rows.removeAllElements();
  this.tops.removeAllElements();
  for (ArticleOverview top = this.first; top != null; top = (ArticleOverview)top.getNext()) {
   addRow(top, top, 0);
   if (top.isExpanded()) {
    addReplies(top, (ArticleOverview)top.getChild(), 1);
   }
  }
  if (selected >= 0 && selected < size()) {
   setSelectedIndex(selected, true);
  }
 }

 private void addReplies(ArticleOverview top, ArticleOverview article, int depth) {
  for (; article != null; article = (ArticleOverview)article.getNext()) {
   addRow(top, article, depth);
   addReplies(top, (ArticleOverview)article.getChild(), depth + 1);
  }
 }

 private void addRow(ArticleOverview top, ArticleOverview article, int depth) {
  StringBuffer text = new StringBuffer();
  for (int i = 0; i < depth; i++) {
   text.append("  ");
  }
  text.append(article.getDecodedSubject());
  Font font = article.isOversized() ? Fonts.italic : (article.isMarked() ? Fonts.plain : Fonts.bold);
  appendItem(text.toString(), null, font);
  this.rows.addElement(article);
  this.tops.addElement(top);
 }

 /**
  * Returns the article after the given one in thread order.
  *
  * @param article an article of this view
  * @return The next article, or null after the last one.
  */
 public final ArticleOverview next(ArticleOverview article) {
  int index = this.order.indexOf(article) + 1;
  return (index > 0 && index < this.order.size()) ? (ArticleOverview)this.order.elementAt(index) : null;
 }

 /**
  * Runs the thread view's commands.
  */
 public final void commandAction(Command c, Displayable d) {
  int index = getSelectedIndex();
  if (c == Commands.getListCommand) {
   this.group.clearArticles();
   fetch(false, false);
  } else if (c == Commands.getNewCommand) {
   fetch(true, false);
  } else if (c == Commands.getMoreCommand) {
   fetch(false, true);
  } else if (c == Commands.stopCommand) {
   this.client.getNntpClient().disconnect();
  } else if (c == Commands.backCommand) {
   NewsClient.getDisplay().setCurrent(this.back);
  } else if (index < 0) {
   return;
  } else if (c == Commands.openThreadCommand || c == Commands.closeThreadCommand) {
   ((ArticleOverview)this.tops.elementAt(index)).setExpanded(c == Commands.openThreadCommand);
   rebuild();
  } else if (c == List.SELECT_COMMAND) {
   ArticleOverview article = (ArticleOverview)this.rows.elementAt(index);
   if (article.isMissingId()) {
    article = (ArticleOverview)article.getChild();
   }
   new ArticleView(this.client, this, article);
  }
 }

 /**
  * On the UI thread: sets the title, rethreads when asked and shows a message in an alert.
  */
 private void later(final String title, final String message, final boolean rethread) {
  NewsClient.getDisplay().callSerially(new Runnable() {
   public final void run() {
    setTitle(title);
    if (rethread) {
     rethread();
    }
    if (message != null) {
     Alert alert = new Alert("Error", message, null, AlertType.ERROR);
     alert.setTimeout(Alert.FOREVER);
     NewsClient.getDisplay().setCurrent(alert, ThreadView.this);
    }
   }
  });
 }

 /** Shows that the connection is being opened. */
 public final void connecting() {
  later("Connecting...", null, false);
 }

 /** Shows that the connection is open. */
 public final void connected() {
  later("Connected", null, false);
 }

 /** Shows that the overviews are arriving. */
 public final void receiving() {
  later("Receiving...", null, false);
 }

 /** Threads and lists the articles. */
 public final void completed() {
  later(this.group.getName(), null, true);
 }

 /** Shows the message. */
 public final void failed(String message) {
  later(this.group.getName(), message, false);
 }
}
