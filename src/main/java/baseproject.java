/*
 * Starts the game: the constructor gets this MIDlet's Display and builds the Game screen, and
 * startApp makes that screen current each time the application starts or resumes.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class baseproject extends MIDlet {

    private static Display display;
    private Game gameScreen;

    public baseproject() {
        display = Display.getDisplay(this);
        gameScreen = new Game(this);
    }

    protected void pauseApp() {
    }

    protected void startApp() {
        display.setCurrent(gameScreen);
    }

    protected void destroyApp(boolean uncond) {
        // Clears the sound flag. Pausing does nothing.
        gameScreen.soundEnabled = false;
    }
}
