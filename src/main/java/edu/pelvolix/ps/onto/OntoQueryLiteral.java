/*
 * A datalog literal carrying the query URI handed to OWLGres and a view name numbered from a
 * shared counter.
 */
package edu.pelvolix.ps.onto;

import edu.pelvolix.ps.ConstantsDSR;
import edu.pelvolix.ps.datalog.ITerm;
import edu.pelvolix.ps.datalog.Literal;
import edu.pelvolix.ps.datalog.Predicate;

public class OntoQueryLiteral extends Literal{

    protected String m_queryURI;
    /**
     * Shared by all instances and incremented in each constructor: the first literal gets
     * ONTO_VIEW_QUERY_NAME followed by 1, the second by 2.
     */
    protected static int QUERY_NAME_COUNTER=1;
    protected String m_viewName;

    public OntoQueryLiteral(Predicate predicate,boolean isPositive,ITerm[] terms, String queryURI){
        super(predicate,isPositive, terms);
        m_queryURI= queryURI;
        m_viewName=ConstantsDSR.ONTO_VIEW_QUERY_NAME +QUERY_NAME_COUNTER;
        QUERY_NAME_COUNTER++;
    }


    @Override
    public String getPredicatNameAsView(){
        // Prefixes the internal name; OntoLiteralSqlBuilder uses this for both CREATE VIEW and
        // DROP VIEW.
        return ConstantsDSR.SQL_BASE_VIEW_NAME+m_viewName;
    }
    

    public String getQueryURI(){
         return m_queryURI;
    }

     public String getInternalViewName(){
         return m_viewName;
    }

}
