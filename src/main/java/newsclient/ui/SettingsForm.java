package newsclient.ui;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import newsclient.NewsClient;
import newsclient.common.Settings;

/**
 * The form that edits the <CODE>Settings</CODE>.
 */
public final class SettingsForm extends Form implements CommandListener {
 private final Displayable back;
 private final TextField pageSize;
 private final TextField maxLines;
 private final ChoiceGroup flags;

 /**
  * Constructs the form and shows it.
  *
  * @param back the screen shown after OK or Cancel
  */
 public SettingsForm(Displayable back) {
  super("Settings");
  this.back = back;
  this.pageSize = new TextField("Page size", String.valueOf(Settings.getPageSize()), 5, TextField.NUMERIC);
  this.maxLines = new TextField("Max lines", String.valueOf(Settings.getMaxHeaders()), 5, TextField.NUMERIC);
  this.flags = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
  this.flags.append("Show headers", null);
  this.flags.append("Auto fetch", null);
  this.flags.append("Debug", null);
  this.flags.setSelectedIndex(0, Settings.isShowHeaders());
  this.flags.setSelectedIndex(1, Settings.isAutoFetch());
  this.flags.setSelectedIndex(2, Settings.isDebug());
  append(this.pageSize);
  append(this.maxLines);
  append(this.flags);
  addCommand(Commands.okCommand);
  addCommand(Commands.cancelCommand);
  setCommandListener(this);
  NewsClient.getDisplay().setCurrent(this);
 }

 /**
  * Reads a numeric field.
  *
  * @param field the field
  * @param old the value kept when the field holds no number
  * @return The number in the field, or old.
  */
 static int number(TextField field, int old) {
  try {
   return Integer.parseInt(field.getString());
  } catch (NumberFormatException e) {
   return old;
  }
 }

 /**
  * OK applies the values; Cancel changes nothing.
  */
 public final void commandAction(Command c, Displayable d) {
  if (c == Commands.okCommand) {
   Settings.setPageSize(number(this.pageSize, Settings.getPageSize()));
   Settings.setMaxHeaders(number(this.maxLines, Settings.getMaxHeaders()));
   Settings.setShowHeaders(this.flags.isSelected(0));
   Settings.setAutoFetch(this.flags.isSelected(1));
   Settings.setDebug(this.flags.isSelected(2));
  }
  NewsClient.getDisplay().setCurrent(this.back);
 }
}
