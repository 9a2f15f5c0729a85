/*
 * Creates the app's fonts once in a static block, all small proportional faces in plain, bold or
 * italic style.
 */
package newsclient.ui;

import javax.microedition.lcdui.Font;

public final class Fonts {
 public static final Font smallPlain;
 public static final Font smallBold;
 public static final Font smallItalic;
 public static final Font plain;
 public static final Font bold;
 public static final Font italic;

 static {
  smallPlain = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  smallBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
  smallItalic = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL);
  // The default names alias the small fonts, so code using plain, bold or italic gets small text.
  plain = smallPlain; // overrides default
  bold = smallBold; // overrides default
  italic = smallItalic; // overrides default
 }
}
