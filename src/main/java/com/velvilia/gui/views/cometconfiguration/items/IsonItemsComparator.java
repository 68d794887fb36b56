/*
 * Base comparator that sorts tree children by the sequence of the Comet script each one wraps.
 * Each subclass only supplies how to get that script from its item type, as both node classes do
 * with anonymous subclasses.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.comet.entity.statement.CometScript;

import java.util.Comparator;

/**
 * Orders items by ascending script sequence; a missing sequence counts as 0.
 */
abstract class IsonItemsComparator<ITEM_TYPE extends IsonItem> implements Comparator<IsonItem> {

	@Override
	public int compare(IsonItem o1, IsonItem o2) {
		
		// Unchecked cast: every item in the sorted list must be an ITEM_TYPE, otherwise a
		// ClassCastException ends the sort.
		Integer sequence1 = getCometScript((ITEM_TYPE) o1).getSequence();
		if(sequence1 == null) {
			sequence1 = 0;
		}
		Integer sequence2 = getCometScript((ITEM_TYPE) o2).getSequence();
		if(sequence2 == null) {
			sequence2 = 0;
		}
		// Example: sequences 3, null and 1 compare as 3, 0 and 1 and sort to null, 1, 3.
		if(sequence2 > sequence1) {
			return -1;
		}else if(sequence2 < sequence1) {
			return 1;
		}
		return 0;
	}

	protected abstract CometScript getCometScript(ITEM_TYPE item);
	
}
