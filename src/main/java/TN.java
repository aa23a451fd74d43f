/*
 * MIDlet entry point: startApp builds and starts one ScreenManager on first launch, clears its
 * paused flag on every start or resume, and shows it; pauseApp and destroyApp clear the display.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class TN extends MIDlet implements CommandListener {
    private ScreenManager canvas = null;

    public final void startApp() {
        // Resuming after a pause reuses the same canvas instead of starting a new one.
        if (canvas == null) {
            canvas = new ScreenManager();
            canvas.start(this);
        }
        canvas.gameState.paused = false;

        Display.getDisplay(this).setCurrent(canvas);
    }

    public final void pauseApp() {
        // A host may keep painting the canvas while the MIDlet is paused; the flag stops the frames.
        canvas.gameState.paused = true;
        Display.getDisplay(this).setCurrent(null);
        System.gc();
    }

    public final void destroyApp(boolean unconditional) {
        Display.getDisplay(this).setCurrent(null);
        System.gc();
    }

    public final void commandAction(Command command, Displayable displayable) {
    }
}
