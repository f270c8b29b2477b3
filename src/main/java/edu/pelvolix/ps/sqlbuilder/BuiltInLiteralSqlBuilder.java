/*
 * Turns a built-in comparison literal into a single WHERE condition. Its three terms are the left
 * operand, the operator and the right operand. An operand that is a variable becomes the table
 * column of a positive ordinary body literal that binds it. Any other operand keeps its own text.
 * It produces no auxiliary or undo SQL.
 */
package edu.pelvolix.ps.sqlbuilder;

import edu.pelvolix.ps.datalog.BuiltInLiteral;
import edu.pelvolix.ps.datalog.ILiteral;
import edu.pelvolix.ps.datalog.ITerm;
import edu.pelvolix.ps.datalog.Variable;

import java.util.ArrayList;

public class BuiltInLiteralSqlBuilder implements ILiteralSqlBuilder{
  protected BuiltInLiteral    m_literal;
  protected ITerm[]           m_terms;
  
  public BuiltInLiteralSqlBuilder(BuiltInLiteral literal){
    m_literal = literal;
    m_terms = literal.getTerms();
  }
  
  
  public void buildUndoSQLs(ArrayList<String> sqls)  throws RuntimeException {
    //No undo-sqls
  }  
  
  public void buildAuxiliarySQLs(ArrayList<String> sqls)  throws RuntimeException {
    //No auxiliary sqls
  }
  
  public void buildSQL(ILiteral headLiteral,
      ILiteral[] otherBodyLiterals,
      SqlSelectItems  items,
      boolean useViews) throws RuntimeException {
    String left = null, middle, right = null;
    
    // The middle term is the operator and is always used as plain text.
    middle = m_terms[1].toString();
    
    ILiteral otherBodyLit;
    // When several positive literals bind the same variable, the last one in the array supplies
    // the column, because each match overwrites the one before.
    for (int k=0;k<otherBodyLiterals.length;k++){
      otherBodyLit = otherBodyLiterals[k];
      // Skips itself, other built-ins and negated literals, since only positive ordinary literals
      // map variables to the columns of the FROM clause.
      if (m_literal==otherBodyLit||otherBodyLit instanceof BuiltInLiteral||!otherBodyLit.isPositive()) continue;
      
      if (m_terms[0] instanceof Variable){
        int pos = otherBodyLit.positionOfVariable((Variable)m_terms[0]);
        if (pos>=0){
          left = otherBodyLit.getPredicate().createSQLTableAttribute(pos, useViews);
        } 
      } 
      
      if (m_terms[2] instanceof Variable){
        int pos = otherBodyLit.positionOfVariable((Variable)m_terms[2]);
        if (pos>=0){
          right = otherBodyLit.getPredicate().createSQLTableAttribute(pos, useViews);
        } 
      } 
    }
    
    // A constant, or a variable no positive literal binds, falls back to its text. For example, X
    // > 5 with X at position 0 of p gives p's column for position 0, then ">", then "5".
    if (left==null) left = m_terms[0].toString();
    if (right==null) right = m_terms[2].toString();
   
    items.getWhereItems().add(new SqlWhereItem(left, middle, right));
  }
  
  public boolean hasAuxiliarySQLs(){
    return false;
  }

  public boolean hasUndoSQLs(){
    return false;
  }
}
