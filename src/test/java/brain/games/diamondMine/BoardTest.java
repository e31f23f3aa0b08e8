/*
 * Unit tests for the Board singleton's rules: filling, spotting lines of three or more, giving a
 * hint swap and finding neighbours. Each test starts from a refilled board with no line and no
 * move, then plants gem types by cell id, where id is row * boardSize + col; the edge assertions
 * take column 7 as the last, so an 8 by 8 board.
 */
package brain.games.diamondMine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class BoardTest {

    private final Board board = Board.getInstance();
    private final int size = Board.boardSize;

    /** Type (3 * row + col) % 7: no two equal gems within two cells on a row or column, so no line and no move. */
    @Before
    public void setNoMoveBoard() {
        for (int id = 0; id < Board.cellCount; id++) {
            // Example: cell (2, 3) gets (6 + 3) % 7 = 2; along a row, neighbours differ by 1 and
            // 2, and down a column by 3 and 6, none a multiple of 7.
            board.setCell(id, (3 * (id / size) + id % size) % Board.gemTypes);
        }
    }

    private int id(int row, int col) {
        return row * size + col;
    }

    private void set(int type, int... ids) {
        for (int i = 0; i < ids.length; i++) {
            board.setCell(ids[i], type);
        }
    }

    private int[] matched() {
        int[] cells = board.getMatchedCells();
        Arrays.sort(cells);
        return cells;
    }

    @Test
    public void fillBoardIsValidWithNoThreeInARow() {
        board.fillBoard();
        assertTrue(board.isValid());
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                int gem = board.getCell(id(row, col));
                assertFalse(col + 2 < size && gem == board.getCell(id(row, col + 1)) && gem == board.getCell(id(row, col + 2)));
                assertFalse(row + 2 < size && gem == board.getCell(id(row + 1, col)) && gem == board.getCell(id(row + 2, col)));
            }
        }
        board.setCell(id(3, 3), Board.EMPTY);
        assertFalse(board.isValid());
    }

    @Test
    public void countMatchesAndMatchedCells() {
        assertEquals(0, board.countMatchesAt(id(4, 4)));
        assertEquals(0, board.getMatchedCells().length);

        set(0, id(2, 1), id(2, 2), id(2, 3));
        // After each set, getMatchedCells is expected to hold only the lines found by the latest
        // countMatchesAt, not earlier lines still on the board.
        assertEquals(1, board.countMatchesAt(id(2, 3)));
        assertArrayEquals(new int[] { id(2, 1), id(2, 2), id(2, 3) }, matched());

        set(1, id(3, 6), id(4, 6), id(5, 6), id(6, 6));
        assertEquals(1, board.countMatchesAt(id(4, 6)));
        assertArrayEquals(new int[] { id(3, 6), id(4, 6), id(5, 6), id(6, 6) }, matched());

        set(2, id(5, 0), id(5, 1), id(6, 1), id(7, 1), id(5, 2));
        // A T shape counts as two lines, a row and a column through (5, 1), so that cell appears
        // twice in the matched list.
        assertEquals(2, board.countMatchesAt(id(5, 1)));
        assertArrayEquals(new int[] { id(5, 0), id(5, 1), id(5, 1), id(5, 2), id(6, 1), id(7, 1) }, matched());
    }

    @Test
    public void findHintSwapMakesALine() {
        assertNull(board.findHint());
        // each plants one move: a pair or a gapped pair, on a row or a column, with the third gem beside it
        int[][] moves = {
            { id(0, 5), id(0, 6), id(1, 7) },
            { id(3, 3), id(3, 5), id(2, 4) },
            { id(7, 0), id(6, 0), id(5, 1) },
            { id(1, 2), id(3, 2), id(4, 2) },
        };
        for (int m = 0; m < moves.length; m++) {
            // Resets the board so that only this move's three planted gems can form a line.
            setNoMoveBoard();
            set(0, moves[m]);
            int[] hint = board.findHint();
            assertNotNull(hint);
            int a = hint[0], b = hint[1];
            // The hint must be two orthogonally adjacent cells, and swapping them must then give a
            // line through one of them.
            assertTrue(b == board.leftOf(a) || b == board.rightOf(a) || b == board.above(a) || b == board.below(a));
            int gem = board.getCell(a);
            board.setCell(a, board.getCell(b));
            board.setCell(b, gem);
            assertTrue(board.countMatchesAt(a) + board.countMatchesAt(b) > 0);
        }
    }

    @Test
    public void neighboursStopAtTheEdges() {
        // A cell in column 0 has no left neighbour; leftOf does not wrap round to the end of the
        // previous row.
        assertEquals(-1, board.leftOf(id(1, 0)));
        assertEquals(-1, board.rightOf(id(0, 7)));
        assertEquals(-1, board.above(id(0, 3)));
        assertEquals(-1, board.below(id(7, 4)));
        // getCell is expected to return -1 for the -1 that a neighbour call gives off the board.
        assertEquals(-1, board.getCell(board.leftOf(id(0, 0))));
        assertEquals(id(1, 1), board.leftOf(id(1, 2)));
        assertEquals(id(2, 7), board.below(id(1, 7)));
    }
}
