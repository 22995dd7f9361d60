package unnamed;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the MIDlet in MicroEmulator's headless mode and drives its canvas as a user would. */
final class Phone {
    final Display display;
    final CatalogCanvas canvas;

    private Phone(Display display, CatalogCanvas canvas) {
        this.display = display;
        this.canvas = canvas;
    }

    static Phone start() throws Exception {
        // The system class loader loads the MIDlet, so the casts to CatalogCanvas and PagedCatalog
        // and the reflection below see the test's own classes.
        Headless.main(new String[] {"--usesystemclassloader", "src.SMSCatalog"});
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        // Waits up to 5 s (250 × 20 ms) for the MIDlet to show its canvas.
        for (int i = 0; i < 250 && display.getCurrent() == null; i++) {
            Thread.sleep(20);
        }
        Phone phone = new Phone(display, (CatalogCanvas) display.getCurrent());
        phone.paint();
        return phone;
    }

    /** Presses the key through the emulator, waits until the MIDlet has handled it, and paints. */
    Image press(int keyCode) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        return paint();
    }

    /**
     * Returns the screen after the last press, or null when times is 0.
     */
    Image press(int keyCode, int times) throws Exception {
        Image screen = null;
        for (int i = 0; i < times; i++) {
            screen = press(keyCode);
        }
        return screen;
    }

    int key(int gameAction) {
        // Key codes differ by device, so game actions are mapped through the canvas.
        return canvas.getKeyCode(gameAction);
    }

    /** What the canvas paints now, painted on the MIDlet's event thread as the phone paints it. */
    Image paint() throws Exception {
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        // a paint settles the list's scroll, then asks for a repaint that headless mode never
        // makes: the second paint draws the settled layout
        run(() -> canvas.paint(screen.getGraphics()));
        run(() -> canvas.paint(screen.getGraphics()));
        return screen;
    }

    private void run(Runnable action) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        display.callSerially(() -> {
            action.run();
            done.countDown();
        });
        // Fails after 5 s instead of hanging the test.
        if (!done.await(5, TimeUnit.SECONDS)) {
            throw new AssertionError("the MIDlet's event thread did not answer");
        }
    }

    PagedCatalog page() throws Exception {
        return (PagedCatalog) field("page");
    }

    int intField(String name) throws Exception {
        return (Integer) field(name);
    }

    Object field(String name) throws Exception {
        // getDeclaredField finds only fields declared in CatalogCanvas itself, including private
        // ones.
        Field field = CatalogCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    static int rgb(Image screen, int x, int y) {
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Drops alpha so pixels compare with the 0xRRGGBB constants.
        return pixel[0] & 0xFFFFFF;
    }
}
