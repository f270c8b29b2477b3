/*
 * Turns one line of program text into a Rule. Text containing :- becomes rule R<idbCount>, and its
 * head and body literals are parsed by parsers that LiteralParserFactory picks using the
 * registered plugins. Text without :- becomes fact F<edbCount>.
 */
package edu.pelvolix.ps.datalog.parser;

import edu.pelvolix.ps.IPlugin;
import edu.pelvolix.ps.datalog.ILiteral;
import edu.pelvolix.ps.datalog.Rule;
import edu.pelvolix.ps.factory.LiteralParserFactory;

import java.util.ArrayList;

public class SimpleRuleParser {	
	public static final String RULE_IMPLICATION=":-";
	public static final String LITERAL_SEPERATOR=", ";
	public static final String RULE_PREFIX="R";
	public static final String FACT_PREFIX="F";
	
	protected String m_text=null;
	
	public SimpleRuleParser(String text) {
		m_text=text;
	}

	public Rule parse(int idbCount,int edbCount,ArrayList<IPlugin> registeredPlugins) {
		Rule rle=null;		
		
		if (m_text.contains(RULE_IMPLICATION)) {
			// Only the parts before and after the first :- are read.
			String[] head_body=m_text.split(RULE_IMPLICATION);
			ILiteralParser headParser=LiteralParserFactory.createParser(head_body[0].trim(),registeredPlugins);
			ILiteral litHead=headParser.parse();
			String tempBody=head_body[1].trim();
			// only a separator outside the parentheses and brackets of a literal ends the literal
			String[] body=tempBody.split(LITERAL_SEPERATOR+"(?![^(\\[]*[)\\]])");
			// For the body q(X, Y), r(Y) the split gives q(X, Y) and r(Y), because the first
			// separator is followed by Y) before any opening parenthesis.
			ILiteral[] bodyLit=new ILiteral[body.length];

			for (int j=0;j<body.length;j++) {
				ILiteralParser bodyParser=LiteralParserFactory.createParser(body[j].trim(),registeredPlugins);
				bodyLit[j]=bodyParser.parse();
			}

			rle=new Rule(RULE_PREFIX+idbCount,litHead, bodyLit);			
			return rle;
		}
		else {
			ILiteralParser headParser=LiteralParserFactory.createParser(m_text,registeredPlugins);
			ILiteral temp=headParser.parse();
			// The fact's number comes from edbCount, which the caller advances after each fact.
			rle=new Rule(FACT_PREFIX+edbCount,temp, null);
			rle.setIsFact(true);
			return rle;
		}				
	}
}
