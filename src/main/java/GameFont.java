import javax.microedition.lcdui.Font;

public abstract interface GameFont
{
  /**
   * System face, bold, small size, shared by every implementing class.
   */
  public static final Font font = Font.getFont(0, 1, 8);
  public static final boolean loaded = Font.getFont(0, 1, 0) != null;

  public static boolean loaded()
  {
    Font.getFont(0, 1, 0);
    return true;
  }
}
