/*
 * Holds a labelled rule with one or more positive head literals, read as a disjunction when there
 * are several, and a body of literals. The constructor rejects negative heads and marks the rule
 * and the matching literals recursive when any body predicate has the full name of a head
 * predicate. Flags for facts, imported rules and recursive head siblings, and the sibling list
 * itself, are set from outside; Program fills the siblings.
 */
package edu.pelvolix.ps.datalog;

import java.util.ArrayList;

public class Rule {

	protected String m_label;
	protected ILiteral[] m_head;
	protected ILiteral[] m_body;
	protected ArrayList<Rule> m_headSiblings;

	protected boolean m_isFact;
	protected boolean m_isImported;
	protected boolean m_isRecursive;
	protected boolean m_isHeadSiblingRecursive;
	public int index = -1;
	public int lowlink = -1;

	public Rule(final String label, final ILiteral head, final ILiteral[] body) {
		this(label, new ILiteral[] { head }, body);
	}

	public Rule(final String label, final ILiteral[] head, final ILiteral[] body) {
		this.m_label = label;
		this.m_head = head;
		this.m_body = body;

		for (int i = 0; i < this.m_head.length; i++) {
			if (!this.m_head[i].isPositive())
				throw new IllegalArgumentException("Head of the rule must be a positive literal.");
		}

		this.m_headSiblings = new ArrayList<Rule>();

		// A null body returns after the sibling list is created, so such a rule is never marked
		// recursive.
		if (this.m_body == null) return;

		for (int i = 0; i < this.m_head.length; i++) {
			for (int j = 0; j < this.m_body.length; j++) {
				// Literals whose getPredicate returns null are skipped, since their predicates
				// cannot be compared.
				if ((this.m_head[i].getPredicate() != null) && (this.m_body[j].getPredicate() != null)) {
					if (this.m_head[i].getPredicate().getFullName()
							.equals(this.m_body[j].getPredicate().getFullName())) {
						this.m_isRecursive = true;
						this.m_head[i].setIsRecursive(true);
						this.m_body[j].setIsRecursive(true);
					}
				}
			}
		}
	}

	public String getLabel() {
		return this.m_label;
	}

	public boolean IsRecursive() {
		return this.m_isRecursive;
	}

	public boolean IsHeadSiblingRecursive() {
		return this.m_isHeadSiblingRecursive;
	}

	public void setIsHeadSiblingRecursive(final boolean rec) {
		this.m_isHeadSiblingRecursive = rec;
	}

	public boolean IsFact() {
		return this.m_isFact;
	}

	public void setIsFact(final boolean fact) {
		this.m_isFact = fact;
	}

	public boolean IsImported() {
		return this.m_isImported;
	}

	public void setIsImported(final boolean imp) {
		this.m_isImported = imp;
	}

	public ArrayList<Rule> getHeadSiblingList() {
		return this.m_headSiblings;
	}

	public ILiteral getHeadLiteral() {
		// Only Horn rules, with exactly one head literal, can answer; a disjunctive rule throws
		// IllegalStateException.
		if (this.m_head.length != 1)
			throw new IllegalStateException("This rule doesn't have exactly one head literal.");
		return this.m_head[0];
	}

	public int getHeadLength() {
		return this.m_head.length;
	}

	public ILiteral getHeadLiteral(final int headLiteralIndex) {
		return this.m_head[headLiteralIndex];
	}

	public ILiteral[] getHeadLiterals() {
		return this.m_head;
	}

	public int getBodyLength() {
		return this.m_body.length;
	}

	public ILiteral getBodyLiteral(final int bodyLiteralIndex) {
		return this.m_body[bodyLiteralIndex];
	}

	public ILiteral[] getBodyLiterals() {
		return this.m_body;
	}

	public boolean isHorn() {
		if (this.m_head.length == 1)
			return true;
		else
			return false;
	}

	@Override
	public String toString() {
		final StringBuffer buffer = new StringBuffer();
		if (this.m_label != null) {
			buffer.append(this.m_label);
			buffer.append(": ");
		}
		// Produces text such as r1: a(X) v b(X) :- c(X). with the label and its colon left out
		// when the label is null and the :- part left out for an empty body; a null body entry
		// leaves an empty slot between commas.
		for (int i = 0; i < this.m_head.length; i++) {
			if (i > 0) buffer.append(" v ");
			buffer.append(this.m_head[i].toString());
		}
		if (this.m_body.length != 0) {
			buffer.append(" :- ");
			for (int i = 0; i < this.m_body.length; i++) {
				if (i > 0) buffer.append(", ");
				if (this.m_body[i] != null) {
					buffer.append(this.m_body[i].toString());
				}
			}
		}
		buffer.append('.');
		return buffer.toString();
	}

}
