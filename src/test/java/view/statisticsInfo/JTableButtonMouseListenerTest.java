/*
 * Checks StatisticsButtonTable's mouse handling: only a click in the Adopt column, on an existing
 * row, calls adoptTaxaSet with that row's index. The table gets two statistics rows, and
 * adoptTaxaSet is overridden to record calls instead of acting.
 */
package view.statisticsInfo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class JTableButtonMouseListenerTest {

	/** Only a click on an Adopt cell adopts, and it adopts the clicked row. */
	@Test
	void clickOnAdoptCellAdoptsItsRow() {
		Vector<Object[]> stats = new Vector<Object[]>();
		stats.add(new Object[] {new Vector<String>(java.util.List.of("a", "b")), 2, 3});
		stats.add(new Object[] {new Vector<String>(java.util.List.of("c")), 1, 3});
		Vector<Integer> adopted = new Vector<Integer>();
		StatisticsButtonTable table = new StatisticsButtonTable(stats, null, 400) {
			public void adoptTaxaSet(int index) {
				adopted.add(index);
			}
		};
		table.setSize(400, 60);
		table.doLayout();
		// The click x is 5 px inside column 3, the Adopt cell, or inside column 1, the taxa cell.
		int adoptX = table.getCellRect(0, 3, true).x + 5, taxaX = table.getCellRect(0, 1, true).x + 5;
		// The test expects y=45 to fall in row 1 and y=75 to lie below the last row. Of the three
		// clicks, only the first, on Adopt in row 1, may adopt.
		for (int[] xy : new int[][] {{adoptX, 45}, {taxaX, 45}, {adoptX, 75}})
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, xy[0], xy[1], 1, false, MouseEvent.BUTTON1));
		assertEquals(java.util.List.of(1), adopted);
	}
}
