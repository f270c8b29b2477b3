package edu.pelvolix.ps.factory;

import edu.pelvolix.ps.IPlugin;
import edu.pelvolix.ps.datalog.BuiltInLiteral;
import edu.pelvolix.ps.datalog.ILiteral;
import edu.pelvolix.ps.datalog.Literal;
import edu.pelvolix.ps.datalog.Rule;
import edu.pelvolix.ps.sqlbuilder.BuiltInLiteralSqlBuilder;
import edu.pelvolix.ps.sqlbuilder.ILiteralSqlBuilder;
import edu.pelvolix.ps.sqlbuilder.LiteralSqlBuilder;
import edu.pelvolix.ps.sqlbuilder.RuleSqlBuilder;

import java.util.ArrayList;

public abstract class SqlBuilderFactory {

    public static RuleSqlBuilder createRuleBuilder(Rule rule, ArrayList<String> cmdList){
        return new RuleSqlBuilder(rule, cmdList);
    }

    /**
     * Routes on the predicate name, not the literal's text; a built-in literal has no predicate.
     * Plugin order decides ties, and an "&" name no plugin accepts yields null.
     */
    public static ILiteralSqlBuilder createLiteralSqlBuilder(ILiteral literal,ArrayList<String> cmdList, ArrayList<IPlugin> plugins){

        ILiteralSqlBuilder builder=null;

        String literalStr=(literal instanceof BuiltInLiteral)?"":literal.getPredicate().getName();

        if(literalStr.contains("&")){

            IPlugin[] pgeArray=new IPlugin[plugins.size()];
            plugins.toArray(pgeArray);
            for(int i=0;i<pgeArray.length;i++){
                IPlugin plugin=pgeArray[i];
                if(plugin.handlesAtom(literalStr)){
                    builder=plugin.createLiteralSqlBuilderForAtom(literalStr, literal, cmdList);
                    return builder;
                }
            }


        }
        else{
            //is standard predicate literal
            if(literal instanceof BuiltInLiteral){
                //is predicate literal for built in atoms
                builder=new BuiltInLiteralSqlBuilder((BuiltInLiteral)literal);
                return builder;
            }
            else{
                //is predicate literal with attributes (abstract predicate)
                builder=new LiteralSqlBuilder((Literal)literal, cmdList);
                return builder;
            }

        }
        return builder;
    }
}
