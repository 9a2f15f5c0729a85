/*
 * The main screen lists the news servers by name and routes each main-menu command. Add, Edit,
 * Settings and Open build other screens that are handed this screen and come back to it. Remove
 * changes the list directly. setServers stores the list and fills the rows, and it runs again
 * whenever the list changes, so row i is always server i. Until setServers runs, servers is null.
 */
package newsclient.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import newsclient.NewsClient;
import newsclient.common.NewsServerList;

/**
 * The main screen: the list of news servers, with the main menu.
 */
public final class ServerListScreen extends StyledList implements CommandListener {
 /**
  * Package-private so that ServerForm can reach the session through it and disconnect after a
  * server is edited.
  */
 final NewsClient client;
 private NewsServerList servers = null;

 /**
  * Constructs the screen with its commands.
  *
  * @param client the MIDlet
  */
 public ServerListScreen(NewsClient client) {
  super("News Servers");
  this.client = client;
  addCommand(Commands.openCommand);
  addCommand(Commands.editCommand);
  addCommand(Commands.removeCommand);
  addCommand(Commands.addCommand);
  addCommand(Commands.settingsCommand);
  addCommand(Commands.aboutCommand);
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
  // Clearing first keeps row positions equal to server indexes, which later commands rely on.
  deleteAll();
  for (int i = 0; i < servers.getServerCount(); i++) {
   appendItem(servers.getServer(i).getName(), null, Fonts.plain);
  }
  NewsClient.getDisplay().setCurrent(this);
 }

 /**
  * Runs the main menu's commands.
  */
 public final void commandAction(Command c, Displayable d) {
  int index = getSelectedIndex();
  if (c == Commands.exitCommand) {
   this.client.exit();
  } else if (c == Commands.addCommand) {
   new ServerForm(this, this.servers, null);
  } else if (c == Commands.settingsCommand) {
   new SettingsForm(this);
  } else if (c == Commands.aboutCommand) {
   Alert about = new Alert("About", "News Client\nA news reader (NNTP client)", null, AlertType.INFO);
   about.setTimeout(Alert.FOREVER);
   NewsClient.getDisplay().setCurrent(about);
  } else if (index < 0) {
   return;
  } else if (c == Commands.openCommand || c == List.SELECT_COMMAND) {
   new GroupListScreen(this.client, this, this.servers.getServer(index));
  } else if (c == Commands.editCommand) {
   new ServerForm(this, this.servers, this.servers.getServer(index));
  } else if (c == Commands.removeCommand) {
   this.servers.removeServer(index);
   // Refilling after removal shifts the rows to match the shorter list's indexes.
   setServers(this.servers);
  }
 }
}
