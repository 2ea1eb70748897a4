/*
 * Holds a shared small bold system font and a check for the medium bold system font; loaded()
 * always returns true.
 */
import javax.microedition.lcdui.Font;

public abstract interface GameFont
{
  public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
  public static final boolean loaded = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM) != null;

  public static boolean loaded()
  {
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    return true;
  }
}
