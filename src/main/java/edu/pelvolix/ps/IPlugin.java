package edu.pelvolix.ps;

import edu.pelvolix.ps.datalog.ILiteral;
import edu.pelvolix.ps.datalog.parser.ILiteralParser;
import edu.pelvolix.ps.sqlbuilder.ILiteralSqlBuilder;

import java.util.ArrayList;
import java.util.Map;

/**
 * Extension point for custom atoms. The parser asks handlesAtom, then builds a parser for that
 * atom. The SQL stage builds a matching SQL builder, which gets the raw command-line tokens.
 */
public interface IPlugin {
	
	//used to extend the Clark Comp. evaluation strategy
	Map<String, ILiteralSqlBuilder> registerLiteralSqlBuilder();
	//used to correctly parse the new atoms
	Map<String, ILiteralParser> registerLiteralParser();
	//while parsing the datalog program, check for some 'special' atoms
	boolean handlesAtom(String atom);
	//after the special atoms where found, create for each a correct parser
	ILiteralParser createParserForAtom(String literal);
	//after we have a 'special' atom, create a correct SQL builder
	ILiteralSqlBuilder createLiteralSqlBuilderForAtom(String atom, ILiteral literal, ArrayList<String> m_CmdList); 
	
}
