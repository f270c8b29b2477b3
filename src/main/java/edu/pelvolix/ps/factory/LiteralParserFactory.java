package edu.pelvolix.ps.factory;

import edu.pelvolix.ps.IPlugin;
import edu.pelvolix.ps.datalog.parser.ILiteralParser;
import edu.pelvolix.ps.datalog.parser.SimpleBuiltInLiteralParser;
import edu.pelvolix.ps.datalog.parser.SimpleLiteralParser;

import java.util.ArrayList;

public abstract class LiteralParserFactory {

    /**
     * Routes on the raw text: any "&" hands the literal to the first registered plugin whose
     * handlesAtom accepts it, so plugin list order decides ties. With "&" and no accepting plugin
     * the literal is not recognized.
     */
    public static ILiteralParser createParser(String literalStr, ArrayList<IPlugin> plugins){
        ILiteralParser parser=null;
        if(literalStr.contains("&")){

            IPlugin[] pgeArray=new IPlugin[plugins.size()];
            plugins.toArray(pgeArray);
            for(int i=0;i<pgeArray.length;i++){
                IPlugin plugin=pgeArray[i];
                if(plugin.handlesAtom(literalStr)){
                    parser=plugin.createParserForAtom(literalStr);
                    return parser;
                }
            }
            

        }
        else{
            //is standard predicate literal
            if(literalStr.contains("(")&&literalStr.contains(")")){
                //is predicate literal with attributes (abstract predicate)
                parser=new SimpleLiteralParser(literalStr);
                return parser;
            }
            else{
                 //is predicate literal for built in atoms
                parser=new SimpleBuiltInLiteralParser(literalStr);
                return parser;
            }

        }
        throw new RuntimeException(literalStr+" is not recoginzed!");
    }
}
