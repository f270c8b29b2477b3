/*
 * Term-building helpers shared by the literal parsers. Subclasses set m_text in their constructors
 * and override parse, which returns null here.
 */
package edu.pelvolix.ps.datalog.parser;

import edu.pelvolix.ps.datalog.Constant;
import edu.pelvolix.ps.datalog.ILiteral;
import edu.pelvolix.ps.datalog.ITerm;
import edu.pelvolix.ps.datalog.Variable;

import java.util.Scanner;

public class SimpleLiteralParserBase implements ILiteralParser {

	
	protected String m_text;

	@Override
	public ILiteral parse() {		
		return null;
	}

	protected ITerm[] createTerms(String text) {
		// A blank argument list yields no terms, rather than one empty term that createTerm could
		// not handle.
		String[] terms=text.trim().isEmpty() ? new String[0] : text.split(",");
		ITerm[] termObjs=new ITerm[terms.length];
		for (int i=0;i<terms.length;i++) {
			termObjs[i]=createTerm(terms[i]);
		}
		return termObjs;
	}

	protected ITerm createTerm(String text) {
		String sTerm=text.trim();
		// Expects non-empty text. An uppercase first letter makes a Variable, a leading integer
		// token makes an integer Constant, and anything else makes a string Constant: X, 42 and
		// bob.
		char chr=sTerm.charAt(0);
		if (Character.isUpperCase(chr)) {
			return new Variable(sTerm);
		}
		else {
			Scanner scanner=new Scanner(sTerm);
			if (scanner.hasNextInt()) {
				return new Constant(scanner.nextInt());	
			}
			else {
				return new Constant(sTerm);
			}
		}
	}
	protected String handleDot(String inS) {
		// Expects a non-empty string; only one trailing dot is removed.
		int pDot=inS.length()-1;
		if (inS.charAt(pDot) == '.') {
			return inS.substring(0,pDot);
		}
		return inS;
	}

}
