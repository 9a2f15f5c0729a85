package newsclient.ui;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import newsclient.NewsClient;
import newsclient.common.NewsServer;
import newsclient.common.NewsServerList;

/**
 * The form that adds a news server or edits one.
 */
public final class ServerForm extends Form implements CommandListener {
 private final ServerListScreen back;
 private final NewsServerList servers;
 private final NewsServer server;
 private final TextField name;
 private final TextField host;
 private final TextField port;
 private final ChoiceGroup secure;
 private final TextField userName;
 private final TextField password;

 /**
  * Constructs the form and shows it.
  *
  * @param back the screen shown after OK or Cancel
  * @param servers the list a new server is added to
  * @param server the server to edit, or null to add one
  */
 public ServerForm(ServerListScreen back, NewsServerList servers, NewsServer server) {
  super((server == null) ? "Add Server" : "Edit Server");
  this.back = back;
  this.servers = servers;
  this.server = server;
  this.name = new TextField("Name", (server == null) ? "" : server.getName(), 64, TextField.ANY);
  this.host = new TextField("Host", (server == null) ? "" : server.getHost(), 128, TextField.ANY);
  this.port = new TextField("Port", String.valueOf((server == null) ? 119 : server.getPort()), 5, TextField.NUMERIC);
  this.secure = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
  this.secure.append("Secure", null);
  this.secure.setSelectedIndex(0, server != null && server.isSecure());
  this.userName = new TextField("User name", (server == null) ? "" : server.getUserName(), 64, TextField.ANY);
  this.password = new TextField("Password", (server == null) ? "" : server.getPassword(), 64, TextField.PASSWORD);
  append(this.name);
  append(this.host);
  append(this.port);
  append(this.secure);
  append(this.userName);
  append(this.password);
  addCommand(Commands.okCommand);
  addCommand(Commands.cancelCommand);
  setCommandListener(this);
  NewsClient.getDisplay().setCurrent(this);
 }

 /**
  * OK stores the values and shows the refreshed list, dropping the session's connection after an
  * edit so that the next fetch connects with the new values; Cancel changes nothing.
  */
 public final void commandAction(Command c, Displayable d) {
  if (c == Commands.okCommand) {
   NewsServer s = this.server;
   if (s == null) {
    s = new NewsServer(null, null, 119, false, null, null);
    this.servers.addServer(s);
   } else {
    this.back.client.getNntpClient().disconnect();
   }
   s.setName(this.name.getString());
   s.setHost(this.host.getString());
   s.setPort(SettingsForm.number(this.port, s.getPort()));
   s.setSecure(this.secure.isSelected(0));
   s.setUserName(this.userName.getString());
   s.setPassword(this.password.getString());
   this.back.setServers(this.servers);
  } else if (c == Commands.cancelCommand) {
   NewsClient.getDisplay().setCurrent(this.back);
  }
 }
}
