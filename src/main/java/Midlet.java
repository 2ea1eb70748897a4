/*
 * Creates the GameCanvas when the application starts, and offers a static exit that destroys the
 * instance and clears the reference.
 */
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {

	public static Midlet instance = null;

	public Midlet() {
		instance = this;
	}

	public void startApp() {
		new GameCanvas(this);
	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {

	}

	public static void exit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
}
