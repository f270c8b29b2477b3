/*
 * Parses a built-in literal written as three space-separated parts (left term, operator, right
 * term) into a BuiltInLiteral whose operator is held as a FunctionTerm.
 */
package edu.pelvolix.ps.datalog.parser;

import edu.pelvolix.ps.datalog.BuiltInLiteral;
import edu.pelvolix.ps.datalog.FunctionTerm;
import edu.pelvolix.ps.datalog.ILiteral;
import edu.pelvolix.ps.datalog.ITerm;

import java.util.ArrayList;

public class SimpleBuiltInLiteralParser extends SimpleLiteralParserBase implements ILiteralParser {

	public SimpleBuiltInLiteralParser(String text) {
		m_text=text;
	}

	@Override
	public ILiteral parse() {
		BuiltInLiteral retLit=null;
		ArrayList<String> ls=new ArrayList<String>();
		String text=m_text;		
		text=handleDot(text);
		// Splitting on single quotes puts quoted text at the odd indexes; each one is swapped for
		// a numbered format placeholder, so spaces inside quotes survive the later split on
		// spaces.
		String []texts=text.split("'");
		int j=1;
		for (int i=0;i<texts.length;i++) {
			if (i%2 !=0) {
				ls.add(texts[i]);
				text=text.replace("'"+texts[i]+"'", "'%"+j+"$s'");
				j++;
			}
		}		
		String []elements=text.split(" ");
		if (elements.length==3) {
			Object[] args= ls.toArray();
			// For X = 'a b' the text becomes X = '%1$s', and formatting restores 'a b' with its
			// quotes; the operator part is not formatted.
			elements[0]=String.format(elements[0],args);
			elements[2]=String.format(elements[2],args);
			
			ITerm termL=createTerm(elements[0]);
			ITerm termM=new FunctionTerm(elements[1]);
			ITerm termR=createTerm(elements[2]);
			retLit=new BuiltInLiteral(termL,termM,termR);	
		}
		else {
			throw new RuntimeException(m_text+" is not recoginzed!");
		}
		return retLit;
	}

}
