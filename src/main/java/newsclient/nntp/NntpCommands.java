package newsclient.nntp;

/**
 * The NNTP command names, indexed by command number.
 */
public final class NntpCommands {

    /**
     * The array index is the command number passed to NntpClient.sendCommand. Reordering or
     * inserting entries changes which command each caller sends.
     */
    final public static String[] commandNames = {
        "BODY",
        "GROUP",
        "QUIT",
        "AUTHINFO USER",
        "AUTHINFO PASS",
        "MODE READER",
        "XOVER"
    };

    final public static int commandCount = NntpCommands.commandNames.length;


    /**
     * Return the name of the command as an NNTP string.
     *
     * @param cmd The index of the NNTP command.
     * @return The command's name.
     */
    public static String commandName(final int cmd) {
        // Valid numbers are 0 to commandCount - 1, i.e. 0 to 6 for the seven entries.
        if (cmd < 0 || cmd >= commandCount) {
            throw new IllegalArgumentException("Command is not valid");
        }
        return commandNames[cmd];
    }

}
