package unnamed;

import java.io.InputStreamReader;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Creates a catalog from a XML file
 */
public final class PagedCatalog {

    // display style: 100 for lists, 102 for text pages
    public int style = 100;

    // page title
    public String title=null;

    private MenuItem[] items = new MenuItem[0];

    // temporarily holds the wrapped text rows to prevent wrapping
    // each item title twice
    private String[][] rowCache;

    // for text pages
    public String text=null;

    private KXmlParser parser;
    public int cursor = 0;

    private boolean parsing = true;
    public String[] textRows = null;
    public int savedScroll = 0;

    // items displayed in a single screen (page)
    public MenuItem[] pageItems = new MenuItem[1];
    public int page=1, numPages=1;
    public PagedCatalog parent = null;

    // for XML parsing
    private int itemcounter;

    public PagedCatalog() {
        parent = null;
    }

    /**
     * loads the specified xml file and extracts the items
     */
    public PagedCatalog(PagedCatalog parentPage, String filename) {
        parent = parentPage;

        if (filename==null) {
            // no filename specified, use the default
            loadXml("main");
        } else {
            loadXml(filename);
        }
    }

    /**
     * Loads and parses the XML file
     *
     * @param String filename without .xml
     */
    private void loadXml(String filename) {
        InputStreamReader xmlStream = null;
        try {
            // A missing resource makes the stream constructor throw, which is printed here;
            // loadItems then runs on the null parser and reads no items.
            xmlStream = new InputStreamReader(getClass().getResourceAsStream("/data/"+filename+".xml"));
            // release the old parser
            if (parser != null) {
                parser = null;
                System.gc();
            }
            // initialize a new one
            parser = new KXmlParser();

            // parse the document
            parser.setInput(xmlStream);
        } catch (Exception err) {
            err.printStackTrace();
        }
        // These run even when loading failed, so the page still gets an items array and a
        // consistent paging state.
        loadItems();
        resetPaging();
        cursor = 0;
        // the document has been read
        try {
            if (xmlStream != null) xmlStream.close();
        } catch (Exception err) {
        }
    }

    /**
     * Uses the KXmlParser to fill the items array
     */
    private void loadItems() {
        // used to hold all entries temporarily
        String elementname = "";
        int eventType;
        String itemTitle, target, image;
        Vector resultItems = new Vector();
        parsing = true;

        // Parsing stops on an end-of-document event, or on an exception, which is printed; the
        // items read until then are kept.
        while (parsing) {
            try {
                // get next event
                eventType = parser.next();
                // Read before the event type check, so a null name on a start tag throws and is
                // caught below.
                elementname = parser.getName();

                // check event type
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    // end of file reached:
                    parsing = false;
                } else if (eventType == XmlPullParser.START_TAG) {
                    // start of entry reached
                    // get the title if it's a title element
                    if (elementname.startsWith("list")) {
                        // A later list tag overwrites the title, and a text tag sets it again.
                        title = readAttribute("title", parser);
                        // on <list> nodes, set style to list
                        style = 100;
                        // reset the itemcounter for the next level
                        itemcounter = 0;
                    } else if (elementname.startsWith("item")) {
                        // get attributes of <item> nodes
                        itemTitle = readAttribute("title", parser);
                        target = readAttribute("target", parser);
                        image = readAttribute("img", parser);
                        // create item object
                        MenuItem mi = new MenuItem(itemTitle, target, image);
                        // itemcounter is never incremented here, so items normally get order zero
                        // unless a sub page inherited a different value.
                        mi.order = itemcounter;
                        // add to vector
                        resultItems.addElement(mi);
                    } else if (elementname.startsWith("text")) {
                        // text node found
                        style = 102;
                        // get text of text node
                        text = readAttribute("text",parser);
                        // Text pages keep style 102, which makes resetPaging skip slicing.
                        title = readAttribute("title",parser);
                    }

                }
            } catch (Exception err) {
                err.printStackTrace();
                parsing = false;
            }
        }
        // extract menuitems from vector to array
        items = new MenuItem[resultItems.size()];
        resultItems.copyInto(items);
    }

    /**
     * Extract the value of the attribute specified as aName
     * out of the current XML tag
     *
     * @param   String      name of the attribute
     * @param   KXmlParser  the parser positioned on the tag
     */
    private String readAttribute(String aName, KXmlParser parser) {
        try {
            // Any failure, including an absent attribute making remapChars fail on null, yields
            // null.
            return remapChars(parser.getAttributeValue(null, aName));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * changes the cursor position to the next/previous item
     */
    public final void selectNext() {
        // Cursor stays within the current page; on an empty page the cursor is not moved.
        if (cursor != (pageItems.length - 1)) {
            ++cursor;
        }
    }

    public final void selectPrevious() {
        if (cursor != 0) {
            --cursor;
        }
    }


    private MenuItem currentItem() {
        if (pageItems.length == 0) {
            return null;
        }
        return pageItems[cursor];
    }

    public final int getItemCount() {
        return pageItems.length;
    }

    /**
     * shifts every char above 0x7F in the given string by 848.
     */
    private static String remapChars(String content) {
		// Characters at or below 0x7F pass through unchanged; for example 0x00C0 becomes 0x0510.
		char[] buff = new char[content.length()];
		char c;
		for (int i = 0; i < content.length(); ++i) {
			c = content.charAt(i);
            if (c > 0x007F) {
                c+=848;
            }
  			buff[i] = c;
		}
		return new String(buff);
    }

    /**
     * create a PagedCatalog from the current item
     */
    private PagedCatalog createSubPage(MenuItem item) {
        // Copies state only; no items are loaded, so the sub page has an empty item list.
        PagedCatalog newcat = new PagedCatalog();
        //pass on the variables to the submenu
        newcat.cursor = cursor;
        newcat.parent = this;
        newcat.itemcounter = itemcounter;
        newcat.style = style;
        newcat.title = title;
        newcat.resetPaging();
        return newcat;
    }

    /**
     * create a PagedCatalog from an external xml file
     */
    private PagedCatalog openSubList(String targetFile) {
        return new PagedCatalog(this, targetFile);
    }

    /**
     * Selects the catalog item at the cursor, remembering
     * the given list scroll, and returns a new PagedCatalog for it
     *
     * @param   int     the list scroll to restore on return
     * @return          new PagedCatalog for the sublist or submenu,
     *                  null if the page has no items
     */
    public final PagedCatalog selectItem(int itemScroll) {
        PagedCatalog targetPage = null;
        savedScroll = itemScroll;
        MenuItem item = currentItem();
        if (item != null) {
            String target = item.target;
            // Empty or missing targets, or a nonzero order, produce an in-memory sub page instead
            // of loading a file.
            if (target != null && target.compareTo("") != 0 && item.order==0) {
                targetPage = openSubList(target);
            } else {
                targetPage = createSubPage(item);
            }
        }
        return targetPage;
    }

    /**
     * resets the current page to the initial (first) page
     */
    private void resetPaging() {
        // 150 items to a page; an empty list is one empty page
        cursor = 0;
        numPages = Math.max(1, (items.length + 149) / 150);
        page = 1;
        if (style != 102) slicePage();
        clearRowCache();
    }

    /**
     * copies the current page items (150 per page) into the pageItems array
     */

    private void slicePage() {
        // the last page holds what is left: 150 or fewer items, none on an empty list
        int pageCount = (page == numPages)
                ? items.length - (page-1)*150
                : 150;
        // re-initialize the items array for this page
        pageItems= new MenuItem[pageCount];

        // copy the page's items into the pageItems temp array
        for (int i = 0; i<pageCount; ++i) {
            // Page p covers indexes (p-1)*150 through (p-1)*150+149; with 320 items the last page
            // holds 20.
            pageItems[i] = items[(page-1)*150+i];
        }
    }

    public final void previousPage() {
        if (page != 1) {
            --page;
            cursor = 0;
            slicePage();
            clearRowCache();
        }
    }

    public final void nextPage() {
        if (page != numPages) {
            ++page;
            cursor = 0;
            slicePage();
            clearRowCache();
        }
    }

    // discards the cached wrapped rows
    private void clearRowCache() {
        rowCache = null;
    }

    /**
     * Wrapped rows are cached per page and cleared on every page change, so this must be called
     * again after paging.
     */
    public final void wrapRows(int width, int fontsize) {
        try {
            rowCache = new String[pageItems.length][];
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i=0; i<pageItems.length; ++i) {
            // An item with no title gets one empty row; throws if the allocation above failed.
            rowCache[i] = TextRenderer.wrapText(pageItems[i].title == null ? "" : pageItems[i].title,width,fontsize);
        }
    }

    public final String[] getRow(int index) {
        if (rowCache == null) {
            return null;
        }
        // Index must lie within the current page's item count.
        return rowCache[index];
    }
}
