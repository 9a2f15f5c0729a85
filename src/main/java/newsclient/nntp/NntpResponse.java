package newsclient.nntp;

/**
 * An NNTP response.
 */
public final class NntpResponse {

    /** The <code>short</code> containing the numeric response code. */
    private short code = -1;
    /** The <code>String</code> containing the response text. */
    private String text = null;


    /**
     * Create an instance.
     *
     * @param line The one-line response in a single <code>String</code>.
     * @exception NntpException If there is an error parsing the response.
     */
    public NntpResponse(final String line) throws NntpException {
        super();
        // At least three characters are needed for the code.
        if (line.length() < 3) {
            throw new NntpException(line, (byte) 5);
        }
        // Example: "211 5 1 5 misc.test" gives code 211 and text "5 1 5 misc.test". A bare "200"
        // gives empty text.
        parseCode(line.substring(0, 3));
        setText(line.substring(3));
    }


    /**
     * Return the response text.
     *
     * @return The response text as a <code>String</code>.
     */
    public final String getText() {
        return this.text;
    }


    /**
     * Create a <code>String</code> representation of this object.
     *
     * @return A <code>String</code> representation of this object.
     */
    public final String toString() {
        // Gives "code text". NntpException(Object, byte) uses this string as its message.
        return new StringBuffer().append(code).append(" ").append(text)
            .toString();
    }


    /**
     * Check the response code.
     *
     * @param expected The three-digit number of a response.
     * @return <code>true</code> if the parsed number is the expected value.
     */
    public final boolean isCode(final int expected) {
        if (this.code == expected) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Parse and initialize the <code>code</code> field.
     *
     * @param s The three-digit number of a response.
     * @exception NntpException If there is an error parsing the code.
     */
    private void parseCode(final String s) throws NntpException {
        short n = 0;
        try {
            n = Short.parseShort(s);
        } catch (final NumberFormatException e) {
            // The message is the three characters that failed to parse.
            throw new NntpException(s, (byte) 5);
        }
        // Only 100 to 599 is accepted, the NNTP reply code range. "-12" parses as a number but
        // fails here.
        if (n < 100 || n > 599) {
            throw new NntpException(Integer.toString(n), (byte) 5);
        }

        this.code = n;
    }

    /**
     * Store an NNTP response.
     *
     * @param response The response from the server.
     */
    private void setText(String response) {
        if (response == null) {
            response = "";
        }
        else if (response.startsWith(" ")) {
            // Only one leading space is removed. Any further spaces stay in the text.
            response = response.substring(1);
        }

        this.text = response;
    }

}
