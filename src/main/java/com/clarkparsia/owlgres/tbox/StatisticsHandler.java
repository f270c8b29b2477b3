package com.clarkparsia.owlgres.tbox;

import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.role.DLLObjectRole;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the distinct assertions added for each concept and role; the store adds these counts
 * to tbox_name.frequency.
 */
public class StatisticsHandler {

	/**
	 * Keys are the terms themselves, so counting relies on their equals and hashCode. A term that
	 * was never incremented has no entry at all, not 0.
	 */
	private final Map<Object, Integer> counts = new HashMap<Object, Integer>();

	public void increment(final DLLAtomic a) {
		// merge stores 1 for a new key and adds 1 to an existing count.
		counts.merge(a, 1, Integer::sum);
	}

	public void increment(final DLLDataRole r) {
		counts.merge(r, 1, Integer::sum);
	}

	public void increment(final DLLObjectRole r) {
		counts.merge(r, 1, Integer::sum);
	}

	public Map<Object, Integer> getCounts() {
		return counts;
	}
}
