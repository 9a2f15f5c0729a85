/*
 * Adapts Tokenizer to Enumeration, yielding each delimiter-separated token as an element;
 * delimiters themselves are never returned.
 */
package newsclient.util;

import java.util.Enumeration;

public final class TokenEnumeration extends Tokenizer implements Enumeration
{
    public TokenEnumeration(String str, String delims)
    {
        super(str, delims, false);
    }
    
    public final boolean hasMoreElements() { return hasMoreTokens(); }
    public final Object nextElement() { return nextToken(); }
}
