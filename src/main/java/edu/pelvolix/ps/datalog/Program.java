package edu.pelvolix.ps.datalog;

import java.util.ArrayList;

public class Program {

	protected ArrayList<Rule> m_rules;

	protected ArrayList<Rule> m_facts;

	public Program(final ArrayList<Rule> rules, final ArrayList<Rule> facts) {
		this.m_rules = rules;
		this.m_facts = facts;

		createSiblingsForRules();

	}

	/**
	 * Each sibling list is filled once per construction; building a second Program over the same
	 * Rule objects would append duplicates.
	 */
	private void createSiblingsForRules() {
		// link each rule to the other rules that share its head predicate
		for (int i = 0; i < this.m_rules.size(); i++) {
			final Rule rule1 = this.m_rules.get(i);
			// A disjunctive rule has no single head predicate and is left for isHorn to report.
			if (!rule1.isHorn()) continue;
			final String pred1FullName = rule1.getHeadLiteral().getPredicate().getFullName();

			for (int j = 0; j < this.m_rules.size(); j++) {
				// A rule is never its own sibling, nor is a disjunctive rule.
				if (j == i || !this.m_rules.get(j).isHorn()) continue;

				final Rule rule2 = this.m_rules.get(j);
				if (pred1FullName.equals(rule2.getHeadLiteral().getPredicate().getFullName())) {
					rule1.getHeadSiblingList().add(rule2);
					// The flag is set from a sibling's own recursion only; it is never cleared
					// once true.
					if (rule2.IsRecursive()) rule1.setIsHeadSiblingRecursive(true);

				}
			}
		}
	}

	public ArrayList<Rule> getRules() {
		return this.m_rules;
	}

	public ArrayList<Rule> getFacts() {
		return this.m_facts;
	}

	/**
	 * True for an empty rule list.
	 */
	public boolean isHorn() {
		for (int i = 0; i < this.m_rules.size(); i++) {
			if (!this.m_rules.get(i).isHorn()) return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Facts are not included in the printed program.
		final String lineSeparator = System.getProperty("line.separator");
		final StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < this.m_rules.size(); i++) {
			buffer.append(this.m_rules.get(i).toString());
			buffer.append(lineSeparator);
		}
		return buffer.toString();
	}

}
