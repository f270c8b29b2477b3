/*
 * Plugs ontology query atoms into the datalog pipeline: atom text containing &dlQS or &dlQU is
 * claimed by handlesAtom, parsed by SimpleOntoLiteralParser and turned into SQL by the matching
 * Onto builder. The factories ask handlesAtom first and then call the create method with the same
 * text; the register methods map each atom key to a builder or parser instance.
 */
package edu.pelvolix.ps.onto;

import edu.pelvolix.ps.IPlugin;
import edu.pelvolix.ps.datalog.ILiteral;
import edu.pelvolix.ps.datalog.parser.ILiteralParser;
import edu.pelvolix.ps.sqlbuilder.ILiteralSqlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OntoPlugin implements IPlugin{

    /**
     * Matching is by substring, so any text containing one of these keys is claimed.
     */
    public static final String ONTO_ATOM_QUERY="&dlQS";//to fit the literal pattern of datalog
    public static final String ONTO_ATOM_QUERY_UPDATE="&dlQU";//to fit the literal pattern of datalog

    @Override
    public Map<String, ILiteralSqlBuilder> registerLiteralSqlBuilder() {
        HashMap<String, ILiteralSqlBuilder> rets=new HashMap<String, ILiteralSqlBuilder>();

        rets.put(OntoPlugin.ONTO_ATOM_QUERY, new OntoLiteralSqlBuilder(null,null));
        rets.put(OntoPlugin.ONTO_ATOM_QUERY_UPDATE,new OntoLiteralUpdateSqlBuilder(null,null));

        return rets;
    }

    @Override
    public Map<String, ILiteralParser> registerLiteralParser() {
        HashMap<String, ILiteralParser> rets=new HashMap<String, ILiteralParser>();

        rets.put(OntoPlugin.ONTO_ATOM_QUERY, new SimpleOntoLiteralParser(null));
        rets.put(OntoPlugin.ONTO_ATOM_QUERY_UPDATE, new SimpleOntoLiteralParser(null));

        return rets;
    }

 
    @Override
    public boolean handlesAtom(String atomStr) {
         if(atomStr.contains(OntoPlugin.ONTO_ATOM_QUERY)||
            atomStr.contains(OntoPlugin.ONTO_ATOM_QUERY_UPDATE)  ){
             return true;
         }
         return false;
    }

    @Override
    public ILiteralParser createParserForAtom(String atomStr) {
        if(atomStr.contains(OntoPlugin.ONTO_ATOM_QUERY)||
            atomStr.contains(OntoPlugin.ONTO_ATOM_QUERY_UPDATE)){

            // A single parser class serves both atom kinds and receives the full atom text.
            return new SimpleOntoLiteralParser(atomStr);
         }
         return null;
    }

    @Override
    public ILiteralSqlBuilder createLiteralSqlBuilderForAtom(String atomStr, ILiteral literal, ArrayList<String> initCmds) {
        // The literal is cast to the Onto type matching the key, so the parser must have produced
        // that type; text with neither key yields null.
        if(atomStr.contains(OntoPlugin.ONTO_ATOM_QUERY_UPDATE)){
            return new OntoLiteralUpdateSqlBuilder((OntoQueryUpdateLiteral)literal,initCmds);
        }
        else if(atomStr.contains(OntoPlugin.ONTO_ATOM_QUERY)){
            return new OntoLiteralSqlBuilder((OntoQueryLiteral)literal,initCmds);
        }
        else
        {
            return null;
        }
    }

}
