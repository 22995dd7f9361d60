/*
 * Entry point MIDlet: builds one catalog canvas when constructed and makes it the current display
 * each time it is started; pausing and destroying do nothing.
 */
package src;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.CatalogCanvas;

public class SMSCatalog extends MIDlet {

    private CatalogCanvas canvas = null;

    public SMSCatalog() {
        // Built once here rather than in startApp, so a restart after a pause shows the same
        // canvas object again.
        canvas = new CatalogCanvas(this);
    }

    /**
     * Starts the application
     */
    public void startApp() {
        // start the canvas
        if (canvas != null) {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    /**
     * Pauses the app
     */
    public void pauseApp() {
    }

    /**
     * Terminates the app
     */
    public void destroyApp(boolean unconditional) {

    }
}
