/*
 * Contract for turning one body literal into SQL pieces. buildSQL fills shared SqlSelectItems
 * using the head and the other body literals. The has* methods report whether the build*SQLs
 * methods add extra statements to a list.
 */
package edu.pelvolix.ps.sqlbuilder;

import edu.pelvolix.ps.datalog.ILiteral;

import java.util.ArrayList;

public interface ILiteralSqlBuilder { 
  
  public void buildSQL(ILiteral headLiteral,
      ILiteral[] otherBodyLiterals,
      SqlSelectItems    items,
      boolean           useViews) throws RuntimeException;
  
  public boolean hasAuxiliarySQLs();

  public boolean hasUndoSQLs();
  
  public void buildAuxiliarySQLs(ArrayList<String> sqls)  throws RuntimeException;
  
  public void buildUndoSQLs(ArrayList<String> sqls)  throws RuntimeException;
}
