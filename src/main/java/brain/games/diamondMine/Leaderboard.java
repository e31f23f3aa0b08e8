/*
 * Keeps up to ten score entries, sorted from highest score to lowest, shows them on a form and
 * stores them as one record through ScoreStore. The single instance loads the record when it is
 * built. insert places new entries, refresh rebuilds the visible list from the array, and the exit
 * command saves before returning to the menu. The record holds a leading byte and the entry count,
 * then each entry's name, level and score, and load reads them back in that order.
 */
package brain.games.diamondMine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * 排行榜单例。
 * <p>
 * 维护 Top-N 有序列表，并通过 {@link ScoreStore} 持久化。
 * 在 {@link #refresh()} 中渲染自身。
 * </p>
 */
public class Leaderboard extends Form implements CommandListener {

    /**
     * Created at class load; load runs inside the constructor, so stored scores are in place
     * before getInstance first returns.
     */
    private static Leaderboard INSTANCE = new Leaderboard();

    final private String separator = "   ";
    private ScoreEntry[] entries=new ScoreEntry[10];
    /**
     * Number of filled slots; insert fills slots contiguously from 0, so entries after count are
     * null.
     */
    private int count = 0;
    private ScoreStore store = ScoreStore.getInstance();

    public static Leaderboard getInstance() {
        return INSTANCE;
    }

    private Leaderboard() {
        super("\u6392\u884c\u699c");
        try{
            init();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 初始化命令并加载数据
     */
    private void init() throws Exception {
        setCommandListener(this);
        addCommand(new Command("\u9000\u51fa",Command.EXIT,1));
        load();
    }

    /**
     * 命令监听器
     */
    public void commandAction(Command c, Displayable s) {
        // Saving comes first so the current list survives returning to the menu.
        if(c.getCommandType() == Command.EXIT)
        {
        	save();
            GameController.getInstance().returnToMenu();
        }
    }

    /**
     * 刷新排行榜的列表，并更新UI内容
     */
    public void refresh() {
        // Size is read once before deleting because each delete(0) shrinks the form; the loop
        // removes every item.
        int csize = this.size();
        for(int i =0;i < csize;i++){
            this.delete(0);
        }
        ScoreEntry[] entries = this.getEntries();
        for(int i =0;i < entries.length;i ++)
        {
            ScoreEntry current = entries[i];
            if(current != null)
            {
                // Each line shows rank, name, level and score separated by three spaces, e.g.
                // "2.name   5   3400", with an empty text part.
                this.append(new StringItem((i+1) + "." + current.getName() + separator + current.getLevel() + separator + current.getScore(),""));
            }
        }
    }

    /**
     * 从ScoreStore中获取数据，构建排行榜的数据
     */
    void load() {
        try{
            store.open();
            byte[] raw = store.read((byte)0);
            // With no stored record, the list stays empty and count stays 0.
            if(raw==null){
                return;
            }
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(raw));
            // Skips the leading byte that save writes.
            dis.readByte();
            this.count = dis.readInt();
            for(int i = 0; i < count; i++) {
                ScoreEntry entry = new ScoreEntry();
                entry.setName(dis.readUTF());
                entry.setLevel(dis.readInt());
                entry.setScore(dis.readInt());
                this.entries[i] = entry;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Any score qualifies while fewer than ten entries exist; once the list is full, the score
     * must be at least the tenth score.
     */
    public boolean qualifies(ScoreEntry entry) {
        if(count < entries.length){
            return true;
        }
        if(entry.getScore() < entries[entries.length-1].getScore()){
            return false;
        }
        return true;
    }

    /**
     * Returns the 0-based rank given, or -1. Ties go after existing equal scores because only a
     * strictly lower score is displaced; so when the list is full, a score equal to the tenth
     * passes qualifies but finds no slot and also returns -1.
     */
    public int insert(ScoreEntry entry) {
        if(!qualifies(entry)){
            return -1;
        }
        for(int i=0;i < entries.length;i ++){
            ScoreEntry e = entries[i];
            if(e == null){
                entries[i] = entry;
                count++;
                return i;
            } else if(e.getScore() < entry.getScore()){
                // Shifts the entries from i down one slot and drops the last; e.g. inserting at 2
                // moves slots 2..8 to 3..9.
                for(int j = entries.length-1; j>i ; j--)
                {
                    entries[j] = entries[j-1];
                }
                entries[i] = entry;
                // 列表已满时最后一项被挤出，数量不变
                if(count < entries.length){
                    count++;
                }
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the live field, so changes made through it alter the leaderboard; the slots after
     * count are null.
     */
    public ScoreEntry[] getEntries() {
		return entries;
	}

    /**
     * 持久化数据
     */
    public void save() {
    	// Any failure is printed and ignored, and the in-memory list is left as it was.
    	try{
            store.open();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeByte(0);
            dos.writeInt(count);
            for(int i = 0; i < count; i++) {
            	ScoreEntry entry = entries[i];
                dos.writeUTF(entry.getName());
                dos.writeInt(entry.getLevel());
                dos.writeInt(entry.getScore());
            }
            dos.close();
            baos.close();
            store.write(baos.toByteArray());
            store.close();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

}
