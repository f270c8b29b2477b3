/*
 * Evaluates rules in the graph's sequential order with the Clark-completion SQL from
 * RuleSqlBuilder, building one statement per head predicate. A predicate that some other
 * predicate's rule reads becomes a view, so later rules can use it. Any other predicate is run as
 * a select, and its result is returned. The builders also fill in auxiliary SQL, which runs before
 * the main statement, and undo SQL. Unless keepViews is set, a finally block runs the undo SQL in
 * reverse, so cleanup happens on failure too. Unlike SeqOrderStrategy, the first failure stops the
 * run.
 */
package edu.pelvolix.ps;

import edu.pelvolix.ps.datalog.ILiteral;
import edu.pelvolix.ps.datalog.Predicate;
import edu.pelvolix.ps.datalog.Program;
import edu.pelvolix.ps.datalog.ProgramGraph;
import edu.pelvolix.ps.datalog.Rule;
import edu.pelvolix.ps.db.QueryResult;
import edu.pelvolix.ps.sqlbuilder.RuleSqlBuilder;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class StratifiedStrategy extends StrategyBase implements IRewriteStrategy {
	
	public StratifiedStrategy(Program pgm, ArrayList<String> cmdList, ArrayList<IPlugin> registeredPlugins){
		super(pgm, cmdList, registeredPlugins);
	}
	
	/**
	 * The third parameter acts as a log flag for printing the order and every statement.
	 */
	@Override
	public IQueryResult[] executeIDB(IStoreConnection connection, boolean keepViews, boolean log) throws RuntimeException{
		ArrayList<String> undoSqls = new ArrayList<String>();
		HashSet<Predicate> alreadyProcessed = new HashSet<Predicate>();
		ArrayList<QueryResult> queryResults = new ArrayList<QueryResult>();
		

		// predicates that a rule of another predicate uses; the others, recursive ones included, are sinks
		HashSet<Predicate> usedByOthers = new HashSet<Predicate>();
		for (Rule user : m_Pgm.getRules()) {
			HashSet<Predicate> used = new HashSet<Predicate>();
			for (ILiteral lit : user.getBodyLiterals()) {
				used.add(lit.getPredicate());
				if (lit.getEmbeddedPredicates() != null)
					used.addAll(Arrays.asList(lit.getEmbeddedPredicates()));
			}
			used.remove(user.getHeadLiteral().getPredicate());
			usedByOthers.addAll(used);
		}
		ArrayList<Rule> orderedNodes = m_pgmGraph.retrieveSequentialOrder();
		
		if (log)
			System.out.println(orderedNodes.toString());
		
		try {
			// iterate over all rules and create the views
			for (int i = 0; i < orderedNodes.size(); i++) {
							
				Rule rule = orderedNodes.get(i);
								
				
			
				// Only the first rule reached for each head predicate is built; later rules with
				// the same head are skipped by the check below.
				ILiteral headLit = rule.getHeadLiteral();
	
				// view name
				String viewName = headLit.getPredicatNameAsView();
				String mainSql = null;
				
				//check if already implemented
				if (alreadyProcessed.contains(headLit.getPredicate()))
					continue;
				
				// create the SQL for this rule
				RuleSqlBuilder builder = new RuleSqlBuilder(rule, m_CmdList);
										
				// True when another predicate's rule reads this head, which then needs a named
				// view.
				boolean noSink = usedByOthers.contains(headLit.getPredicate());
				// Fresh for each rule, while undoSqls is shared by all rules and keeps growing
				// across the loop.
				ArrayList<String> auxSqls = new ArrayList<String>();
				if (noSink){
					//create a view------------------------------------												
					mainSql = builder.getClarkCompletionView(viewName, auxSqls, undoSqls, false, m_RegisteredPlugins);										
				} else {
					//create a select------------------------------------						
					mainSql = builder.getClarkCompletionSelect(auxSqls, undoSqls, false, m_RegisteredPlugins);						
				}
				//execute any auxiliary SQL that was generated
				for (int j = 0; j < auxSqls.size(); j++){
					if (log)
						System.out.println(auxSqls.get(j));
					// Run in the order the builder added them, before the main statement for this
					// rule.
					connection.executeStatement(auxSqls.get(j));
				}
				
						
				//check again. If the head is no sink, we have a view. otherwise, we have a select
				if (noSink) {
					//create the view					
					if (log) {					
						System.out.println(mainSql);
					}
					connection.executeStatement(mainSql);
				} else {
					//execute the select and collect its result
					if (log) {
						System.out.println(mainSql);
					}
					// The ResultSet stays open inside the QueryResult and is printed by the caller
					// after this method returns.
					Statement stmt = connection.createStatement();
					ResultSet rset = stmt.executeQuery(mainSql);					
					ResultSetMetaData rsmd = rset.getMetaData();
					QueryResult queryRes = new QueryResult(rule.getHeadLiteral().getPredicate().getName(), rsmd.getColumnCount(), rset);
					queryResults.add(queryRes);
				}
				
				// mark as processed
				alreadyProcessed.add(headLit.getPredicate());
				
			}
		} catch (RuntimeException e) {
			// RuntimeExceptions pass through unchanged, while an SQLException from the select is
			// rewrapped keeping only its text.
			throw e;
		} catch (SQLException e) {
			throw new RuntimeException(e.toString());
		} finally {
			if (!keepViews) {
				// Undo runs last to first, e.g. [A, B, C] executes C, B, A, so later objects are
				// removed before earlier ones. Each failure is printed and the remaining
				// statements still run.
				for (int i = undoSqls.size() - 1; i >= 0; i--) {
					try {
						if (log) {
							System.out.println(undoSqls.get(i));
						}
	
						connection.executeStatement(undoSqls.get(i));
					} catch (RuntimeException e) {
						System.out.println(e.toString());
					}
				}
	
			}
		}
		QueryResult[] ret = new QueryResult[queryResults.size()];
		return queryResults.toArray(ret);
	}
}
