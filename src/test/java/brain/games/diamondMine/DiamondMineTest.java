/*
 * Integration tests that run the real MIDlet headless in MicroEmulator and drive it through its
 * Display, checking the menu, the leaderboard screen, ranking, saving and exit. The exit test
 * stops the MIDlet and starts it again, so later tests still find one running. Each leaderboard
 * test builds a fresh Leaderboard by reflection, usually after deleting the store, so entries from
 * other tests never leak in.
 */
package brain.games.diamondMine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once in MicroEmulator, with its record store in memory, and drives its screens.
 */
public class DiamondMineTest {

    /**
     * The first screen the MIDlet showed, the main menu; tests send commands to it and wait for it
     * to come back.
     */
    private static Displayable first;

    @BeforeClass
    public static void startMidlet() throws Exception {
        System.setProperty("java.awt.headless", "true");
        // The tests swap the leaderboard singleton and expect the running menu to show it, so they
        // rely on the MIDlet using the same classes as the test.
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", DiamondMine.class.getName() });
        // Polls up to 100 times at 50 ms, about five seconds, for startApp to set the first
        // screen; first stays null if it never does.
        for (int i = 0; i < 100 && current() == null; i++) {
            Thread.sleep(50);
        }
        first = current();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static Displayable current() {
        return display().getCurrent();
    }

    /** Display.setCurrent takes effect on the emulator's event thread. */
    private static Displayable shown(Displayable expected) throws InterruptedException {
        // Waits the same five seconds at most and returns whatever is current, so a failed
        // assertSame reports the screen actually shown.
        for (int i = 0; i < 100 && current() != expected; i++) {
            Thread.sleep(50);
        }
        return current();
    }

    /** A new start of the leaderboard, built as its class load builds it; wipe first to start with nothing stored. */
    private static Leaderboard restart(boolean wipe) throws Exception {
        if (wipe) {
            // Opening and then closing through ScoreStore leaves its handle closed and null
            // whatever state it was in; deleteRecordStore fails on a store that is still open, and
            // the next open makes a fresh one.
            ScoreStore.getInstance().open();
            ScoreStore.getInstance().close();
            try {
                RecordStore.deleteRecordStore("diamondMine");
            } catch (RecordStoreNotFoundException e) {
                // the MIDlet was started again, with a new store in memory
            }
        }
        Constructor<Leaderboard> constructor = Leaderboard.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        // The private constructor runs again, and the result goes into the static INSTANCE field,
        // so getInstance and the menu return this new board, loaded from whatever the store held.
        Leaderboard leaderboard = constructor.newInstance();
        Field instance = Leaderboard.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, leaderboard);
        return leaderboard;
    }

    private static ScoreEntry entry(String name, int level, int score) {
        ScoreEntry entry = new ScoreEntry();
        entry.setName(name);
        entry.setLevel(level);
        entry.setScore(score);
        return entry;
    }

    private static int insert(Leaderboard leaderboard, String name, int level, int score) {
        return leaderboard.insert(entry(name, level, score));
    }

    private static String names(Leaderboard leaderboard) {
        StringBuffer names = new StringBuffer();
        ScoreEntry[] entries = leaderboard.getEntries();
        // getEntries has fixed slots with null after the last entry, so the loop stops at the
        // first null.
        for (int i = 0; i < entries.length && entries[i] != null; i++) {
            names.append(entries[i].getName());
        }
        return names.toString();
    }

    @Test
    public void startShowsTheMenuListingTheLeaderboard() {
        assertTrue(first instanceof List);
        assertEquals("\u6392\u884c\u699c", ((List) first).getString(0));
    }

    @Test
    public void choosingTheLeaderboardShowsOneLinePerEntryInRankOrder() throws Exception {
        Leaderboard leaderboard = restart(true);
        insert(leaderboard, "a", 1, 50);
        insert(leaderboard, "b", 2, 200);
        insert(leaderboard, "c", 3, 100);
        // Simulates choosing the menu's only item, which an IMPLICIT list reports as
        // SELECT_COMMAND.
        display().commandAction(List.SELECT_COMMAND, first);
        assertSame(leaderboard, shown(leaderboard));
        assertEquals(3, leaderboard.size());
        // Each label is rank, a dot and the name, then level and score separated by three spaces;
        // scores 200, 100 and 50 rank b, c, a.
        assertEquals("1.b   2   200", ((StringItem) leaderboard.get(0)).getLabel());
        assertEquals("2.c   3   100", ((StringItem) leaderboard.get(1)).getLabel());
        assertEquals("3.a   1   50", ((StringItem) leaderboard.get(2)).getLabel());
    }

    @Test
    public void rankingKeepsTopTenByDescendingScore() throws Exception {
        Leaderboard leaderboard = restart(true);
        // insert returns the new index: c at 20 goes above b at 10, and d at 20 lands after c, so
        // equal scores keep insertion order.
        assertEquals(0, insert(leaderboard, "a", 1, 30));
        assertEquals(1, insert(leaderboard, "b", 1, 10));
        assertEquals(1, insert(leaderboard, "c", 1, 20));
        assertEquals(2, insert(leaderboard, "d", 1, 20));
        assertEquals("acdb", names(leaderboard));
        for (int i = 0; i < 6; i++) {
            insert(leaderboard, "e", 1, 5);
        }
        assertFalse(leaderboard.qualifies(entry("f", 1, 4)));
        assertEquals(-1, insert(leaderboard, "f", 1, 4));
        // g at 6 beats the five-point entries, taking index 4 and pushing the last e off, so five
        // e remain.
        assertEquals(4, insert(leaderboard, "g", 1, 6));
        assertEquals("acdbgeeeee", names(leaderboard));
        leaderboard.save();
        assertEquals("acdbgeeeee", names(restart(false)));
    }

    @Test
    public void leavingTheLeaderboardSavesAndShowsTheMenu() throws Exception {
        Leaderboard leaderboard = restart(true);
        insert(leaderboard, "a", 2, 70);
        // EXIT on the leaderboard is expected to save and return to the menu, which the reload
        // below confirms.
        display().commandAction(new Command("\u9000\u51fa", Command.EXIT, 1), leaderboard);
        assertSame(first, shown(first));
        assertEquals("a", names(restart(false)));
    }

    @Test
    public void whatSaveWroteLoadReadsBack() throws Exception {
        Leaderboard leaderboard = restart(true);
        assertNull(leaderboard.getEntries()[0]);
        insert(leaderboard, "a", 1, 10);
        leaderboard.save();
        insert(leaderboard, "b", 4, 40);
        leaderboard.save();
        RecordStore store = RecordStore.openRecordStore("diamondMine", false);
        // Two saves leave one record, because ScoreStore.write replaces the record with the same
        // first byte.
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        Leaderboard loaded = restart(false);
        assertEquals("ba", names(loaded));
        ScoreEntry[] entries = loaded.getEntries();
        assertEquals(4, entries[0].getLevel());
        assertEquals(40, entries[0].getScore());
        assertEquals(1, entries[1].getLevel());
        assertEquals(10, entries[1].getScore());
        assertNull(entries[2]);
    }

    @Test
    public void exitOnTheMenuEndsTheMidlet() throws Exception {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        display().commandAction(new Command("\u9000\u51fa", Command.EXIT, 1), first);
        // Exit shows up as the emulator no longer reporting the same MIDlet as current.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        // Starts a new MIDlet and resets first, because JUnit may run other tests after this one.
        startMidlet();
    }
}
