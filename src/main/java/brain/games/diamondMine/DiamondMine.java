/*
 * MIDlet entry point: each startApp, first or after a pause, hands this MIDlet to GameController,
 * which shows the menu.
 */
package brain.games.diamondMine;

import javax.microedition.midlet.MIDlet;

/**
 * 游戏的 MIDlet 入口，启动时把自己交给 {@link GameController}。
 */
public class DiamondMine extends MIDlet {

    protected void startApp() {
        GameController.getInstance().start(this);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
