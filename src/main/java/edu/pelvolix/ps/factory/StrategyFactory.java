/*
 * Picks the rewrite strategy by a case-insensitive match of the name against two ConstantsDSR
 * constants, passing the program, initial commands and plugins through unchanged.
 */
package edu.pelvolix.ps.factory;

import edu.pelvolix.ps.ConstantsDSR;
import edu.pelvolix.ps.IPlugin;
import edu.pelvolix.ps.IRewriteStrategy;
import edu.pelvolix.ps.SeqOrderStrategy;
import edu.pelvolix.ps.StratifiedStrategy;
import edu.pelvolix.ps.datalog.Program;

import java.util.ArrayList;

public abstract class  StrategyFactory {

    public static IRewriteStrategy CreateStrategy(Program pgm, String name, ArrayList<String> initCmds, ArrayList<IPlugin> registeredPlugins){

        IRewriteStrategy strategy=null;

        if(name.equalsIgnoreCase(ConstantsDSR.STRATEGY_SEQ)){
            strategy=new SeqOrderStrategy(pgm,initCmds,registeredPlugins);
        }
        else if(name.equalsIgnoreCase(ConstantsDSR.STRATEGY_CLARK_COMP)){
            strategy=new StratifiedStrategy(pgm,initCmds,registeredPlugins);
        }

        // Any other name leaves strategy null, so callers get null rather than an exception.
        return strategy;
    }

}
