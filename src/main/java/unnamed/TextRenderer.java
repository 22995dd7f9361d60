package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer  {

	// System font
	private static Font font = Font.getDefaultFont();

	// Bitmap font, used in program
	private static Image fontImage = loadFontImage();
	/**
	 * Font sheet holds six glyph rows of equal height, one per offsets table.
	 */
	private static int glyphHeight = loadFontImage().getHeight()/6;

	private static int activeTable = 0;
	private static Image fontSheet = null;

	/**
	 * Each table holds glyph start x positions; the width of glyph i is entry i+1 minus entry i.
	 */
	public static int offsetsCyrUpper[] = new int[]{0,7,13,19,25,32,38,45,51,57,63,69,75,82,88,95,101,107,114,121,
						127,134,141,148,154,161,169,176,183,189,196,204,210,216};

	public static int offsetsCyrLower[] = new int[]{0,6,13,19,24,31,37,44,50,56,62,67,73,80,86,92,98,104,110,115,
						121,128,135,142,148,155,163,170,177,183,189,196,202,208};

	public static int offsetsLatinUpper[] = new int[]{0,7,13,20,26,32,37,44,50,55,60,67,72,79,85,92,98,105,111,
						118,125,131,138,145,152,159,166};

	public static int offsetsLatinLower[] = new int[]{0,6,12,18,24,30,35,41,46,51,56,61,66,73,79,85,91,97,102,108,
						113,119,124,131,136,142,148};

	public static int offsetsDigits[] = new int[]{0,6,11,17,23,29,35,41,47,53,59,65};

	public static int offsetsSymbols[] = new int[]{0,5,10,18,25,32,40,47,54,61,66,71,76,
			83,88,93,98,103,108,113,118,123,128,133,138,143,148,153		};

	public static final int SMALL_FONT_TYPE = 101;
	public static final int DEFAULT_FONT_TYPE = 100;

	// Some metric parameters
	private static int lastLineCount = 0;

	static private Image loadFontImage()
	{
		try
		{
			if (fontSheet == null)
				fontSheet = Image.createImage("/img/ABC-FULL.png");
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}

		return fontSheet;
	}

	public static int getTextHeight(int fontType)
	{
		if ( fontType == SMALL_FONT_TYPE )
			return glyphHeight;
 		else if ( fontType == DEFAULT_FONT_TYPE )
			return font.getHeight();
		else return -1;
	}

	private static int textWidth(String str, int fontType)
 	{
		if ( fontType == DEFAULT_FONT_TYPE ) {
			return TextRenderer.font.stringWidth(str);
		}
		else
		{
			int result = 0;
			int ind;

			try
			{
				for (int k = 0; k<str.length(); k++)
				{
					ind = glyphIndex(str.charAt(k));
					try {
							result += getActiveOffsets()[ind+1] - getActiveOffsets()[ind];
					} catch (Exception en) { }
				}
				// Glyphs overlap by 1 px when drawn, so one pixel per character is subtracted,
				// matching drawGlyphs.
				return result - str.length();
			} catch (Exception e) {
				return result - str.length();
			}
		}
	}

 /**
   * Draws wrapped rows starting from the given row index.
   * Always returns 0
   * @param g      graphics
   * @param rows   array with rows
   * @param x      x anchor point
   * @param y      y anchor point
   * @param startIndex  first index of row to be drawn
   * @param rowsRestricted number of rows to be displayed
   * @param anchor the anchor point for text positioning
   * @param fontType string font type
   */
  public static int drawLinesFrom(Graphics g, String[] rows, int x, int y, int startIndex,
      int rowsRestricted, int anchor, int fontType) {

    int currRow = 0;
    // A start past the end draws nothing and leaves lastLineCount unchanged.
    if(startIndex > rows.length) return 0;

    for(int i = startIndex; i < rows.length; i++) {
      drawGlyphs(g, rows[i], x, y + (i-startIndex) * getTextHeight(fontType), anchor, fontType);
      currRow++;
      if(currRow >= rowsRestricted) break;
    }
    lastLineCount = rows.length;
    return 0;
  }

	public static int drawLines(Graphics g, String[] rows, int x, int y, int anchor, int fontType)
 	{
		for (int k = 0; k < rows.length; k++)
		{
			drawGlyphs(g, rows[k], x, y + k * getTextHeight(fontType), anchor, fontType);
		}
		lastLineCount = rows.length;
		return 0;
  }

   /**
   * Draws text positioned at given place on given graphics context,
   * wrapping it if needed.
   *
   * Always returns 0
   */
	public static int drawWrappedText(Graphics g, String str, int x, int y, int screenWidth, int anchor, int fontType)
	{
		if (fitsInWidth(str, screenWidth, fontType)) {
			drawGlyphs(g, str, x, y, anchor, fontType);
			return 0;
		}

		String[] rows = wrapText(str, screenWidth, fontType);
		drawLines(g, rows, x, y, anchor, fontType);

		lastLineCount = rows.length;
		return 0;
	}

	private static boolean fitsInWidth(String str, int width, int fontType) {
		if (textWidth(str, fontType) <= width) {
			return true;
		}
		return false;
	}

	public static int getLastLineCount() {
		return lastLineCount;
	}

  /**
   * Creates wrapped rows
   */
	private static String[] wrapWords(String str, int rowLen, int rowCount, int fontType) {
		String[] words = splitWords(str);
		Vector wrappedRows = new Vector();

		// A single word becomes one row; the loop below does not run for it.
		if (words.length == 1) {
			wrappedRows.addElement(words[0]);
		}

		String row = words[0];
		int rowWidth = textWidth(row, fontType);

		for(int m = 1; m < words.length; m++) {

			// The "_nl_" token forces a row break and is not added as a word; the +1 accounts for
			// the joining space.
			if(words[m].equals("_nl_")||(rowWidth + textWidth(words[m], fontType)+1 > rowLen)) {
				wrappedRows.addElement(row);
				row = words[m];
				rowWidth = textWidth(row, fontType);
			} else {
				if(!words[m].equals("_nl_")) row += " "+words[m];
				rowWidth = textWidth(row, fontType);
			}

			// The row holding the final word is flushed here since the loop has no later pass.
			if(m == words.length - 1) wrappedRows.addElement(row);

			// if rowCount equals -1, than this condition always fails
			if ( rowCount != -1 && wrappedRows.size() >= rowCount ) {
 				break;
			}
  	}

		// Copy from wrappedRows to rows
		String[] rows = new String[wrappedRows.size()];
		wrappedRows.copyInto(rows);

		// Remove all breaks
		removeAllMarkers(rows, "_nl_");

		return rows;
	}

	private static void removeAllMarkers(String[] rows, String marker) {
		int i = 0;
		while(i < rows.length) {
			// Repeats until every marker in the row is gone, as each call removes only the first.
			while(rows[i].indexOf(marker) != -1) {
				rows[i] = removeSubstring(rows[i], marker);
			}
			i++;
		}
	}

	private static String removeSubstring(String originalStr, String str)
	{
		int breakIndex = originalStr.indexOf(str);

		return originalStr.substring(0, breakIndex)+originalStr.substring(breakIndex+str.length());
	}

	/**
	 * Wraps the text into rows that fit the given width.
	 */
	public static String[] wrapText(String str, int screenWidth, int fontType) {
	   return wrapWords(str, screenWidth, -1, fontType);	// -1 indicates no limit on line count
	}

	/**
	 * Splits the string into words at spaces.
	 */
	private static String[] splitWords(String str) {
		int startIndex = 0;
		// leading and trailing spaces produce no empty words
		str = str.trim();

		Vector strings = new Vector();

		for(int i=0; i<str.length(); i++) {
			if(str.charAt(i) == ' ') {
				strings.addElement(str.substring(startIndex, i));
				startIndex = i+1;
			}
		}
		strings.addElement(str.substring(startIndex, str.length()));

		String[] result = new String[strings.size()];
		strings.copyInto(result);
  	return result;
  }

 /**
   * Draws a string with the system font or, for the small font type,
   * glyph by glyph from the font image.
   */
	public static void drawGlyphs(Graphics g, final String str,
            int xStart, int yStart, int flags, int fontType)
	{
		// the default font type uses the system font
		if(fontType == DEFAULT_FONT_TYPE)
		{
			int temp = g.getColor();
			g.setColor(0x000000);
			// The system font does not support VCENTER for text, so it is drawn top-anchored
			// instead.
			if(flags == (Graphics.HCENTER | Graphics.VCENTER)) flags = Graphics.TOP | Graphics.HCENTER;
			g.drawString(str, xStart, yStart, flags);
 			g.setColor(temp);
			return;
		}

		lastLineCount = 1;

		int ind;

		final int textHeight = TextRenderer.glyphHeight;

		int x = xStart;
		int y = yStart;
		int i = 0;

		// Store clip values to restore after rendering!
		final int clipH = g.getClipHeight();
		final int clipW = g.getClipWidth();
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();

		if(flags == (Graphics.HCENTER | Graphics.VCENTER))
		{
			x -= textWidth(str, fontType)/2;
			y -= textHeight/2;
		}
		if(flags == (Graphics.TOP | Graphics.RIGHT))
		{
			x -= textWidth(str, fontType);
		}

		for (i=0; i < str.length(); i++)
		{
			ind = TextRenderer.glyphIndex(str.charAt(i));
			try
			{
				// The clip cuts the glyph out of the sheet, and the sheet is offset so that
				// glyph's row and column land at x, y.
				g.setClip(x, y, getActiveOffsets()[ind+1] - getActiveOffsets()[ind], textHeight);
  	 		g.drawImage(fontImage, x-getActiveOffsets()[ind], y-activeTable*textHeight, Graphics.LEFT | Graphics.TOP);

				// Advance is one pixel narrower than the glyph, so adjacent glyphs share an edge
				// column.
				x += getActiveOffsets()[ind+1] - getActiveOffsets()[ind] - 1;
  		}
  		catch (Exception e)
  		{
  			// characters without a glyph are skipped
  		}
  	}

		// Restore the original clip

		g.setClip(clipX, clipY, clipW, clipH);
	}

	private static int[] getActiveOffsets() {
		switch(activeTable)
			{
	  		case 0:		return TextRenderer.offsetsCyrUpper;
    		case 1: 	return TextRenderer.offsetsCyrLower;
    		case 2: 	return TextRenderer.offsetsLatinUpper;
    		case 3: 	return TextRenderer.offsetsLatinLower;
    		case 4: 	return TextRenderer.offsetsDigits;
    		case 5:		return TextRenderer.offsetsSymbols;
			}
  	return null;
  }

	private static int glyphIndex(char c)
	{
		int ind;
		// Some characters select a table and map to index 32 instead of a range entry.
		if (c == '\u0408')
			{
				activeTable = 1;
				ind = 32;
  			return ind;
			}

		if (c == '\u03f8')
			{
				activeTable = 0;
				ind = 32;
				return ind;
			}

 		if (c>='a'&&c<='z')
		{
			ind = c - 'a';
			activeTable = 3;
 			return ind;
		}
		if (c>=1072&&c<=1103)
		{
			ind = c - 1072;
			activeTable = 1;
 			return ind;
		}
		if (c>='0'&&c<='9')
		{
			ind = c - '0';
			activeTable = 4;
 			return ind;
		}
		if (c>='A'&&c<='Z')
		{
			ind = c - 'A';
			activeTable = 2;
 			return ind;
		}
		if (c>=1040&&c<=1071)
		{
			ind = c - 1040;
			activeTable = 0;
 			return ind;
		}

 		// Space maps to the slot just past the ten digits in the digits table.
 		if (c==' ') {
			ind = 10;
			activeTable = 4;
			return ind;
		}
		activeTable = 5;
		// Characters not in this string get -1, which drawGlyphs and textWidth skip.
		ind = "`!@#$%^&*()-+,.\"';:[]{}/\\<>".indexOf(String.valueOf(c));

		return ind;
	}
}
