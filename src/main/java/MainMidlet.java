import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the game's canvas and runs its loop on a thread of its own. The loop calls
 * notifyDestroyed itself when the player exits.
 */
public class MainMidlet extends MIDlet {
    private TruthDareCanvas canvas = null;

    protected void startApp() {
        if (this.canvas == null) {
            this.canvas = new TruthDareCanvas(this);
            Display.getDisplay(this).setCurrent(this.canvas);
            new Thread(this.canvas).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
