/*
 * Holds the shared MIDP commands for each screen; each takes a label, a type that tells the device
 * where to place it, and a priority where lower numbers are shown more prominently.
 */
package newsclient.ui;

import javax.microedition.lcdui.Command;

public final class Commands {

 /* screen commands */
 public static final Command exitCommand   = new Command("Exit",   Command.EXIT,   1);
 public static final Command backCommand   = new Command("Back",   Command.BACK,   1);
 public static final Command okCommand     = new Command("OK",     Command.OK,     1);
 public static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
 /**
  * Stop is typed CANCEL, so the device places it where it would put a cancel action.
  */
 public static final Command stopCommand   = new Command("Stop",   Command.CANCEL, 1);

 /* main menu */
 public static final Command openCommand = new Command("Open",Command.ITEM,1);
 /**
  * ITEM commands act on the selected entry, whereas SCREEN commands such as Settings apply to the
  * whole screen.
  */
 public static final Command editCommand = new Command("Edit",Command.ITEM,2);
 public static final Command removeCommand = new Command("Remove",Command.ITEM,2);
 public static final Command addCommand = new Command("Add",Command.ITEM,2);
 /**
  * Priority 3 ranks these below the priority 2 item commands.
  */
 public static final Command settingsCommand = new Command("Settings",Command.SCREEN,3);
 public static final Command aboutCommand = new Command("About",Command.SCREEN,3);

 /* thread view */
 public static final Command getListCommand = new Command("Get List",Command.SCREEN,2);
 public static final Command getNewCommand = new Command("Get New",Command.SCREEN,2);
 public static final Command getMoreCommand = new Command("Get More",Command.SCREEN,2);
 public static final Command openThreadCommand = new Command("Open Thread",Command.ITEM,2);
 public static final Command closeThreadCommand = new Command("Close Thread",Command.ITEM,2);

 /* article view */
 public static final Command nextArticleCommand = new Command("Next Article",Command.SCREEN,2);
 /**
  * The article view commands share priority 2, so their order among themselves is left to the
  * device.
  */
 public static final Command hideQuotesCommand = new Command("Hide Quotes",Command.SCREEN,2);
 public static final Command showQuotesCommand = new Command("Show Quotes",Command.SCREEN,2);
 public static final Command showHeadersCommand = new Command("Show Headers",Command.SCREEN,2);
}
