/*
 * Shared base for the strategies. It holds the program, a ProgramGraph built from it once at
 * construction, the raw arguments and the plugins. executeEDB makes one view per fact predicate by
 * passing the first fact found for each predicate to RuleSqlBuilder.getSQLSelfView under the
 * predicate's view name. Subclasses supply executeIDB.
 */
package edu.pelvolix.ps;

import edu.pelvolix.ps.datalog.ILiteral;
import edu.pelvolix.ps.datalog.Predicate;
import edu.pelvolix.ps.datalog.Program;
import edu.pelvolix.ps.datalog.ProgramGraph;
import edu.pelvolix.ps.datalog.Rule;
import edu.pelvolix.ps.sqlbuilder.RuleSqlBuilder;

import java.util.ArrayList;
import java.util.HashSet;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public abstract class StrategyBase implements IRewriteStrategy{
	
	Program m_Pgm;
	ProgramGraph m_pgmGraph;
	protected ArrayList<String> m_CmdList;
	protected ArrayList<IPlugin> m_RegisteredPlugins;
	
	public StrategyBase(Program pgm, ArrayList<String> cmdList, ArrayList<IPlugin> registeredPlugins){
		m_Pgm = pgm;
		m_pgmGraph = new ProgramGraph(m_Pgm);
		m_CmdList = cmdList;
		m_RegisteredPlugins = registeredPlugins;
	}

	@Override
	public void executeEDB(IStoreConnection connection, boolean keepViews, boolean silent) {
		
		// Keyed by Predicate, so a predicate with many facts gets a single view, built from the
		// first of them.
		HashSet<Predicate> alreadyProcessed = new HashSet<Predicate>();
		
		// iterate over all facts and create the views
		for (Rule fact : this.m_Pgm.getFacts()) {
			ILiteral headLit = fact.getHeadLiteral();

			// check for already implemented
			if (alreadyProcessed.contains(headLit.getPredicate()))
				continue;
						
			// create the SQL for this fact
			RuleSqlBuilder builder = new RuleSqlBuilder(fact, this.m_CmdList);
			String sql = builder.getSQLSelfView(headLit.getPredicatNameAsView());
			
			// In this step the flag is silent: the SQL is echoed unless silent is set.
			if (!silent)
				System.out.println(sql);
			
			// A failed view statement is printed and the loop goes on; the predicate is still
			// marked processed, so no other fact retries it.
			try {			
				connection.executeStatement(sql);
			} catch (RuntimeException e) {
				System.out.println(e.toString());
			}
			

			// mark as processed
			alreadyProcessed.add(headLit.getPredicate());
		}				

	}
	
	public IQueryResult[] executeIDB(IStoreConnection connection){
		throw new NotImplementedException();
	}

}
