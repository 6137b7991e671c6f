import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws every text of the game in one light colour, so it reads on the dark boxes and
 * backgrounds it is drawn over.
 */
public final class TextRenderer {
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    static void drawText(Graphics g, String text, int x, int y, int anchor, Font font) {
        g.setFont(font);
        // Colour is set on every call, since callers may leave another one, such as the menu's
        // red, on g.
        g.setColor(255, 255, 255);
        g.drawString(text, x, y, anchor);
    }
}
