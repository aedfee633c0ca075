package Main;

import javax.microedition.lcdui.Font;

// layout of the menus and the help texts on a 360x640 screen
final class Settings {
	static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	static final int textWidth = 300;
	static final int listHeight = 140;
	static final int scrollStep = 5;
	// the logos fade in and out in a grid of cells
	static final int gridCols = 10;
	static final int gridRows = 5;
	static final int titleOffset = -20;
}
