/*
 * Singleton that owns the MIDlet's Display and a one-item menu list, and switches between that
 * menu and the leaderboard screen. The MIDlet must call start first, because display and midlet
 * stay null until then and both returnToMenu and commandAction use them. Choosing the item
 * refreshes the leaderboard before showing it, and the exit command ends the MIDlet.
 */
package brain.games.diamondMine;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏控制器单例。
 * <p>
 * 持有 MIDlet 的 {@link Display} 与主菜单，在菜单和排行榜之间切换。
 * </p>
 */
public class GameController implements CommandListener {

    /**
     * Built when the class loads, so the constructor below also loads the leaderboard singleton to
     * read its title.
     */
    private static GameController instance = new GameController();

    private MIDlet midlet;
    private Display display;
    private List menu = new List("\u94bb\u77f3\u77ff", List.IMPLICIT);

    public static GameController getInstance() {
        return instance;
    }

    private GameController() {
        menu.append(Leaderboard.getInstance().getTitle(), null);
        menu.addCommand(new Command("\u9000\u51fa",Command.EXIT,1));
        menu.setCommandListener(this);
    }

    /**
     * 由 MIDlet 启动时调用，显示主菜单
     */
    public void start(MIDlet midlet) {
        this.midlet = midlet;
        display = Display.getDisplay(midlet);
        returnToMenu();
    }

    public void returnToMenu() {
        display.setCurrent(menu);
    }

    /**
     * 菜单只有排行榜一项；EXIT 命令结束 MIDlet
     */
    public void commandAction(Command c, Displayable s) {
        if(c == List.SELECT_COMMAND){
            Leaderboard leaderboard = Leaderboard.getInstance();
            leaderboard.refresh();
            display.setCurrent(leaderboard);
        }else if(c.getCommandType() == Command.EXIT){
            midlet.notifyDestroyed();
        }
    }
}
