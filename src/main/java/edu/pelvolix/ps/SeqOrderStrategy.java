/*
 * Evaluates the program's rules one at a time in the sequential order given by the ProgramGraph,
 * reading the fact views built by the inherited executeEDB. A rule whose label is among the
 * graph's NoSource nodes is run as an INSERT that stores its head tuples. Any other rule is run as
 * a SELECT whose ResultSet is wrapped in a QueryResult and returned.
 */
package edu.pelvolix.ps;

import edu.pelvolix.ps.datalog.Program;
import edu.pelvolix.ps.datalog.ProgramGraph;
import edu.pelvolix.ps.datalog.Rule;
import edu.pelvolix.ps.db.QueryResult;
import edu.pelvolix.ps.sqlbuilder.RuleSqlBuilder;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;

public class SeqOrderStrategy extends StrategyBase implements
		IRewriteStrategy {

	public SeqOrderStrategy(Program pgm, ArrayList<String> cmdList, ArrayList<IPlugin> registeredPlugins){
		super(pgm, cmdList, registeredPlugins);
	}
	
	

	/**
	 * The third parameter works as a log flag that prints each generated statement.
	 */
	@Override
	public IQueryResult[] executeIDB(IStoreConnection connection, boolean keepViews, boolean log) {
		ArrayList<QueryResult> queryResults = new ArrayList<QueryResult>();
				
		ArrayList<Rule> execOrder = m_pgmGraph.retrieveSequentialOrder();		
		// Labels of NoSource nodes; each rule is matched against it by its label.
		HashSet<String> noneSinkNodes = m_pgmGraph.retrieveNodes(ProgramGraph.NodeTypes.NoSource);
		
		//tries to process every rule in sequential order
		for (int i = 0; i < execOrder.size(); i++){
			// Each rule has its own try, so a failing rule is printed and the loop moves on; later
			// rules that read its head may then find fewer or no rows.
			try{
				Rule rule = execOrder.get(i);
				boolean noSink = noneSinkNodes.contains(rule.getLabel());
				String mainSql = null;

				// create the SQL for this rule
				RuleSqlBuilder builder = new RuleSqlBuilder(rule, m_CmdList);
				
				// Non-sink heads are materialised by INSERT. Sink rules run as selects whose rows
				// are collected.
				if (noSink) {				
					mainSql = builder.getSQLInsert(false, m_RegisteredPlugins);
				} else {				
					mainSql = builder.getSQLSelect(false, m_RegisteredPlugins);									
				}
				if (log){
					System.out.println(mainSql);
				}
				if (noSink) {
					connection.executeStatement(mainSql);
				} else {
					ResultSet rset = connection.createStatement().executeQuery(mainSql);
					// The open ResultSet and its column count go into the QueryResult, to be read
					// after this method returns.
					queryResults.add(new QueryResult(rule.getHeadLiteral().getPredicate().getName(), rset.getMetaData().getColumnCount(), rset));
				}
			}catch (Exception e){                    
				System.out.println(e.toString());
			}
		} 
		QueryResult[] ret = new QueryResult[queryResults.size()];		
		return queryResults.toArray(ret);
	}
	

}
