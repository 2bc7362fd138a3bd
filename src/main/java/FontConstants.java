/*
 * Shared fonts: a small bold system font and a large bold system font, both created once.
 */
import javax.microedition.lcdui.Font;

public interface FontConstants {
    Font smallFont = Font.getFont(
        Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    Font largeFont = createLargeFont();
    
    static Font createLargeFont() {
    	return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    }
}
