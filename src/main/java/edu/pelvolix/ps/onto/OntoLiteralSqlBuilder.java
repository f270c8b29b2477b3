/*
 * Turns an ontology query literal into SQL by having OWLGres rewrite the query named by its URI
 * and wrapping the result in a view named after the literal. buildAuxiliarySQLs first points the
 * predicate's SQL entity name at the internal view name, then runs the rewrite and emits CREATE OR
 * REPLACE VIEW; buildUndoSQLs emits the matching DROP VIEW. buildSQL defers to the parent, so the
 * view has to be created before the parent's SQL runs.
 */
package edu.pelvolix.ps.onto;

import com.clarkparsia.owlgres.cli.OWLGres;

import edu.pelvolix.ps.datalog.ILiteral;
import edu.pelvolix.ps.sqlbuilder.LiteralSqlBuilder;
import edu.pelvolix.ps.sqlbuilder.SqlSelectItems;

import java.util.ArrayList;

public class OntoLiteralSqlBuilder extends LiteralSqlBuilder{

    protected String m_queryURI;
    protected String m_viewName;

    public OntoLiteralSqlBuilder(OntoQueryLiteral literal,ArrayList<String> cmdList){
        super(literal, cmdList);
        m_queryURI=literal.getQueryURI();
        m_viewName=literal.getInternalViewName();
    }

    @Override
    public boolean hasAuxiliarySQLs(){
        return true;
    }

    @Override
    public boolean hasUndoSQLs(){
        return true;
    }

    @Override
    public void buildAuxiliarySQLs(ArrayList<String> sqls) throws RuntimeException{

        
        //mor_ prafix for views names will further added in the unfolding phase

        this.m_predicate.setSQLEntityName(this.m_viewName);

        //call owlgres
        String ontoSQL=null;       
        
            try {
                ontoSQL=callOwlgres();
            }
            catch (RuntimeException e) {
                throw e;
            }


        //build view, e.g. CREATE OR REPLACE VIEW mor_DLQ1(concept, individual) AS (SQL);
        sqls.add(String.format("CREATE OR REPLACE VIEW %1$s(%2$s) AS (%3$s);"
                ,this.m_literal.getPredicatNameAsView()
                ,this.m_literal.getEntityAttribueNames()
                , ontoSQL));

    }

    @Override
    public void buildUndoSQLs(ArrayList<String> sqls) throws RuntimeException{
        // Drops the same name used by CREATE VIEW in buildAuxiliarySQLs, since both come from
        // getPredicatNameAsView.
        sqls.add(String.format("DROP VIEW %1$s;"
               ,this.m_literal.getPredicatNameAsView()));

    }

    @Override
    public void buildSQL(ILiteral headLiteral,ILiteral[] otherBodyLiterals,SqlSelectItems items, boolean useViews) throws RuntimeException{
        super.buildSQL(headLiteral, otherBodyLiterals, items, useViews);
    }

    /**
     * Builds the OWLGres arguments by copying the stored command list and appending "--query" and
     * the query URI, so three stored commands give a five-element array. The connection is closed
     * in finally whether the rewrite returns or throws.
     */
    protected String callOwlgres() throws RuntimeException {

        String ontoSQL=null;

            int len=m_CmdList.size();
            String cmds[] =new String[len+2];
            for(int i=0;i<len;i++){
                cmds[i]=m_CmdList.get(i);
            }
            cmds[len]="--query";
            cmds[len+1]=m_queryURI;

            OWLGres.parse(cmds);
            try {
                OWLGres.connect();
                ontoSQL=OWLGres.queryRewrite();
            } catch (RuntimeException e) {
                throw e;
            } finally {
                OWLGres.close();
            }

            return ontoSQL;

    }

}
