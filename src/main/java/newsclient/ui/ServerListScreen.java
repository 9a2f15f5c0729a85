package newsclient.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import newsclient.NewsClient;
import newsclient.common.NewsServerList;

/**
 * The main screen: the list of news servers.
 */
public final class ServerListScreen extends StyledList implements CommandListener {
 private final NewsClient client;
 private NewsServerList servers = null;

 /**
  * Constructs the screen with its commands.
  *
  * @param client the MIDlet
  */
 public ServerListScreen(NewsClient client) {
  super("News Servers");
  this.client = client;
  addCommand(Commands.exitCommand);
  setCommandListener(this);
 }

 /**
  * Fills the list with the servers' names and shows it.
  *
  * @param servers the servers
  */
 public final void setServers(NewsServerList servers) {
  this.servers = servers;
  deleteAll();
  for (int i = 0; i < servers.getServerCount(); i++) {
   appendItem(servers.getServer(i).getName(), null, Fonts.plain);
  }
  NewsClient.getDisplay().setCurrent(this);
 }

 public final void commandAction(Command c, Displayable d) {
  if (c == Commands.exitCommand) {
   this.client.exit();
  }
 }
}
