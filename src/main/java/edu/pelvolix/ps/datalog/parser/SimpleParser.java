/*
 * Reads a program file line by line and builds a Program from its facts and rules. Each non-blank
 * line that is not a comment is handled in one of two ways. An #import line becomes an imported
 * fact with a zero-arity predicate. Any other line is handed to SimpleRuleParser. addRule then
 * files the result as a fact or a rule and advances the matching counter, which supplies the next
 * F or R number. parseProgram resets the lists and counters, so each call builds a fresh Program.
 */
package edu.pelvolix.ps.datalog.parser;

import edu.pelvolix.ps.IPlugin;
import edu.pelvolix.ps.datalog.ITerm;
import edu.pelvolix.ps.datalog.Literal;
import edu.pelvolix.ps.datalog.Predicate;
import edu.pelvolix.ps.datalog.Program;
import edu.pelvolix.ps.datalog.Rule;
import edu.pelvolix.ps.datalog.util.ReadWriteTextFile;

import java.io.File;
import java.util.ArrayList;

public class SimpleParser {	
	public static final String COMMENT1="//";
	public static final String COMMENT2="%";
	
	public static final String IMPORT_TALBE="#import";
	protected String m_location=null;
	protected int m_idbCount=0;
	protected int m_edbCount=0;
	
	protected ArrayList<Rule> m_facts =null;
	protected ArrayList<Rule> m_rules =null;
	protected ArrayList<IPlugin> m_registeredPlugins = null;
	
	public SimpleParser(String location,ArrayList<IPlugin> pl) {
		m_location=location;
		m_registeredPlugins=pl;
	}	

	public Program parseProgram() {
		m_facts=new ArrayList<Rule>();
		m_rules=new ArrayList<Rule>();
		m_idbCount=1;
		m_edbCount=1;
		Rule rle=null;
		String text;
		
		String []content=ReadWriteTextFile.getContents(new File(m_location));

		for (int i=0;i<content.length;i++) {			
			text=content[i].trim();			
			if (text.length() != 0) {
				// A line is a comment only when its trimmed text starts with % or //; a comment
				// written after code stays part of that line.
				if (text.startsWith(COMMENT2) || text.startsWith(COMMENT1)) {
					continue;
				}
				
				if (text.contains(IMPORT_TALBE)) {
					// An #import line without both parentheses yields null and is dropped.
					rle=parseImport(text,m_edbCount);
					if (rle!=null) this.addRule(rle);
					continue;
				}
				
				SimpleRuleParser ruleParser=new SimpleRuleParser(text);
				rle = ruleParser.parse(m_idbCount,m_edbCount,m_registeredPlugins);
				this.addRule(rle);
			}
		}

		Program pgm=new Program(m_rules,m_facts);
		return pgm;
	}

	/**
	 * For the lines edge(a,b)., path(X,Y) :- edge(X,Y). and #import(t), the ids given are F1, R1
	 * and F2.
	 */
	private void addRule(Rule rle) {
		if (rle.IsFact()) {
			m_facts.add(rle);
			m_edbCount++;
		}
		else {
			m_rules.add(rle);
			m_idbCount++;
		}
	}

	private Rule parseImport(String text,int edbCount) {		
		Rule rle=null;
		int pStart=text.indexOf(SimpleLiteralParser.PRED_OPEN);
		int pEnd=text.indexOf(SimpleLiteralParser.PRED_CLOSE);		
		if (pStart >= 0 && pEnd >= 0) {
			// The predicate name is the text between the first opening and the first closing
			// parenthesis.
			String sPred=text.substring(pStart+1, pEnd);
			ITerm[] termObjs=new ITerm[0];
			Predicate pred = new Predicate(true,sPred,0);
			Literal lit=new Literal(pred,true,termObjs);	
			rle=new Rule(SimpleRuleParser.FACT_PREFIX+ edbCount,lit,null);
			rle.setIsFact(true);
			rle.setIsImported(true);
		}
		return rle;
	}
	
}
