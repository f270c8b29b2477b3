/*
 * Turns an ordinary literal into SQL pieces. A positive literal adds its table to the FROM list.
 * It also maps head variables to select fields keyed by head position. It adds equality joins with
 * other positive body literals that share a variable, and equality filters for bound constants. A
 * negated literal instead adds one NOT IN condition. That condition pairs columns of positive body
 * literals with the matching columns of the negated predicate, restricted by its bound constants.
 */
package edu.pelvolix.ps.sqlbuilder;

import edu.pelvolix.ps.ConstantsDSR;
import edu.pelvolix.ps.datalog.Constant;
import edu.pelvolix.ps.datalog.ILiteral;
import edu.pelvolix.ps.datalog.ITerm;
import edu.pelvolix.ps.datalog.Literal;
import edu.pelvolix.ps.datalog.Predicate;
import edu.pelvolix.ps.datalog.Variable;

import java.util.ArrayList;

public class LiteralSqlBuilder implements ILiteralSqlBuilder{
  protected Literal           m_literal;
  protected Predicate         m_predicate;
  protected ITerm[]           m_terms;
  protected ArrayList<String> m_CmdList;
  
  public LiteralSqlBuilder(Literal literal, ArrayList<String> cmdList){
    m_literal = literal;
    m_predicate = literal.getPredicate();
    m_terms = literal.getTerms();
    m_CmdList = cmdList;
  }
  
  
  public void buildUndoSQLs(ArrayList<String> sqls)  throws RuntimeException {
    //No undo-sqls
  }
  
  public void buildAuxiliarySQLs(ArrayList<String> sqls)  throws RuntimeException {
    //No auxiliary sqls
  }
  
  public void buildSQL(ILiteral headLiteral,
      ILiteral[] otherBodyLiterals,
      SqlSelectItems sqlItems,
      boolean useViews) throws RuntimeException {

    String entityName = m_predicate.getSQLEntityName();
    
    // With views on, the literal's view name replaces the predicate's entity name.
    if (useViews) entityName = m_literal.getPredicatNameAsView();
     
    // positive literal
    if (m_literal.isPositive()) {
     
      sqlItems.getTables().add(entityName);
      
      for (int j=0;j<m_terms.length;j++){
        ITerm selectedTerm = m_terms[j];
  
        if (selectedTerm instanceof Variable){
          Variable selectedVar = (Variable)selectedTerm;
          
          // Fields are keyed by head position as text, and the first literal to bind a position
          // keeps it. For example, with head h(X,Y) and this literal p(Y,Z), Y is at head position
          // 1, so key "1" gets p's column 0.
          int pos = headLiteral.positionOfVariable(selectedVar);
          String tempKey = Integer.toString(pos);
          if (pos>=0&& !sqlItems.getFields().containsKey(tempKey)){
            sqlItems.getFields().put(tempKey, m_predicate.createSQLTableAttribute(j, useViews));
          }
          
          //check other body literals
          for (int k=0;k<otherBodyLiterals.length;k++){
            Predicate otherPred = otherBodyLiterals[k].getPredicate();
            // Literals are skipped when their Predicate is the same object as this one, which
            // includes this literal itself, and when their predicate is null.
            if (otherPred==m_predicate||otherPred==null) continue;
            // positive
            if (otherBodyLiterals[k].isPositive()){
              int pos2 = otherBodyLiterals[k].positionOfVariable(selectedVar);
              if (pos2>=0){
                sqlItems.getWhereItems().add(new SqlWhereItem (
                    m_predicate.createSQLTableAttribute(j, useViews)
                    ,"="
                    ,otherPred.createSQLTableAttribute(pos2, useViews)
                ));
              }
            }
          }
  
        } else if (selectedTerm instanceof Constant){
          Constant selectedConst = (Constant)selectedTerm;
          // Unbound constants add no condition.
          if (!selectedConst.isUnbound()){
            sqlItems.getWhereItems().add(new SqlWhereItem  (
              m_predicate.createSQLTableAttribute(j, useViews)
                ,"="
                ,selectedConst.toString()
            ));
          }

        }
      }
    } else {
      StringBuffer arg1 = new StringBuffer();
      StringBuffer arg2 = new StringBuffer();
      StringBuffer constConds = new StringBuffer();

      //we check only for the following case: "(table(a, b) not p(a), not p(b)"
      //as a result, ("a, b") not in (SELECT sth FROM p)
      for (int j=0;j<m_terms.length;j++){
        ITerm selectedTerm = m_terms[j];
        // A constant restricts the rows of the negated predicate in the subselect.
        if (selectedTerm instanceof Constant){
          if (!((Constant)selectedTerm).isUnbound())
            constConds.append(constConds.length()>0 ? " AND " : " WHERE ").append(m_predicate.createSQLTableAttribute(j, useViews)).append("=").append(selectedTerm);
          continue;
        }
        // Every term that is not a Constant is cast to Variable.
        Variable selectedVar = (Variable)selectedTerm;
        
        for (int k=0;k<otherBodyLiterals.length;k++){
          Predicate otherPred = otherBodyLiterals[k].getPredicate();
          // Only positive literals are in the FROM clause.
          if (otherPred==m_predicate||otherPred==null||!otherBodyLiterals[k].isPositive()) continue;
          
          int pos = otherBodyLiterals[k].positionOfVariable(selectedVar);
          // Each match adds one column to both lists, so arg1 and arg2 always have the same number
          // of entries and stay aligned by position.
          if (pos>=0){
            if (arg1.length()>0) arg1.append(", "); //$NON-NLS-1$
            if (arg2.length()>0) arg2.append(", "); //$NON-NLS-1$
            arg1.append(otherPred.createSQLTableAttribute(pos, useViews));
            arg2.append(m_predicate.createSQLTableAttribute(j, useViews));
          }
        }
      }
    
      String notIN = "";
      Object[] args = new Object[4];
      // The subselect uses the bare predicate name, with SQL_BASE_VIEW_NAME prefixed when views
      // are on, not getSQLEntityName.
      String entity2Name = m_predicate.getName();
      if (useViews) entity2Name = ConstantsDSR.SQL_BASE_VIEW_NAME+entity2Name;

      args[0] = arg1.toString();
      args[1] = arg2.toString();
      args[2] = entity2Name;
      args[3] = constConds.toString();
      // %4$s follows the table name directly, which is why constConds carries its own leading "
      // WHERE " or " AND ".
      notIN = String.format("(%1$s) NOT IN (SELECT %2$s FROM %3$s%4$s )", args);
      sqlItems.getWhereItems().add(new SqlWhereItem(notIN));
      
    }
  }
  
  public boolean hasAuxiliarySQLs(){
    return false;
  }

  public boolean hasUndoSQLs(){
    return false;
  }
}
