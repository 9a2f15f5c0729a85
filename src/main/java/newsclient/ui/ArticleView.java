package newsclient.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import newsclient.NewsClient;
import newsclient.common.ArticleOverview;
import newsclient.common.Settings;

/**
 * The article view: an article's headers and body, fetched when it has none yet.
 */
public final class ArticleView extends Form implements CommandListener, NntpListeners.ArticleListener {
 private final NewsClient client;
 private final ThreadView back;
 private final ArticleOverview article;
 private boolean showHeaders = Settings.isShowHeaders();
 private boolean hideQuotes = false;

 /**
  * Constructs the view and shows it, fetching the article's body if needed.
  *
  * @param client the MIDlet
  * @param back the thread view the article belongs to
  * @param article the article
  */
 public ArticleView(NewsClient client, ThreadView back, ArticleOverview article) {
  super(article.getDecodedSubject());
  this.client = client;
  this.back = back;
  this.article = article;
  addCommand(Commands.nextArticleCommand);
  addCommand(Commands.hideQuotesCommand);
  addCommand(Commands.showHeadersCommand);
  addCommand(Commands.stopCommand);
  addCommand(Commands.backCommand);
  setCommandListener(this);
  show();
  NewsClient.getDisplay().setCurrent(this);
  if (!article.hasExtraHeaders()) {
   client.getNntpClient().fetchArticle(article, this);
  }
 }

 /**
  * Shows the headers when asked for, then the body lines, without quotes when they are hidden.
  */
 private void show() {
  deleteAll();
  if (this.showHeaders) {
   append(new StringItem("From: ", this.article.getDecodedAuthor()));
   append(new StringItem("Date: ", this.article.getDate()));
   append(new StringItem("Subject: ", this.article.getDecodedSubject()));
  }
  String[] lines = this.article.getExtraHeaders();
  if (lines != null) {
   StringBuffer body = new StringBuffer();
   for (int i = 0; i < lines.length; i++) {
    if (!(this.hideQuotes && lines[i].startsWith(">"))) {
     body.append(lines[i]).append('\n');
    }
   }
   append(new StringItem(null, body.toString()));
  }
 }

 /**
  * Runs the article view's commands.
  */
 public final void commandAction(Command c, Displayable d) {
  if (c == Commands.nextArticleCommand) {
   ArticleOverview next = this.back.next(this.article);
   if (next != null) {
    new ArticleView(this.client, this.back, next);
   }
  } else if (c == Commands.hideQuotesCommand || c == Commands.showQuotesCommand) {
   this.hideQuotes = (c == Commands.hideQuotesCommand);
   removeCommand(c);
   addCommand(this.hideQuotes ? Commands.showQuotesCommand : Commands.hideQuotesCommand);
   show();
  } else if (c == Commands.showHeadersCommand) {
   this.showHeaders = true;
   show();
  } else if (c == Commands.stopCommand) {
   this.client.getNntpClient().disconnect();
  } else if (c == Commands.backCommand) {
   NewsClient.getDisplay().setCurrent(this.back);
  }
 }

 /**
  * On the UI thread: sets the title, shows the article when asked and a message in an alert.
  */
 private void later(final String title, final String message, final boolean show) {
  NewsClient.getDisplay().callSerially(new Runnable() {
   public final void run() {
    setTitle(title);
    if (show) {
     show();
    }
    if (message != null) {
     Alert alert = new Alert("Error", message, null, AlertType.ERROR);
     alert.setTimeout(Alert.FOREVER);
     NewsClient.getDisplay().setCurrent(alert, ArticleView.this);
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

 /** Shows that the article has been asked for. */
 public final void requesting() {
  later("Requesting...", null, false);
 }

 /** Shows the article. */
 public final void completed() {
  later(this.article.getDecodedSubject(), null, true);
 }

 /** Shows the message. */
 public final void failed(String message) {
  later(this.article.getDecodedSubject(), message, false);
 }
}
