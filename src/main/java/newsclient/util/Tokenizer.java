package newsclient.util;

import java.util.NoSuchElementException;

/**
 * Splits a string on any character found in delims. With returnDelims each delimiter comes back as
 * its own one-character token. For example, "a,,b" split on "," gives a, b, or a, ",", ",", b when
 * delimiters are returned.
 */
public class Tokenizer
{
    //....................................................................................
    private String str = null;
    private String delims = null;
    private boolean returnDelims = false;
    
    private int length = -1;
    private int pos = -1;
    
    //====================================================================================
    public Tokenizer(String str, String delims, boolean returnDelims)
    {
        // A null string yields no tokens, and null delims means nothing splits.
        if (str == null) {
            str = "";
        }
        
        if (delims == null) {
            delims = "";
        }
        
        this.str = str;
        this.delims = delims;
        this.returnDelims = returnDelims;
        
        length = str.length();
        pos = 0;
    }
    
    public final boolean hasMoreTokens()
    {
        // Skipping delimiters here moves pos, so a true answer means nextToken will start on a
        // token.
        if (!returnDelims) {
            for(; (pos < length) && (delims.indexOf(str.charAt(pos)) >= 0); pos++);
        }
        
        if (pos < length) {
            return true;
        } else {
            return false;
        }        
    }
    
    /**
     * Throws NoSuchElementException when nothing is left, or only delimiters that are not being
     * returned.
     */
    public final String nextToken() throws NoSuchElementException
    {
        if ((pos < length) && (delims.indexOf(str.charAt(pos)) >= 0)) {
            // case 1: we're on a delim char, within a run of delims
            
            if (returnDelims) {
                // case 1a: returning each delim
                return str.substring(pos, ++pos);
            } else {
                // case 1b: not returning each delim, so skip to the 
                // next non-delim char.
                for(pos++; (pos < length) && (delims.indexOf(str.charAt(pos)) >= 0); pos++);
            }
        }
        
        if (pos < length) {
            // case 2: we're on a non-delim char, so return a token
            
            int startpos = pos;
            
            for(pos++; (pos < length) && (delims.indexOf(str.charAt(pos)) < 0); pos++);
            
            return str.substring(startpos, pos);
        } else {
            // case 3: we've run out of chars
            
            throw new NoSuchElementException();
        }
    }
}
