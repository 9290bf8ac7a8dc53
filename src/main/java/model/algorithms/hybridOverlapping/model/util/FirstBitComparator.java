package model.algorithms.hybridOverlapping.model.util;

import java.util.BitSet;
import java.util.Comparator;

/**
 * Orders bitsets by their first set bit, higher first set bits coming first.
 */
public class FirstBitComparator implements Comparator<BitSet> {

	/**
	 * Compares the first set bit of the given bitsets.
	 * 
	 * @param b1
	 * @param b2
	 * @return 1 if the first set bit of b1 is lower than that of b2, -1 if it
	 *         is higher, 0 otherwise.
	 */
	@Override
	public int compare(BitSet b1, BitSet b2) {
		// nextSetBit returns -1 for an empty bitset. An empty set therefore has the lowest first
		// bit and is sorted last.
		if (b1.nextSetBit(0) < b2.nextSetBit(0))
			return 1;
		else if (b1.nextSetBit(0) > b2.nextSetBit(0))
			return -1;
		else
			return 0;
	}

}
