package newsclient.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import newsclient.NewsClient;
import newsclient.common.NewsServer;
import newsclient.common.Newsgroup;

/**
 * The list of a news server's groups.
 */
public final class GroupListScreen extends StyledList implements CommandListener {
 private final NewsClient client;
 private final Displayable back;
 private final NewsServer server;
 private final TextBox nameBox;
 /**
  * The index of the group being renamed, or -1 while a group is being added.
  */
 private int editing = -1;

 /**
  * Constructs the screen and shows it.
  *
  * @param client the MIDlet
  * @param back the screen shown by Back
  * @param server the server whose groups are listed
  */
 public GroupListScreen(NewsClient client, Displayable back, NewsServer server) {
  super(server.getName());
  this.client = client;
  this.back = back;
  this.server = server;
  this.nameBox = new TextBox("Group", "", 128, TextField.ANY);
  this.nameBox.addCommand(Commands.okCommand);
  this.nameBox.addCommand(Commands.cancelCommand);
  this.nameBox.setCommandListener(this);
  addCommand(Commands.openCommand);
  addCommand(Commands.addCommand);
  addCommand(Commands.editCommand);
  addCommand(Commands.removeCommand);
  addCommand(Commands.backCommand);
  setCommandListener(this);
  refresh();
 }

 /**
  * Fills the list with the groups' names and shows it.
  */
 private void refresh() {
  deleteAll();
  for (int i = 0; i < this.server.getGroupCount(); i++) {
   appendItem(this.server.getGroup(i).getName(), null, Fonts.plain);
  }
  NewsClient.getDisplay().setCurrent(this);
 }

 /**
  * Runs the group list's commands and those of its name box.
  */
 public final void commandAction(Command c, Displayable d) {
  int index = getSelectedIndex();
  if (d == this.nameBox) {
   if (c == Commands.okCommand) {
    try {
     if (this.editing < 0) {
      this.server.addGroup(new Newsgroup(this.nameBox.getString()));
     } else {
      this.server.getGroup(this.editing).setName(this.nameBox.getString());
     }
    } catch (IllegalArgumentException e) {
     Alert alert = new Alert("Group", e.getMessage(), null, AlertType.ERROR);
     NewsClient.getDisplay().setCurrent(alert, this);
     return;
    }
   }
   refresh();
  } else if (c == Commands.backCommand) {
   NewsClient.getDisplay().setCurrent(this.back);
  } else if (c == Commands.addCommand) {
   this.editing = -1;
   this.nameBox.setString("");
   NewsClient.getDisplay().setCurrent(this.nameBox);
  } else if (index < 0) {
   return;
  } else if (c == Commands.openCommand || c == List.SELECT_COMMAND) {
   new ThreadView(this.client, this, this.server, this.server.getGroup(index));
  } else if (c == Commands.editCommand) {
   this.editing = index;
   this.nameBox.setString(this.server.getGroup(index).getName());
   NewsClient.getDisplay().setCurrent(this.nameBox);
  } else if (c == Commands.removeCommand) {
   this.server.removeGroup(index);
   refresh();
  }
 }
}
