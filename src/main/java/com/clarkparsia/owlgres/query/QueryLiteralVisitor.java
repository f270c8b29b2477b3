/*
 * Double dispatch over a data value: a literal, a plain literal, a typed literal or a variable.
 */
package com.clarkparsia.owlgres.query;

import com.clarkparsia.owlgres.DLLLiteral;
import com.clarkparsia.owlgres.DLLPlainLiteral;
import com.clarkparsia.owlgres.DLLTypedLiteral;

public interface QueryLiteralVisitor {

	void visit(DLLLiteral l);

	void visit(DLLPlainLiteral l);

	void visit(DLLTypedLiteral l);

	void visit(Variable v);
}
