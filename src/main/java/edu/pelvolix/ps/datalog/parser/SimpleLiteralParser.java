/*
 * Parses an ordinary literal such as not edge(X, 3). into a Literal. A leading "not " clears the
 * NAF flag and a trailing dot is dropped. The text before the first parenthesis names the
 * predicate, and the comma-separated text up to the first closing parenthesis becomes the terms,
 * here Variable X and Constant 3.
 */
package edu.pelvolix.ps.datalog.parser;

import edu.pelvolix.ps.datalog.ILiteral;
import edu.pelvolix.ps.datalog.ITerm;
import edu.pelvolix.ps.datalog.Literal;
import edu.pelvolix.ps.datalog.Predicate;

public class SimpleLiteralParser extends SimpleLiteralParserBase implements ILiteralParser {

	public static final String NAF="not";
	public static final String CLAS_NEGATION="-";
	public static final String PRED_OPEN="(";
	public static final String PRED_CLOSE=")";

	protected boolean m_IsNAFPos=true;
	protected boolean m_IsClassicalPos=true;
	protected Predicate m_Pred;

	public SimpleLiteralParser(String text) {
		m_text=text;
	}

	@Override
	public ILiteral parse() {		
		// The flags are reset on every call because handleNAF sets them on the instance, and an
		// earlier parse may have left them false.
		m_IsNAFPos=true;
		m_IsClassicalPos=true;
		String text=m_text;
		text=handleNAF(text);
		text=handleDot(text);

		ITerm[] termObjs=null;
		int pStart=text.indexOf(PRED_OPEN);
		int pEnd=text.indexOf(PRED_CLOSE);

		if (pStart >= 0 && pEnd >= 0) {
			String sPred=text.substring(0, pStart);
			termObjs=createTerms(text.substring(pStart+1, pEnd));
			// The predicate's arity is the number of terms found, so p() gives arity 0.
			m_Pred=new Predicate(m_IsClassicalPos,sPred,termObjs.length);
			return new Literal(m_Pred,m_IsNAFPos,termObjs);
		}
		else {
			throw new RuntimeException(text+" is not recoginzed!");
		}
	}
	protected String handleNAF(String inS) {
		if (inS.startsWith(NAF+" ")) {
			this.m_IsNAFPos=false;
			return inS.substring(NAF.length()+1);
		}
		return inS;
	}

	
}
