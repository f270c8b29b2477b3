/*
 * Extends the ontology query builder so that facts from embedded datalog predicates are merged
 * into, or for complements subtracted from, the OWLGres individual, concept-assertion, data-role
 * and object-role tables before the query view is made. buildAuxiliarySQLs emits, in order,
 * renames of the original tables, SELECT INTO statements that build aux tables from the embedded
 * predicates, views under the original names combining renamed and aux tables, and then the
 * parent's view over the rewritten query. Each emitted statement gets a reverse statement
 * collected in m_undoSqls, including the parent's DROP VIEW, and buildUndoSQLs copies that list
 * out. Only tables whose embedded predicate is non-null are touched; the concept predicate also
 * governs the individual table.
 */
package edu.pelvolix.ps.onto;

import edu.pelvolix.ps.ConstantsDSR;
import edu.pelvolix.ps.datalog.Predicate;

import java.util.ArrayList;

public class OntoLiteralUpdateSqlBuilder extends OntoLiteralSqlBuilder{

    //predicates of the embedded concept and role assertions
    protected Boolean m_isComplementC=false;
    /**
     * The three complement flags choose EXCEPT instead of UNION in createUnionOfAuxRename for the
     * concept, object-role and data-role views respectively.
     */
    protected Boolean m_isComplementR=false;
    protected Boolean m_isComplementD=false;
    /**
     * A null embedded predicate leaves its OWLGres table neither renamed nor shadowed; C feeds
     * concept assertions, R object-role assertions and D data-role assertions.
     */
    protected Predicate m_EmbPredC;
    protected Predicate m_EmbPredR;
    protected Predicate m_EmbPredD;
    //used to generate unique table names for DL query updates
    protected int m_tableRenameCounter;

    /**
     * Names the original tables move to: SQL_BASE_VIEW_NAME, then the OWLGres table name, then the
     * counter, e.g. with counter 3 the individual table becomes SQL_BASE_VIEW_NAME followed by
     * individual_name3.
     */
    protected String m_renamIndivTable=null;
    protected String m_renamConAsrTable=null;
    protected String m_renamDataAsrTable=null;
    protected String m_renamRoleAsrTable=null;
    
    /**
     * Aux tables hold the embedded predicates' rows mapped to OWLGres ids, named with
     * SQL_BASE_ADD_NAME after the base prefix. Without a concept predicate m_auxIndivTable is the
     * live individual_name, so the role tables look up ids among the existing individuals.
     */
    protected String m_auxIndivTable=null;
    protected String m_auxConAssertionTable=null;
    protected String m_auxDataAssertionTable=null;
    protected String m_auxRoleAssertionTable=null;

    /**
     * Reverse statements in the order their forward statements were emitted; filled only by
     * buildAuxiliarySQLs.
     */
    protected ArrayList<String> m_undoSqls=null;

    /**
     * OWLGres table names; the four assertion and individual tables are renamed and shadowed by
     * views, while tbox_name is only read to turn concept and role names into ids.
     */
    public static final String SQL_OWLGRES_CONCEPTS="tbox_name";
    public static final String SQL_OWLGRES_INDIVIDUALS="individual_name";
    public static final String SQL_OWLGRES_CONCEPT_ASSERTIONS="concept_assertion";
    public static final String SQL_OWLGRES_DATAROLE_ASSERTIONS="data_role_assertion";
    public static final String SQL_OWLGRES_OBJROLE_ASSERTIONS="object_role_assertion";

    /**
     * Copies the complement flags, embedded predicates and rename counter out of the literal; the
     * counter is suffixed to every renamed and aux table name this builder creates.
     */
    public OntoLiteralUpdateSqlBuilder(OntoQueryUpdateLiteral literal, ArrayList<String> cmdList){
        super(literal, cmdList);

        m_isComplementC=literal.isComplementC();
        m_EmbPredC=literal.getEmbeddedPredicateC();
        m_isComplementR=literal.isComplementR();
        m_EmbPredR=literal.getEmbeddedPredicateR();
        m_isComplementD=literal.isComplementD();
        m_EmbPredD=literal.getEmbeddedPredicateD();
        m_tableRenameCounter=literal.getTableRenameCounter();
        m_undoSqls=new ArrayList<String>();
    }

    @Override
    public boolean hasUndoSQLs(){
        return true;
    }

    @Override
    public boolean hasAuxiliarySQLs(){
        return true;
    }

    @Override
    public void buildAuxiliarySQLs(ArrayList<String>sqls) throws RuntimeException{

        // Order matters: the originals must be renamed before views can take their names, the aux
        // individual table reads the renamed individual table for existing ids, the views read
        // both, and the parent's view over the rewritten query comes last, after the views it
        // reads under the original names.
        renameOriginals(sqls);
        createAuxs(sqls);
        createUnionOfAuxRename(sqls);
        super.buildAuxiliarySQLs(sqls);
        //collect the parent's undo statements as well
        super.buildUndoSQLs(m_undoSqls);
    }

    @Override
    public void buildUndoSQLs(ArrayList<String>sqls) throws RuntimeException{

        // Copies the collected statements; the list is empty until buildAuxiliarySQLs has run.
        for(int i=0;i<m_undoSqls.size();i++){
            sqls.add(m_undoSqls.get(i));
        }
    }

    //renames the original OWLGres tables, so that views can take their names
    private void renameOriginals(ArrayList<String> retSqls){

        // All four names are computed, but each is used only under the matching null check below.
        m_renamIndivTable=ConstantsDSR.SQL_BASE_VIEW_NAME+SQL_OWLGRES_INDIVIDUALS+m_tableRenameCounter;
        m_renamConAsrTable=ConstantsDSR.SQL_BASE_VIEW_NAME+SQL_OWLGRES_CONCEPT_ASSERTIONS+m_tableRenameCounter;
        m_renamDataAsrTable=ConstantsDSR.SQL_BASE_VIEW_NAME+SQL_OWLGRES_DATAROLE_ASSERTIONS+m_tableRenameCounter;
        m_renamRoleAsrTable=ConstantsDSR.SQL_BASE_VIEW_NAME+SQL_OWLGRES_OBJROLE_ASSERTIONS+m_tableRenameCounter;

        // One argument array is reused: the forward statement renames %1 to %2 and the undo swaps
        // them back, e.g. individual_name to the suffixed name and back again. The individual and
        // concept-assertion tables move together under the concept predicate, because both get
        // replaced when concepts are embedded.
        Object[] renameArgs = new Object[2];
        if(this.m_EmbPredC!=null){


            renameArgs[0]=SQL_OWLGRES_INDIVIDUALS;
            renameArgs[1]=this.m_renamIndivTable;
            retSqls.add(String.format("ALTER TABLE %1$s RENAME TO %2$s;", renameArgs));
            m_undoSqls.add(String.format("ALTER TABLE %2$s RENAME TO %1$s;", renameArgs));

            renameArgs[0]=SQL_OWLGRES_CONCEPT_ASSERTIONS;
            renameArgs[1]=this.m_renamConAsrTable;
            retSqls.add(String.format("ALTER TABLE %1$s RENAME TO %2$s;", renameArgs));
            m_undoSqls.add(String.format("ALTER TABLE %2$s RENAME TO %1$s;", renameArgs));
            
        }
        if(this.m_EmbPredD!=null){
            renameArgs[0]=SQL_OWLGRES_DATAROLE_ASSERTIONS;
            renameArgs[1]=this.m_renamDataAsrTable;            
            retSqls.add(String.format("ALTER TABLE %1$s RENAME TO %2$s;",renameArgs));
            m_undoSqls.add(String.format("ALTER TABLE %2$s RENAME TO %1$s;", renameArgs));
        }
        if(this.m_EmbPredR!=null){
            renameArgs[0]=SQL_OWLGRES_OBJROLE_ASSERTIONS;
            renameArgs[1]=this.m_renamRoleAsrTable;
            retSqls.add(String.format("ALTER TABLE %1$s RENAME TO %2$s;", renameArgs));
            m_undoSqls.add(String.format("ALTER TABLE %2$s RENAME TO %1$s;", renameArgs));
        }


    }

    /**
     * Builds one SELECT INTO per embedded predicate, joining the predicate's view with tbox_name
     * and the individual table by name so names become ids. Attribute positions differ per
     * predicate: C is (concept, individual), D is (individual, data role, value), R is
     * (individual, role, individual).
     */
    private void createAuxs(ArrayList<String> retSqls){

        String sourceTableConcept=null;//FROM E1(..., ..)
        String auxFieldConcept=null;
        String auxFieldIndiv=null;

        String sourceTableDataRole=null;
        String auxTFieldDataRoleConcept=null;
        String auxTFieldDataRoleName=null;
        String auxTFieldDataRoleValue=null;

        String sourceTableObjRole=null;
        String auxTFieldObjRoleIndiv1=null;
        String auxTFieldObjRoleName=null;
        String auxTFieldObjRoleIndiv2=null;

        //Gen SQLs fragments related to the Concept (unary) Predicate
        if(m_EmbPredC!=null){
            sourceTableConcept=this.m_EmbPredC.getNameAsView();
            auxFieldConcept= this.m_EmbPredC.createSQLTableAttribute(0, true);
            auxFieldIndiv= this.m_EmbPredC.createSQLTableAttribute(1, true);
        }
        if(m_EmbPredD!=null){
            sourceTableDataRole=this.m_EmbPredD.getNameAsView();//FROM D1(..., ..)
            auxTFieldDataRoleConcept= this.m_EmbPredD.createSQLTableAttribute(0, true);
            auxTFieldDataRoleName= this.m_EmbPredD.createSQLTableAttribute(1, true);
            auxTFieldDataRoleValue= this.m_EmbPredD.createSQLTableAttribute(2, true);
        }
        if(m_EmbPredR!=null){
            sourceTableObjRole=this.m_EmbPredR.getNameAsView();//FROM R1(..,.., ..)
            auxTFieldObjRoleIndiv1= this.m_EmbPredR.createSQLTableAttribute(0, true);
            auxTFieldObjRoleName= this.m_EmbPredR.createSQLTableAttribute(1, true);
            auxTFieldObjRoleIndiv2= this.m_EmbPredR.createSQLTableAttribute(2, true);
        }

        //aux individual table
        if(this.m_EmbPredC!=null){
            // With a concept predicate new individuals get their own aux table; otherwise the role
            // joins read individual_name directly.
            m_auxIndivTable=ConstantsDSR.SQL_BASE_VIEW_NAME+ConstantsDSR.SQL_BASE_ADD_NAME+SQL_OWLGRES_INDIVIDUALS+m_tableRenameCounter;
        }
        else{
            m_auxIndivTable=SQL_OWLGRES_INDIVIDUALS;

        }
        m_auxConAssertionTable=ConstantsDSR.SQL_BASE_VIEW_NAME+ConstantsDSR.SQL_BASE_ADD_NAME+SQL_OWLGRES_CONCEPT_ASSERTIONS+m_tableRenameCounter;
        m_auxDataAssertionTable=ConstantsDSR.SQL_BASE_VIEW_NAME+ConstantsDSR.SQL_BASE_ADD_NAME+SQL_OWLGRES_DATAROLE_ASSERTIONS+m_tableRenameCounter;
        m_auxRoleAssertionTable=ConstantsDSR.SQL_BASE_VIEW_NAME+ConstantsDSR.SQL_BASE_ADD_NAME+SQL_OWLGRES_OBJROLE_ASSERTIONS+m_tableRenameCounter;


        Object[] indivArgs=new Object[4];

        //create tables with id sequence (only name col.) for individuals
        if(this.m_EmbPredC!=null){


            indivArgs[0]=m_auxIndivTable;
            indivArgs[1]=sourceTableConcept;
            indivArgs[2]=auxFieldIndiv;
            indivArgs[3]=m_renamIndivTable;

            // An individual of the ontology keeps its id; each other source row gets a fresh id
            // from the sequence mor_seq1, which must already exist; duplicate names in the source
            // are not merged here.
            retSqls.add(String.format("SELECT COALESCE((SELECT id FROM %4$s WHERE %4$s.name=%3$s), nextval('mor_seq1')) AS id, %3$s AS name INTO %1$s FROM %2$s;",indivArgs));
            m_undoSqls.add(String.format("DROP TABLE %1$s;",indivArgs));


            Object[] conceptArgs=new Object[7];
            conceptArgs[0]= m_auxConAssertionTable;
            // The concept source view, tbox_name and aux individuals are inner-joined, so a row
            // whose concept or individual name has no match is dropped.
            conceptArgs[1]= sourceTableConcept+","+SQL_OWLGRES_CONCEPTS+","+this.m_auxIndivTable;
            conceptArgs[4]= SQL_OWLGRES_CONCEPTS+".id";
            conceptArgs[5]= m_auxIndivTable+".id";
            conceptArgs[6]= SQL_OWLGRES_CONCEPTS+".name="+auxFieldConcept+" AND "+this.m_auxIndivTable+".name"+"="+auxFieldIndiv;


            //table structure: concept_assertion (concept, individual)
            retSqls.add(String.format("SELECT DISTINCT %5$s AS concept, %6$s AS individual INTO %1$s FROM %2$s WHERE %7$s ;",
                    conceptArgs));
            m_undoSqls.add(String.format("DROP TABLE %1$s;",conceptArgs));
        }

        //table structure: data_role_assertion (data_role, individual, value, datatype, language )
        if(this.m_EmbPredD!=null){

            Object[] dataArgs=new Object[6];
            dataArgs[0]=m_auxDataAssertionTable;
            // A data-role row needs its individual in m_auxIndivTable and its role name in
            // tbox_name; datatype is fixed to an empty text and language to 'en', and duplicates
            // are removed by the combining view's SELECT DISTINCT.
            dataArgs[1]=sourceTableDataRole+","+this.m_auxIndivTable+","+SQL_OWLGRES_CONCEPTS;
            dataArgs[2]=SQL_OWLGRES_CONCEPTS+".id";
            dataArgs[3]=this.m_auxIndivTable+".id";
            dataArgs[4]=auxTFieldDataRoleValue;
            dataArgs[5]=this.m_auxIndivTable+".name"+"="+auxTFieldDataRoleConcept+" AND "+SQL_OWLGRES_CONCEPTS+".name"+"="+auxTFieldDataRoleName;

            retSqls.add(String.format("SELECT %3$s AS data_role, %4$s AS individual, %5$s AS value, CAST('' AS text) AS datatype, CAST('en' AS text) AS language INTO %1$s FROM %2$s WHERE %6$s ;",
                    dataArgs));
            m_undoSqls.add(String.format("DROP TABLE %1$s;",dataArgs));

        }

        //table structure: object_role_assertion (role, a, b)
        if(this.m_EmbPredR!=null){

            Object[] roleArgs=new Object[6];
            roleArgs[0]=m_auxRoleAssertionTable;
            // The individual table is joined twice, under aliases indvA and indvB, so both ends of
            // the role map to ids.
            roleArgs[1]=sourceTableObjRole+","+this.m_auxIndivTable+" AS indvA"+","+this.m_auxIndivTable+" AS indvB"+","+SQL_OWLGRES_CONCEPTS;
            roleArgs[2]=SQL_OWLGRES_CONCEPTS+".id";
            roleArgs[3]="indvA.id";
            roleArgs[4]="indvB.id";
            roleArgs[5]="indvA.name"+"="+auxTFieldObjRoleIndiv1+" AND "+"indvB"+".name"+"="+auxTFieldObjRoleIndiv2+" AND "+SQL_OWLGRES_CONCEPTS+".name"+"="+auxTFieldObjRoleName;

            retSqls.add(String.format("SELECT %3$s AS obect_role, %4$s AS a, %5$s AS b  INTO %1$s FROM %2$s WHERE %6$s ;",
                    roleArgs));
            m_undoSqls.add(String.format("DROP TABLE %1$s;",roleArgs));

        }

    }

    //replaces each renamed table by a view combining it with its aux table (EXCEPT for complements, UNION otherwise)
    private void createUnionOfAuxRename(ArrayList<String> retSqls){

        // Each view selects DISTINCT from the renamed original and from the aux table and joins
        // them with UNION or, when the complement flag is set, EXCEPT; e.g. with m_isComplementR
        // set, object_role_assertion shows the original rows minus those built from the embedded
        // predicate. SELECT * on both sides needs the aux table's columns to line up with the
        // original's.
        Object[] unionArgs=new Object[4];

        String unin_Concept=null;
        if(this.m_isComplementC){
            unin_Concept="EXCEPT";
        }
        else{
             unin_Concept="UNION";
        }
        String unin_DataRole=null;
        if(this.m_isComplementD){
            unin_DataRole="EXCEPT";
        }
        else{
             unin_DataRole="UNION";
        }
        String unin_ObjRole=null;
        if(this.m_isComplementR){
            unin_ObjRole="EXCEPT";
        }
        else{
             unin_ObjRole="UNION";
        }


        if(this.m_EmbPredC!=null){


            unionArgs[0]=SQL_OWLGRES_INDIVIDUALS;
            unionArgs[1]=this.m_renamIndivTable;
            unionArgs[2]=m_auxIndivTable;
            // A complement takes out assertions, not the individuals themselves.
            unionArgs[3]="UNION";

            retSqls.add(String.format("CREATE OR REPLACE VIEW %1$s AS (SELECT DISTINCT * FROM %2$s %4$s SELECT DISTINCT * FROM %3$s );",unionArgs));
            m_undoSqls.add(String.format("DROP VIEW %1$s;",unionArgs));

            unionArgs[0]=SQL_OWLGRES_CONCEPT_ASSERTIONS;
            unionArgs[1]=this.m_renamConAsrTable;
            unionArgs[2]=m_auxConAssertionTable;
            unionArgs[3]=unin_Concept;

            retSqls.add(String.format("CREATE OR REPLACE VIEW %1$s AS (SELECT DISTINCT * FROM %2$s %4$s SELECT DISTINCT * FROM %3$s );",unionArgs));
            m_undoSqls.add(String.format("DROP VIEW %1$s;",unionArgs));

        }
        if(this.m_EmbPredD!=null){

            unionArgs[0]=SQL_OWLGRES_DATAROLE_ASSERTIONS;
            unionArgs[1]=this.m_renamDataAsrTable;
            unionArgs[2]=m_auxDataAssertionTable;
            unionArgs[3]=unin_DataRole;

            retSqls.add(String.format("CREATE OR REPLACE VIEW %1$s AS (SELECT DISTINCT * FROM %2$s %4$s SELECT DISTINCT * FROM %3$s );",unionArgs));
            m_undoSqls.add(String.format("DROP VIEW %1$s;",unionArgs));

        }
        // Runs only when an object-role predicate was embedded, matching the rename and aux table
        // made for it earlier.
        if(this.m_EmbPredR!=null){

            unionArgs[0]=SQL_OWLGRES_OBJROLE_ASSERTIONS;
            unionArgs[1]=this.m_renamRoleAsrTable;
            unionArgs[2]=m_auxRoleAssertionTable;
            unionArgs[3]=unin_ObjRole;

            retSqls.add(String.format("CREATE OR REPLACE VIEW %1$s AS (SELECT DISTINCT * FROM %2$s %4$s SELECT DISTINCT * FROM %3$s );",unionArgs));
            m_undoSqls.add(String.format("DROP VIEW %1$s;",unionArgs));
        }

    }




}
