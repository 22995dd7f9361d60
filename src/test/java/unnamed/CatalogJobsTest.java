/*
 * Each test starts the MIDlet headless through Phone and presses keys as a user would. It then
 * checks the canvas's current page and private scroll fields, read by reflection, and samples
 * pixels of the painted screen against the placeholder colours. Phone.press returns only after the
 * MIDlet's event thread has handled the key and painted twice, so every assertion sees the settled
 * state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

import src.SMSCatalog;

/** The user's jobs, on the shipped catalog, through the MIDlet running in MicroEmulator. */
public class CatalogJobsTest {
    // colours of the shipped placeholder images
    static final int HEADER = 0x3366CC, MARK = 0xFF9900, ICON = 0x339933, GLYPH = 0x202020;

    @Test
    public void startShowsTheRootCatalog() throws Exception {
        // Phone.start waits up to 250 × 20 ms for the canvas, then paints once.
        Phone phone = Phone.start();
        PagedCatalog page = phone.page();
        // the windows-1251 catalog comes out as Cyrillic
        assertEquals("SMS Каталог", page.title);
        assertEquals(100, page.style);
        assertEquals(3, page.getItemCount());
        assertEquals("Мелодии", page.pageItems[0].title);
        assertEquals("logo.png", page.pageItems[2].image);

        // Phone.rgb drops alpha, so each sample compares a plain 24-bit colour.
        Image screen = phone.paint();
        assertEquals(HEADER, Phone.rgb(screen, 1, 1));
        assertEquals(GLYPH, Phone.rgb(screen, 88, 7));
        assertEquals(ICON, Phone.rgb(screen, 6, 23));
        assertEquals(MARK, Phone.rgb(screen, 22, 38));
        assertEquals(GLYPH, Phone.rgb(screen, 30, 28));
        // A point right of the three items must stay black background.
        assertEquals(0x000000, Phone.rgb(screen, 170, 100));
        // soft-key labels, and no page counter between them
        assertEquals(GLYPH, Phone.rgb(screen, 2, 210));
        assertEquals(GLYPH, Phone.rgb(screen, 173, 210));
        assertEquals(HEADER, Phone.rgb(screen, 88, 210));

        // an icon that can't be loaded leaves its title, the other items and the bars drawn
        page.pageItems[0].image = "missing.png";
        screen = phone.paint();
        // With no icon, a title glyph shows at (8,25), inside the area the icon filled before.
        assertEquals(GLYPH, Phone.rgb(screen, 8, 25));
        // The second item's icon still draws, one row below.
        assertEquals(ICON, Phone.rgb(screen, 6, 40));
        assertEquals(HEADER, Phone.rgb(screen, 1, 1));
        assertEquals(GLYPH, Phone.rgb(screen, 2, 210));
    }

    @Test
    public void upAndDownMoveTheSelectionAndKeepItInView() throws Exception {
        Phone phone = Phone.start();
        // FIRE opens the first root item, a list of 15.
        phone.press(phone.key(Canvas.FIRE));
        assertEquals(15, phone.page().getItemCount());

        // Twenty presses on 15 items shows that DOWN stops at the last index, 14, rather than
        // wrapping.
        Image screen = phone.press(phone.key(Canvas.DOWN), 20);
        assertEquals(14, phone.page().cursor);
        // A negative itemScroll means the list has moved up to keep row 14 on screen.
        assertTrue(phone.intField("itemScroll") < 0);
        assertTrue("selection mark in view", markShown(screen));

        screen = phone.press(phone.key(Canvas.UP), 20);
        assertEquals(0, phone.page().cursor);
        assertEquals(0, phone.intField("itemScroll"));
        // Back at the top, the mark is at the same spot as on the freshly started root.
        assertEquals(MARK, Phone.rgb(screen, 22, 38));
    }

    @Test
    public void fireAndStarOpenTheSelectedItem() throws Exception {
        Phone phone = Phone.start();
        PagedCatalog root = phone.page();
        phone.press(phone.key(Canvas.FIRE));
        assertEquals("Мелодии", phone.page().title);
        assertEquals(100, phone.page().style);
        // The opened page keeps the root object as its parent, not a copy.
        assertSame(root, phone.page().parent);

        // POUND returns to the root, and DOWN then selects item 1 before STAR opens it.
        phone.press(Canvas.KEY_POUND);
        phone.press(phone.key(Canvas.DOWN));
        phone.press(Canvas.KEY_STAR);
        assertEquals("О сервисе", phone.page().title);
        assertEquals(102, phone.page().style);
        // Because press waits for the event thread, loading must already be finished here.
        assertEquals(false, phone.field("loading"));
    }

    @Test
    public void poundAndFireOnATextPageGoBackToTheItemLeft() throws Exception {
        Phone phone = Phone.start();
        PagedCatalog root = phone.page();
        phone.press(phone.key(Canvas.DOWN));
        phone.press(Canvas.KEY_STAR);
        phone.press(phone.key(Canvas.FIRE));
        assertSame(root, phone.page());
        // Returning keeps the cursor on the item that was opened.
        assertEquals(1, root.cursor);

        phone.press(Canvas.KEY_STAR);
        phone.press(Canvas.KEY_POUND);
        assertSame(root, phone.page());
        assertEquals(1, root.cursor);
    }

    @Test
    public void aTextPageIsWrappedInTheSystemFontAndScrollsWithinItsLength() throws Exception {
        Phone phone = Phone.start();
        phone.press(phone.key(Canvas.DOWN));
        Image screen = phone.press(phone.key(Canvas.FIRE));
        String[] rows = phone.page().textRows;
        Font font = Font.getDefaultFont();
        assertTrue(rows[0].startsWith("Каталог мелодий"));
        // The wrapped text is taller than the screen, so it has to scroll.
        assertTrue(rows.length * font.getHeight() > screen.getHeight());
        for (String row : rows) {
            // the wrap counts 1 px for the space that joins two words
            assertTrue(row, font.stringWidth(row) < screen.getWidth() + font.stringWidth(" "));
        }
        // A black pixel must appear somewhere in rows 30 to 189.
        assertEquals(0x000000, darkest(screen));

        // rows.length presses are enough to reach the bottom, and the next press must not move
        // further.
        phone.press(phone.key(Canvas.DOWN), rows.length);
        int bottom = phone.intField("scrollOffset");
        assertTrue(bottom < 0);
        // The bottom offset stops short of the full text height, so the last rows stay visible.
        assertTrue(bottom > -rows.length * font.getHeight());
        phone.press(phone.key(Canvas.DOWN));
        assertEquals(bottom, phone.intField("scrollOffset"));

        // One press more than needed shows that UP stops at offset 0.
        phone.press(phone.key(Canvas.UP), rows.length + 1);
        assertEquals(0, phone.intField("scrollOffset"));
    }

    @Test
    public void poundOnTheRootPageEndsTheMidlet() throws Exception {
        Phone phone = Phone.start();
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof SMSCatalog);
        // The key goes straight to the emulator, without Phone.press and its repaint, since the
        // MIDlet is expected to end.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Canvas.KEY_POUND);
        // Polls for up to 250 × 20 ms for the emulator to swap out the MIDlet.
        for (int i = 0; i < 250 && MIDletBridge.getCurrentMIDlet() instanceof SMSCatalog; i++) {
            Thread.sleep(20);
        }
        assertNotEquals(SMSCatalog.class, MIDletBridge.getCurrentMIDlet().getClass());
    }

    @Test
    public void anItemWithNoTargetOpensItsEmptySubPage() throws Exception {
        Phone phone = Phone.start();
        phone.press(phone.key(Canvas.FIRE));
        phone.press(phone.key(Canvas.DOWN), 14);
        PagedCatalog list = phone.page();
        // Saved so the return trip can be checked to restore the same scroll.
        int scroll = phone.intField("itemScroll");

        phone.press(phone.key(Canvas.FIRE));
        PagedCatalog sub = phone.page();
        assertSame(list, sub.parent);
        assertEquals("Мелодии", sub.title);
        assertEquals(100, sub.style);
        // The sub-page takes the item's title and style but has no items.
        assertEquals(0, sub.getItemCount());

        // STAR with no items leaves the empty page open.
        phone.press(Canvas.KEY_STAR);
        assertSame(sub, phone.page());

        phone.press(Canvas.KEY_POUND);
        assertSame(list, phone.page());
        assertEquals(14, list.cursor);
        assertEquals(scroll, phone.intField("itemScroll"));
    }

    /**
     * Scans column 22, where the selection mark is drawn, from top to bottom.
     */
    private static boolean markShown(Image screen) {
        for (int y = 0; y < screen.getHeight(); y++) {
            if (Phone.rgb(screen, 22, y) == MARK) {
                return true;
            }
        }
        return false;
    }

    /**
     * The minimum of packed RGB values is 0 only when some pixel in the band is exactly black.
     */
    private static int darkest(Image screen) {
        int darkest = 0xFFFFFF;
        for (int y = 30; y < 190; y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                darkest = Math.min(darkest, Phone.rgb(screen, x, y));
            }
        }
        return darkest;
    }
}
