/*
 * These tests write XML list files into a data directory beside the test classes. Each file is
 * read by a PagedCatalog built directly with a null parent. The tests check the page count, the
 * items on each page, the first title on each page, and that paging stops at both ends. They also
 * check that a missing or truncated file ends loading with whatever items were read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;

/** Paging of long lists, through PagedCatalog as the canvas calls it. */
public class PagedCatalogTest {

    @Test
    public void longListsPageBy150() throws Exception {
        // Each case is the item count followed by the expected size of each page; 320 items give
        // pages of 150, 150 and 20.
        int[][] cases = {{0, 0}, {150, 150}, {151, 150, 1}, {300, 150, 150}, {320, 150, 150, 20}};
        for (int[] sizes : cases) {
            String name = "list" + sizes[0];
            writeList(name, sizes[0]);
            PagedCatalog list = new PagedCatalog(null, name);
            int pages = sizes.length - 1;
            assertEquals(name, pages, list.numPages);

            for (int p = 1; p <= pages; p++) {
                assertEquals(name, p, list.page);
                assertEquals(name, sizes[p], list.getItemCount());
                if (sizes[p] > 0) {
                    // Page p starts at item (p − 1) × 150 + 1, so page 3 starts at item 301.
                    assertEquals(name, "item " + ((p - 1) * 150 + 1), list.pageItems[0].title);
                }
                // The cursor is moved so the check below can show that a page change resets it.
                list.selectNext();
                list.nextPage();
            }
            // RIGHT on the last page and LEFT on the first leave it where it is
            assertEquals(name, pages, list.page);
            for (int p = pages; p >= 1; p--) {
                list.previousPage();
            }
            assertEquals(name, 1, list.page);
            assertEquals(name, sizes[1], list.getItemCount());
            // With one page no page change happens, so the cursor keeps the move from selectNext.
            if (pages > 1) {
                assertEquals(name, 0, list.cursor);
            }
        }
    }

    /**
     * The timeout turns a load that never finishes into a failure.
     */
    @Test(timeout = 10000)
    public void aMissingOrBrokenPageEndsLoadingWithTheItemsRead() throws Exception {
        assertEquals(0, new PagedCatalog(null, "missing").getItemCount());

        write("broken", "<list title=\"broken\"><item title=\"one\"/><item title=");
        PagedCatalog broken = new PagedCatalog(null, "broken");
        // The truncated second item is dropped, and the first one read is kept.
        assertEquals(1, broken.getItemCount());
        assertEquals("one", broken.pageItems[0].title);
    }

    private static void writeList(String name, int count) throws Exception {
        StringBuilder xml = new StringBuilder("<list title=\"long\">");
        for (int i = 1; i <= count; i++) {
            xml.append("<item title=\"item ").append(i).append("\"/>");
        }
        write(name, xml.append("</list>").toString());
    }

    private static void write(String name, String xml) throws Exception {
        // The directory is resolved against the test classpath root, where PagedCatalog reads its
        // data.
        File data = new File(PagedCatalogTest.class.getResource("/").toURI().resolve("data/"));
        data.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(data, name + ".xml"))) {
            out.write(xml.getBytes("ISO-8859-1"));
        }
    }
}
