/*
 * Common contract for turning one literal's text into an ILiteral.
 */
package edu.pelvolix.ps.datalog.parser;

import edu.pelvolix.ps.datalog.ILiteral;

public interface ILiteralParser {		
   public ILiteral parse();   
}
