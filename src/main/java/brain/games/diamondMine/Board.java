/*
 * Keeps one shared 8×8 board of gem types in a flat row-major array and answers questions about
 * it. The neighbour lookups (leftOf, rightOf, above, below) return -1 off the board, and the line
 * scanner builds on them. countMatchesAt gathers a five-cell window around one cell on each axis,
 * and recordLine finds a run of three or more in it. The result is stored in the horizontal and
 * vertical Match fields, which getMatchedCells then reads, so those two calls must come in that
 * order. fillBoard uses the same check to redraw any gem that would start in a match, and findHint
 * scans for one swap that would create a match.
 */
package brain.games.diamondMine;

import java.util.Random;

/**
 * 游戏棋盘。
 * <p>
 * 持有 cells 数组（行主序 row*size+col），提供随机填充、邻居探查、
 * 三消识别、备选提示以及一致性检查。
 * </p>
 */
public class Board {

	public static int gemTypes = 7;
	public static int boardSize = 8;
	/**
	 * Computed once at class initialisation from boardSize, so changing boardSize afterwards
	 * leaves cellCount and the cells array sized for the old value.
	 */
	public static int cellCount = boardSize * boardSize;
	private int[] cells = new int[cellCount];
	private Random random = new Random();
	/**
	 * Built during static initialisation after gemTypes, boardSize and cellCount above are set;
	 * moving it above them would let the constructor see a cellCount of 0 and build a board with
	 * no cells.
	 */
	private static Board instance = new Board();

	public static final int EMPTY = -1;
	int[] sampleIds = new int[] { 1, 2, 3 };
	/**
	 * Reused by every countMatchesAt call, so each call overwrites the previous result; vertical
	 * below works the same way.
	 */
	private Match horizontal = new Match();
	private Match vertical = new Match();
	/**
	 * One shared array is returned by every successful findHint call, so a caller's reference
	 * changes on the next search.
	 */
	private int[] hint = new int[2];
	static final int AXIS_ROW = 1;
	static final int AXIS_COLUMN = 0;

	public static Board getInstance() {
		return instance;
	}

	/**
	 * Marks every cell EMPTY, so isValid stays false until fillBoard runs.
	 */
	private Board(){
		for( int i = 0 ; i < cellCount ; i++ )
			setCell( i, EMPTY );
	}
	
	/**
	 * Out-of-range ids, including the -1 the neighbour methods return, give -1, which equals
	 * EMPTY; callers can chain getCell(leftOf(id)) without their own bounds checks.
	 */
	public int getCell( int id){
		if( id < 0 || id >= cellCount )
		  return -1;
		return cells[id];
	}
	
    public int leftOf( int id){
    	if( id < 0 || id >= cellCount )
			  return -1;
			
			// Stepping back one id can wrap to the previous row; e.g. id 8 (row 1, col 0) gives 7
			// (row 0, col 7), which the row test below rejects.
			int curCol = id % boardSize;
			int curRow = id / boardSize;

			int left = id - 1;

			if( left < 0 || left >= cellCount )
			  return -1;

			int leftCol = left % boardSize;
			int leftRow = left / boardSize;

			if(  leftCol != curCol -1 || curRow != leftRow )
			  return -1;
			
			return left;
	  }
    
    public int rightOf( int id ){
    	if( id < 0 || id >= cellCount )
			  return -1;
			
			int curCol = id % boardSize;
			int curRow = id / boardSize;

			int right = id + 1;

			if( right < 0 || right >= cellCount )
			  return -1;

			// e.g. id 7 (row 0, col 7) gives 8, which is row 1, col 0 and fails the row test.
			int rightCol = right % boardSize;
			int rightRow = right / boardSize;

			if(  rightCol != curCol +1 || curRow != rightRow )
			  return -1;
			
			return right;
				
	}
    
	public int above(int id) {
		if (id < 0 || id >= cellCount)
			return -1;

		int curCol = id % boardSize;
		int curRow = id / boardSize;

		// For row 0 this is negative (id 3 gives -5), so the range test returns -1.
		int up = (curRow - 1) * boardSize + curCol;

		if (up < 0 || up >= cellCount)
			return -1;

		int upCol = up % boardSize;
		int upRow = up / boardSize;

		if (upRow != curRow - 1 || curCol != upCol)
			return -1;

		return up;
	}

	public int below(int id) {
		if (id < 0 || id >= cellCount)
			return -1;

		int curCol = id % boardSize;
		int curRow = id / boardSize;

		// For the last row this reaches cellCount or more (id 60 gives 68), so the range test
		// returns -1.
		int down = (curRow + 1) * boardSize + curCol;

		if (down < 0 || down >= cellCount)
			return -1;

		int downCol = down % boardSize;
		int downRow = down / boardSize;

		if (downRow != curRow + 1 || curCol != downCol)
			return -1;

		return down;
	}
	  
	public void setCell( int id, int value ){
		cells[id] = value;
	}
	
	/**
	 * Fills from the last id down to 0, redrawing each cell until countMatchesAt finds no run
	 * through it. Cells with lower ids have not been redrawn yet in this pass; on a fresh board
	 * they are EMPTY, which recordLine skips, so only the filled cells to the right and below can
	 * form a run.
	 */
	public void fillBoard() {
		for (int id = cellCount - 1; id >= 0; id--) {
			boolean done = false;
			while (!done) {
				this.setCell(id, this.randomGem());
				if (this.countMatchesAt(id) > 0) {
					continue;
				}
				done = true;
			}
		}
	}
	
	public int randomGem(){
		// Flips a negative draw before taking the remainder; e.g. -17 becomes 17, and 17 % 7 gives
		// type 3.
		int candidate = random.nextInt();
		if (candidate < 0) {
			candidate = -candidate;
		}
		return candidate % gemTypes;
	}
	
	/**
	 * Returns 0, 1 or 2, one for each axis whose five-cell window around id holds a run of three
	 * or more equal gems. For id 10 on the 8-wide board, the row window is 8, 9, 10, 11, 12 and
	 * the column window is -1, 2, 10, 18, 26, because above(2) is off the board.
	 */
	public int countMatchesAt(int id) {
		int count = 0;

		// 以 id 为中心，取左右（或上下）各两个格子，不存在的格子为 -1
		int[] cells = new int[5];
		cells[2] = id;
		cells[1] = this.leftOf(cells[2]);
		// leftOf(-1) returns -1, so a missing slot 1 also leaves slot 0 missing; gaps only appear
		// at the ends of the window.
		cells[0] = this.leftOf(cells[1]);
		cells[3] = this.rightOf(cells[2]);
		cells[4] = this.rightOf(cells[3]);

		this.recordLine(cells, AXIS_COLUMN, horizontal);
		if (horizontal.isMatched()) {
			count++;
		}

		// The same array is refilled for the column; recordLine has already copied the row run
		// into horizontal.
		cells[2] = id;
		cells[1] = this.above(cells[2]);
		cells[0] = this.above(cells[1]);
		cells[3] = this.below(cells[2]);
		cells[4] = this.below(cells[3]);

		this.recordLine(cells, AXIS_ROW, this.vertical);
		if (this.vertical.isMatched()) {
			count++;
		}

		return count;
	}
	
	/**
	 * Concatenates the horizontal run and then the vertical run from the last countMatchesAt call.
	 * A run of three within five slots must cover the middle slot, so when both axes match with no
	 * EMPTY cell in the windows, the centre id appears in both parts; e.g. runs of 3 and 4 give 7
	 * ids with one repeated.
	 */
	public int[] getMatchedCells() {
		int lengths = 0;
		if (horizontal.isMatched()) {
			lengths += horizontal.getLength();
		}
		
		if (vertical.isMatched()) {
			lengths += vertical.getLength();
		}
		
		int[] matchedCells = new int[lengths];
		int index = 0;
		if (horizontal.isMatched()) {
			for (int i = 0; i < horizontal.getLength(); i++, index++) {
				matchedCells[index] = horizontal.getCells()[i];
			}
		}
		
		if (vertical.isMatched()) {
			for (int i = 0; i < vertical.getLength(); i++, index++) {
				matchedCells[index] = vertical.getCells()[i];
			}
		}
		
		return matchedCells;
	}

	Match getHorizontalMatch() {
		return horizontal;
	}

	Match getVerticalMatch() {
		return vertical;
	}

	/**
	 * Walks the window from slot 0, tracking the current run's start (marked), gem type and
	 * length. Absent slots and EMPTY cells are skipped without ending the run. When the type
	 * changes after a run of three or more, the loop stops and keeps that run; otherwise a new run
	 * starts. A run still open at the last slot is also kept. Example: types 4,4,4,2,5 stop at
	 * slot 3 with marked 0 and count 3.
	 */
	private void recordLine(int[] cells, int axis, Match target) {

	       int marked = -1, lastType = -1, count = 0, i = 0;

	       do {

	           // 非空

	           if( cells[i] != -1 ){

	               // 单元存在且非空

	               int cType = this.getCell( cells[i] );

	               if( cType != EMPTY ){

	                   if( cType == lastType ) {
	                    lastType = cType; count++; // 匹配中
	                   }
	                   else{
	                       // 匹配结束
	                    if( count >= 3 ) // 完成一次三消
	                        break;

	                    // 开始新一次计数
	                    lastType = cType;
	                    marked = i;
	                    count = 1;
	                   }
	                  
	               }   
	           }

	       }while( ++i < cells.length );

	      
	       // If no slot held a gem, marked is still -1; Match.set turns it into 0 with count 0,
	       // which gives an unmatched result.
	       target.set( cells, marked, count, axis );   
	   }

	private void computeCoords( int id, int[] hintCells ) {

		int[] cellCoords = new int[ 2 * 5], gemCoords = new int[2*5];

		int i = 0;

		cellCoords[2*i+0] = id % boardSize + 1;
		cellCoords[2*i+1] = id / boardSize + 1;

		i += 1;
		gemCoords[2*i+0] = hintCells[0] % boardSize + 1;
		gemCoords[2*i+1] = hintCells[0] / boardSize + 1;

		i += 1;
		gemCoords[2*i+0] = hintCells[1] % boardSize + 1;
		gemCoords[2*i+1] = hintCells[1] / boardSize + 1;

	}

	/**
	 * Checks the enabled sides in the order up, down, left, right and returns the first neighbour
	 * holding gemType, or -1. An id of -1 gives -1 from every neighbour method and from getCell,
	 * so it never equals the non-EMPTY types that findHint passes in.
	 */
	private int findNeighbor( int id, int gemType, boolean up, boolean down, boolean left, boolean right ){

		int neighbor = -1;

		if( up && this.getCell( this.above(id) ) == gemType )
			neighbor = this.above( id );

		if( neighbor == -1 && down && this.getCell( this.below(id) ) == gemType )
			neighbor = this.below( id );

		if( neighbor == -1 && left && this.getCell( this.leftOf(id) ) == gemType )
			neighbor = this.leftOf( id );

		if( neighbor == -1 && right && this.getCell( this.rightOf(id) ) == gemType )
			neighbor = this.rightOf( id );

		return neighbor;
	}

	   /**
	    * Scans ids in order and, for each non-EMPTY cell i, looks right, left, down and up for two
	    * patterns. One is a pair (i, node1) whose extension at either end can be filled by a
	    * same-type gem one step away; the other is a gap (i, _, node2) whose middle can be filled.
	    * Returns the two ids to swap for the first move found, or null. Example: ids 0 and 1 hold
	    * type 3, id 2 holds another type and id 10 holds type 3; for i = 0, the check at node2 = 2
	    * finds below(2) = 10 and returns {2, 10}.
	    */
	   public int[] findHint() {

		  hint[0] = -1; hint[1] = -1;

	      int neighbor = -1;

	      for( int i = 0 ; i < cellCount ; i ++ ){

	          int gemType = this.getCell( i );

	          if( gemType == EMPTY )
	              continue;

	          // i and node1 hold gemType: a gemType touching node2 from above, below or the right
	          // completes three. The side facing the pair is excluded.
	          int node1 = this.rightOf( i ), node2 = this.rightOf( node1 );

	          if( gemType == this.getCell( node1 ) ){

	              if( -1 != ( neighbor = findNeighbor(node2, gemType, true, true, false, true) ) ){

	                  hint[0] = node2;
	                  hint[1] = neighbor;

	                  this.computeCoords( i, hint );

	                  return hint;
	              }

	              // The cell before the pair: a same-type gem above, below or left of it completes
	              // three once swapped in.
	              node1 = this.leftOf( i );

	              if( -1 != ( neighbor = findNeighbor(node1, gemType, true, true, true, false) ) ){

	                  hint[0] = node1;
	                  hint[1] = neighbor;

	                  this.computeCoords( i, hint );

	                  return hint;
	              }


	          }else if( gemType == this.getCell( node2 ) ){

	              // A same-type gem above or below the gap can slide in between i and node2.
	              if( -1 != ( neighbor = findNeighbor(node1, gemType, true, true, false, false) ) ){

	                  hint[0] = node1;
	                  hint[1] = neighbor;

	                  this.computeCoords( i, hint );

	                  return hint;
	              }

	              // A third matching gem beyond node2: swapping i into the gap lines it up with
	              // node2 and the gem beyond, so the hint is {node1, i}.
	              if( -1 != ( neighbor = findNeighbor(node2, gemType, false, false, false, true) ) ){

	                  hint[0] = node1;
	                  hint[1] = i;

	                  this.computeCoords( i, hint );

	                  return hint;
	              }

	          }

	          // The same checks mirrored to the left; the down and up passes below repeat them
	          // along the column.
	          node1 = this.leftOf( i ); node2 = this.leftOf( node1 );

	          if( gemType == this.getCell( node1 ) ){

	              if( -1 != ( neighbor = findNeighbor(node2, gemType, true, true, true, false) ) ){

	                  hint[0] = node2; hint[1] = neighbor;

	                  this.computeCoords( i, hint );

	                  return hint;
	            }

	              node1 =this.rightOf( i );

	              if( -1 != ( neighbor = findNeighbor(node1, gemType, true, true, false, true) ) ){

	                  hint[0] = node1; hint[1] = neighbor;

	                  this.computeCoords( i, hint );

	                  return hint;
	              }

	          }else if( gemType == this.getCell( node2 ) ){

	              if( -1 != ( neighbor = findNeighbor(node1, gemType, true, true, false, false) ) ){

	                  hint[0] = node1; hint[1] = neighbor;

	                  this.computeCoords( i, hint );

	                  return hint;
	              }

	              if( -1 != ( neighbor = findNeighbor(node2, gemType, false, false, true, false) ) ){

	                  hint[0] = i; hint[1] = node1;

	                  this.computeCoords( i, hint );

	                  return hint;
	              }

	          }

	          node1 = this.below( i ); node2 = this.below( node1 );

	          if( gemType == this.getCell( node1 ) ){

	              if( -1 != ( neighbor = findNeighbor(node2, gemType, false, true, true, true) ) ){

	                  hint[0] = node2; hint[1] = neighbor;

	                  this.computeCoords( i, hint );

	                  return hint;
	            }

	              node1 = this.above( i );

	              if( -1 != ( neighbor = findNeighbor(node1, gemType, true, false, true, true) ) ){

	                  hint[0] = node1; hint[1] = neighbor;

	                  this.computeCoords( i, hint );

	                  return hint;
	              }

	          }else if( gemType == this.getCell( node2 ) ){

	              if( -1 != ( neighbor = findNeighbor(node1, gemType, false, false, true, true) ) ){

	                  hint[0] = node1; hint[1] = neighbor;

	                  this.computeCoords( i, hint );

	                  return hint;
	              }

	              if( -1 != ( neighbor = findNeighbor(node2, gemType, false, true, false, false) ) ){

	                  hint[0] = i; hint[1] = node1;

	                  this.computeCoords( i, hint );

	                  return hint;
	              }

	          }

	          node1 = this.above( i ); node2 = this.above( node1 );

	          if( gemType == this.getCell( node1 ) ){
	       
	              if( -1 != ( neighbor = findNeighbor(node2, gemType, true, false, true, true) ) ){

	                  hint[0] = node2; hint[1] = neighbor;

	                  this.computeCoords( i, hint );

	                  return hint;
	            }

	              node1 = this.below( i );

	              if( -1 != ( neighbor = findNeighbor(node1, gemType, false, true, true, true) ) ){

	                  hint[0] = node1; hint[1] = neighbor;

	                  this.computeCoords( i, hint );

	                  return hint;
	              }

	          }else if( gemType == this.getCell( node2 ) ){

	              if( -1 != ( neighbor = findNeighbor(node1, gemType, false, false, true, true) ) ){

	                  hint[0] = node1; hint[1] = neighbor;

	                  this.computeCoords( i, hint );

	                  return hint;
	              }

	              if( -1 != ( neighbor = findNeighbor(node2, gemType, true, false, false, false) ) ){

	                  hint[0] = i; hint[1] = node1;

	                  this.computeCoords( i, hint );

	                  return hint;
	              }

	          }
	      }

	      return null;
	   }

	/**
	 * True only when every cell holds a type in 0..gemTypes-1; any EMPTY cell, as after
	 * construction, makes it false.
	 */
	public boolean isValid() {
		boolean valid = true;
		
		for (int id = 0; id < cellCount; id++) {
			if (cells[id] < 0 || cells[id] >= gemTypes) {
				valid = false;
				break;
			}
		}
		
		return valid;
	}

	

	/**
	 * Result of one line scan: up to five run ids padded with -1, the run length, the axis
	 * constant and whether the run reaches three.
	 */
	static class Match {
		private int[] cells;
		private int length;
		private int axis;
		private boolean matched;

		public Match() {
			this.cells = new int[5];
		}

		public void set(int[] cells, int marked, int count, int axis) {
			if (marked < 0) {
				marked = 0;
			}
			
			if (count < 0) {
				count = 0;
			}
			
			int i;
			
			// Copies count ids from the window starting at marked, then sets the remaining slots
			// to -1 so ids from an earlier scan don't remain.
			for (i = 0; i < count; i++) {
				this.cells[i] = cells[marked + i];
			}
			
			while (i < this.cells.length) {
				this.cells[i] = -1;
				i++;
			}
			
			this.axis = axis;
			matched = count >= 3;
			length = count;
		}

		public int[] getCells() {
			return cells;
		}

		public int getLength() {
			return length;
		}

		public boolean isMatched() {
			return matched;
		}
	}
}
