package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import src.SMSCatalog;

public final class CatalogCanvas extends Canvas      {
	private Image topTileSource = null;
	private Image bottomTileSource = null;
	private Image leftArrowIcon = null;
	private Image rightArrowIcon = null;
	private Image topBar = null;
	private Image bottomBar = null;
	private Image newIcon = null;
	private Image flashIcon = null;
	private String selectLabel = " Выбрать *";
	private String backLabel = "Назад # ";
	private String exitLabel = "Выход # ";
	private SMSCatalog midlet = null;
  // CURRENT PAGE
	private PagedCatalog page = null;
  // SCROLL OFFSET OF THE TEXT PAGE
	private int scrollOffset = 0;
	private int lastGameAction = 0;
  private int itemScroll = 0;
	private int[] itemHeights = null;
  // top of the list area
	private int listTop;
	private Image logoImage;
	private int scrollbarWidth = 6;
  // total height of the wrapped text on the text page
  private int maxScroll;

	private String loadingText = null;

	private boolean loading = false;

	public CatalogCanvas(SMSCatalog midlet)
	{
		// The placeholder page only sizes itemHeights until a real page is selected; the array
		// must always match the current page's item count because paintItems writes one entry per
		// item.
		page = new PagedCatalog(null, null);
		itemHeights = new int[page.getItemCount()];
		this.midlet = midlet;

		setFullScreenMode(true);


		// Load images
		loadImages();
  // top of the list area
		listTop = topBar.getHeight()+2;


		TextRenderer.getTextHeight(TextRenderer.DEFAULT_FONT_TYPE);
	}

  /**
   * Loads (or reloads) images
   */
	private void loadImages()
	{
		try 	{
				if (topTileSource == null) {
				topTileSource = Image.createImage("/img/topsmall.png");
				}
				if (bottomTileSource == null) {
				bottomTileSource = Image.createImage("/img/topsmall.png");
				}
				if (newIcon == null) {
				newIcon = Image.createImage("/img/ico_new.png");
				}
				if (flashIcon == null) {
				flashIcon = Image.createImage("/img/ico_flash.png");
				}
				if (logoImage == null) {
				logoImage = Image.createImage("/img/logo.png");
				}
				if (topBar == null) {
				topBar = tileImage(topTileSource, getWidth());
				}
				if (bottomBar == null) {
				bottomBar = tileImage(bottomTileSource, getWidth());
				}
			}     catch (Exception e) {}
	}
  /**
   * Returns the width of the canvas
   */
	public final int getWidth() {
			return super.getWidth();
	}
  /**
   * Returns the height of the canvas
   */
	public final int getHeight() {
			return super.getHeight();
	}
  /**
   * Overrides 'paint()' of parent class
   */
	public final void paint(Graphics g)   {
		try {
			paintContent(g);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
  /**
   * Clears the screen with specified color.
   */
	private void fillBackground(Graphics g,int color) {
				g.setColor(color);
				g.fillRect(0, 0, getWidth(), getHeight());
	}
  /**
   * Combines all the methods, needed to paint list items and system icons
   */
	private void paintContent(Graphics g) {
				fillBackground( g, 0xFFFFFF);

				if(loading) {
        TextRenderer.drawWrappedText(g, loadingText, getWidth() / 2,
        getHeight() / 2, getWidth(), Graphics.HCENTER | Graphics.VCENTER, TextRenderer.SMALL_FONT_TYPE);
        return;
				}

				switch(page.style) {
					case 100:
						paintItems(g);
						break;
					case 102:
						paintTextPage(g);
						break;
				}
				paintHeader(g);
				paintFooter(g);
				if(page.style == 100) {
        // scrollable list only!
				drawScrollbar(g, page.pageItems.length, page.cursor);
				}
			}

	private void paintHeader(Graphics g) {
	g.drawImage(topBar, 0, 0, Graphics.TOP | Graphics.LEFT);

        TextRenderer.drawGlyphs(g, page.title, getWidth() / 2, 7, Graphics.HCENTER | Graphics.VCENTER,
				TextRenderer.SMALL_FONT_TYPE);
	}

  /**
   * Paints the page counter and arrows on the bottomBar (if there are several pages).
   * Also paints 'back' and 'select' soft-key labels
   */
	private void paintFooter(Graphics g) {
    g.drawImage(bottomBar, 0, getHeight()-bottomBar.getHeight(), Graphics.TOP
        | Graphics.LEFT);
    if(page.numPages != 1) {
      TextRenderer.drawGlyphs(g, page.page + "/" + page.numPages, getWidth() / 2,
      getHeight()-bottomBar.getHeight() + 10, Graphics.HCENTER | Graphics.VCENTER, TextRenderer.SMALL_FONT_TYPE);
      if(leftArrowIcon != null) {
        g.drawImage(leftArrowIcon, 0, getHeight()-bottomBar.getHeight(), Graphics.TOP | Graphics.LEFT);
      }
      if(rightArrowIcon != null) {
        g.drawImage(rightArrowIcon, getWidth(), getHeight()-bottomBar.getHeight(), Graphics.TOP | Graphics.RIGHT);
      }
    }
  int y = (getHeight() - TextRenderer.getTextHeight(TextRenderer.SMALL_FONT_TYPE)) - 4;
			switch(getMenuMode())
			{
				case 0:
						TextRenderer.drawGlyphs(g, selectLabel, 0, y, Graphics.LEFT | Graphics.TOP,
						TextRenderer.SMALL_FONT_TYPE);
						TextRenderer.drawGlyphs(g, backLabel, getWidth(), y, Graphics.RIGHT | Graphics.TOP,
						TextRenderer.SMALL_FONT_TYPE);
						break;
				case 1:
						TextRenderer.drawGlyphs(g, selectLabel, 0, y, Graphics.LEFT | Graphics.TOP,
													TextRenderer.SMALL_FONT_TYPE);
						TextRenderer.drawGlyphs(g, exitLabel, getWidth(), y, Graphics.RIGHT | Graphics.TOP,
													TextRenderer.SMALL_FONT_TYPE);
						break;
				case 2:
						TextRenderer.drawGlyphs(g, backLabel, getWidth(), y, Graphics.RIGHT | Graphics.TOP,
													TextRenderer.SMALL_FONT_TYPE);
						break;
			}
	}
  /**
   * Fills the image with tiled 'tile' image with width 'wide'
   */
	private static Image tileImage(Image tile, int wide) {
				Image barImage = Image.createImage(wide, tile.getHeight());
				Graphics g = barImage.getGraphics();
				int itemOffset = 0;
				// One extra tile covers the remainder when the width is not a multiple of the tile
				// width, e.g. width 176 with a 50 px tile draws 4 tiles, the last one clipped.
				int count = (wide / tile.getWidth()) + 1;
				for (int i = 0; i < count; i++) {
					g.drawImage(tile, itemOffset, 0, Graphics.TOP | Graphics.LEFT);
					itemOffset += tile.getWidth();
				}
				// The result is an immutable copy of the mutable bar image.
				return Image.createImage(barImage);
	}
  /**
   * Draws scrollbar to represent the sliding window of displayed list items.
   */
	private void drawScrollbar(Graphics g, int count, int pos) {
		int height = getListAreaHeight();
		// Integer division leaves a remainder, which is split evenly above and below the track;
		// count must be non-zero or this throws.
		int itemHeight = height / count;
		int listHeight = itemHeight * count;

		// the track is centered vertically in the list area
		int top = topBar.getHeight()+(height-listHeight)/2;

		int y = top + pos * itemHeight;
		g.setColor(0x000000);

		g.drawRect(getWidth() - scrollbarWidth, top, scrollbarWidth - 1, listHeight);
		g.drawRect(getWidth() - scrollbarWidth, y, scrollbarWidth - 1, itemHeight);

		g.setColor(0x808080);
		g.fillRect(getWidth() - scrollbarWidth + 1, y + 1, scrollbarWidth - 2, itemHeight - 1);

		g.setColor(0xC0C0C0);
		g.drawLine(getWidth() - scrollbarWidth + 1, y + 1, getWidth() - 2, y + 1);
		g.drawLine(getWidth() - scrollbarWidth + 1, y + 1, getWidth() - scrollbarWidth + 1,
						y+itemHeight-1);
	}
  /**
   * Checks if the selected item lies outside the visible list area.
   * If so, returns 'true', otherwize returns 'false'
   */
	private boolean isScrollOutOfRange() {
		// Item tops are summed from heights recorded during the previous paint, so the test
		// reflects the layout last drawn.
		int cursor = page.cursor;
		int currentTop = 0;
		for(int i = 0; i < cursor; i++) {
			currentTop += itemHeights[i] + 2;
		}
    // +2 is the gap that separates items from each other
		currentTop += itemScroll;

		int currentBottom = currentTop + itemHeights[cursor];
		int listareaheight = getListAreaHeight();
		// The item counts as visible only if it starts at or below the list top and ends above the
		// list bottom.
		if((currentTop >= 0)&&(currentTop < listareaheight)&&(currentBottom < listareaheight))
		{
			return false;
		} else
		{
			return true;
		}
	}
  /**
   * Returns the height of list area.
   */
	private int getListAreaHeight() {
		return getHeight() - listTop - bottomBar.getHeight();
	}

  /**
   * Scrolls the list until the selected item is visible.
   * Returns 'true' if the list was scrolled.
   */
	private boolean clampScroll() {
		// An empty page has no cursor item to bring into view.
		if((itemHeights == null)||(itemHeights.length == 0)) return false;
		boolean shift = false;
 		// Each pass moves the list one small-font line in the direction of the last key; if that
 		// key was neither UP nor DOWN, itemScroll never changes and the loop never ends.
 		while(isScrollOutOfRange()) {

	 		if(lastGameAction==Canvas.UP)
			{
				itemScroll += TextRenderer.getTextHeight(TextRenderer.SMALL_FONT_TYPE);
			}

	 		if(lastGameAction==Canvas.DOWN)
			{
				itemScroll -= TextRenderer.getTextHeight(TextRenderer.SMALL_FONT_TYPE);
			}
			shift = true;
		}
		return shift;
	}
  /**
   * Paints list items such as menu items, folders, smileys, profile etc
   */
	private void paintItems(Graphics g)		{
		MenuItem[] items = page.pageItems;
		Image icon = null;

				// Items are laid out from the list top shifted by itemScroll, which is zero or
				// negative when scrolled down.
				int y = listTop+itemScroll;

				for (int i = 0; i < items.length; i++) {
						try {
							if(items[i].image != null) {
							icon = Image.createImage("/img/"+items[i].image);
							} else {
							icon = newIcon;
							}
								int x = 5;
								// draw image AFTER selection
								if (i == page.cursor) {
									g.drawImage(flashIcon, x, y, Graphics.TOP | Graphics.LEFT);
								}

								g.drawImage(icon, x, y, Graphics.TOP | Graphics.LEFT);

						} catch (Exception e) {
							e.printStackTrace();
						}

						// icon is null only when neither the item image nor newIcon could be
						// loaded.
						if(icon == null) {
							TextRenderer.drawGlyphs(g, items[i].title, 5, y,
							Graphics.LEFT | Graphics.TOP,
							TextRenderer.SMALL_FONT_TYPE);
						} else {

int x = 5 + icon.getHeight()+2;

// Rows are wrapped once per page and cached; the width leaves room for the icon, a gap and the
// scrollbar.
if(page.getRow(i) == null) {
	page.wrapRows(getWidth() - x - scrollbarWidth,
	TextRenderer.SMALL_FONT_TYPE);
}

String[] rows = page.getRow(i);
int ty = y + (icon.getHeight()
- TextRenderer.getTextHeight(TextRenderer.SMALL_FONT_TYPE)) / 2;
TextRenderer.drawLines(g, rows, x, ty, Graphics.TOP | Graphics.LEFT,
TextRenderer.SMALL_FONT_TYPE);
						}

// getLastLineCount reflects the title drawn above; an item is never shorter than its icon.
int itemHeight = TextRenderer.getLastLineCount()
* TextRenderer.getTextHeight(TextRenderer.SMALL_FONT_TYPE);

if(icon != null && itemHeight < icon.getHeight()) {
itemHeight = icon.getHeight();
}
itemHeights[i] = itemHeight;
// 2 px gap between items, matching the gap assumed in isScrollOutOfRange.
y += itemHeight + 2;
				}
    try {
    	// If items were moved, then repaint
      if(clampScroll()) {
        // repaint and service it
				repaint();
				serviceRepaints();
      }
    } catch (Exception e) {
    	e.printStackTrace();
    }
	}
  /**
   * Paints the text (news, articles etc)
   */
	private void paintTextPage(Graphics g)		{
		g.setColor(0x000000);

		String[] textRows = page.textRows;
		if(textRows == null) {
			textRows = TextRenderer.wrapText(page.text, getWidth(), TextRenderer.DEFAULT_FONT_TYPE);
			page.textRows = textRows;
		}

    // the first visible line follows from the scroll offset
    int x = getWidth() / 2;
    int y = listTop + 2;
    // scrollOffset is zero or negative, so negating it and dividing by the line height gives the
    // first row, e.g. offset -45 with 15 px lines starts at row 3.
    TextRenderer.drawLinesFrom(g, textRows, x, y, -1 * scrollOffset
        / TextRenderer.getTextHeight(TextRenderer.DEFAULT_FONT_TYPE),
        getListAreaHeight() / TextRenderer.getTextHeight(TextRenderer.DEFAULT_FONT_TYPE),
        Graphics.HCENTER | Graphics.VCENTER, TextRenderer.DEFAULT_FONT_TYPE);

		// Calculate maximum scroll
    maxScroll = TextRenderer.getLastLineCount() * TextRenderer.getTextHeight(TextRenderer.DEFAULT_FONT_TYPE);
  }
	private void handleGameAction(int keyCode)	{
		int gameAction = getGameAction(keyCode);

		switch(gameAction) {
			case Canvas.DOWN:
				page.selectNext();
				break;

			case Canvas.UP:
				page.selectPrevious();
				break;

			case Canvas.RIGHT:
				page.nextPage();
				// A cursor of 0 after paging means a new page was shown, so scroll and cached
				// heights are reset.
				if (page.cursor == 0) {
					itemScroll = 0;
					itemHeights = new int[page.getItemCount()];
				}
				break;

			case Canvas.LEFT:
				page.previousPage();
				if (page.cursor == 0) {
					itemScroll = 0;
					itemHeights = new int[page.getItemCount()];
				}
				break;
		}
	}
  /**
   * Handles the scrolling
   */
  private void handleScrollAction(int keyCode) {
    int gameAction = getGameAction(keyCode);
    switch(gameAction) {
      case Canvas.UP:
        if(scrollOffset != 0 && page.style != 102) {
          scrollOffset += TextRenderer.getTextHeight(TextRenderer.SMALL_FONT_TYPE);
        } else if(scrollOffset != 0){
					scrollOffset += TextRenderer.getTextHeight(TextRenderer.DEFAULT_FONT_TYPE);
				}
        break;
      case Canvas.DOWN:
        if(scrollOffset >= -maxScroll && page.style != 102) {
          scrollOffset -= TextRenderer.getTextHeight(TextRenderer.SMALL_FONT_TYPE);
        } else if(scrollOffset >= -(maxScroll - 2 * TextRenderer.getTextHeight(TextRenderer.DEFAULT_FONT_TYPE))) {
					scrollOffset -= TextRenderer.getTextHeight(TextRenderer.DEFAULT_FONT_TYPE);
				}
				break;
    }
  }
  /**
   * Handles the select ('fire' or '*') and back/exit ('#') keys.
   */
		private void handleSoftKey(int keyCode) {
				int menuMode = getMenuMode();
				int gameAction = getGameAction(keyCode);


				// Both FIRE and '*' select; menu mode 2 has no select label, so select acts as
				// back there.
				if ((gameAction == Canvas.FIRE) || (keyCode == Canvas.KEY_STAR)) {
					if ((menuMode == 0) || (menuMode == 1)) {
						activateItem();
					} else if(menuMode == 2) {
						goBack();
					}
				} else if (keyCode == Canvas.KEY_POUND) {
					if ((menuMode == 0) || (menuMode == 2)) {
						goBack();
					} else if (menuMode == 1) {
						// The root page has no parent, so '#' exits the application instead of
						// going back.
						midlet.destroyApp(true);
						midlet.notifyDestroyed();
					}
				}
			}
  /**
   * Handles key presses according to the style of the current page.
   */
	public final void keyPressed(int keyCode)
	{

		// Store a last gameaction to determine in wich direction to scroll
		lastGameAction = getGameAction(keyCode);

		// Handle the select and back keys
		handleSoftKey(keyCode);

		switch(page.style) {
			case 100:
				handleGameAction(keyCode);
				break;
			case 102:
				handleScrollAction(keyCode);
				break;
			default:
				System.out.println(">>> ERROR! UNSUPPORTED LIST TYPE!!! <<<");
		}

		repaint();
	}
  /**
   * Returns the integer code, used to determine which of the systemsoftkeys
   * have to be painted and how they should be displayed (if at all).
   */
	private int getMenuMode()
	{
		// The parent check comes first, so the root page always shows exit whatever its style.
		if(page.parent == null)	return 1;   // exit only
		else if(page.style == 100) return 0;   // back select
		else if(page.style == 102) return 2;   // back only

		else return -1;
	}
  /**
   * Activates current item and opens the page it leads to.
   */
	private void activateItem() {
		// The loading screen is painted synchronously before the possibly slow page switch.
		showLoading("Загрузка...");

		try {
			// an empty page has nothing to open and stays
			PagedCatalog targetPage = page.selectItem(itemScroll);
			if (targetPage != null) {
				page = targetPage;
				itemHeights = new int[page.getItemCount()];
				itemScroll = 0;
				scrollOffset = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		hideLoading();
	}
  /**
   * Returns to the parent page.
   */
	private void goBack() {
		showLoading("Загрузка...");

		page = page.parent;
		itemHeights = new int[page.getItemCount()];
		// the parent's saved scroll offset restores its previous position
		itemScroll = page.savedScroll;
		scrollOffset = 0;

		hideLoading();
	}

	private void showLoading(String title) {
		loadingText = title;
		loading = true;
		repaint();
		serviceRepaints();
	}

	private void hideLoading()
	{
		loading = false;
		loadingText = null;
		repaint();
		serviceRepaints();
	}
}
