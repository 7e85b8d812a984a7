package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.FakeDisplay;
import multime.MultiME;

public class TankAbout {
    static {
        MultiME.classLoaded("a");
    }

    static Graphics graphics = null;
    private Displayable displayable;
    private static String copyrightText = "Copyright 2002 Bluefield Studio All Rights Reserved.\n";

    /**
     * Default constructor
     */
    private TankAbout() {
    }
    
    /**
     * Shows a splash screen
     *
     * @param display interface to the device's display unit
     */
    public static void showSplash(FakeDisplay display) {
        // FOREVER keeps the splash up until the user dismisses it.
        Alert splash = new Alert("Bluefield Studio");
        splash.setTimeout(Alert.FOREVER);
        // The logo appears only on displays with more than two colours, and Tank.canvas must exist.
        // If loading fails, the alert shows text only.
        if (display.numColors() > 2) {
            String imageName = (Tank.canvas.largeScreen) ? "/ic_logo.png" : "/ic_logos.png";
            try {
                Image image = MultiME.createImage(imageName, "a");
                splash.setImage(image);
            } catch (IOException ioe) {
            }
            
        }
        splash.setString(copyrightText);
        display.setCurrent(splash);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("a");

        graphics = null;
        copyrightText = "Copyright 2002 Bluefield Studio All Rights Reserved.\n";
    }

    public static void staticSuperCleaningRoutine() {
        graphics = null;
        copyrightText = null;
    }
}
