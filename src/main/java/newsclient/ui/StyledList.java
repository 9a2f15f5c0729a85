/*
 * Wraps an implicit List whose entries can carry a per-entry font.
 */
package newsclient.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class StyledList extends List {
 private static final String platform = System.getProperty("microedition.platform");
 /**
  * True only when the microedition.platform property equals j2me; setFont calls are then skipped
  * and entries keep the default font.
  */
 private static final boolean isJ2me = (platform != null) && (platform.equals("j2me"));

 public StyledList(String title) {
  super(title,List.IMPLICIT);
 }
 public final int appendItem(String text, Image image, Font font) {
  int index = append(text,image);
  if (!isJ2me) {
   setFont(index,font);
  }
  return index;
 }
 public final void setItem(int index, String text, Image image, Font font) {
  set(index,text,image);
  if (!isJ2me) {
   setFont(index,font);
  }
 }
}
