/*
 * Provides a shared enumeration that reports no elements and throws NoSuchElementException if
 * asked for one.
 */
package newsclient.thread;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class EmptyEnumeration implements Enumeration {
 public static final Enumeration empty = new EmptyEnumeration();
 public final boolean hasMoreElements() {return false;}
 public final Object nextElement() {throw new NoSuchElementException();}
}
