package edu.pelvolix.ps.sqlbuilder;

import edu.pelvolix.ps.ConstantsDSR;
import edu.pelvolix.ps.IPlugin;
import edu.pelvolix.ps.datalog.ILiteral;
import edu.pelvolix.ps.datalog.Rule;
import edu.pelvolix.ps.datalog.Variable;
import edu.pelvolix.ps.factory.SqlBuilderFactory;

import java.util.ArrayList;

/**
 * Turns one Datalog rule, together with the rules that share its head predicate, into SQL strings.
 * The caller's command list is kept and handed to every literal builder.
 */
public class RuleSqlBuilder {
	protected Rule m_rule;	
	protected ArrayList<Rule> ruleSiblings;
	protected ArrayList<String> m_CmdList;

	public RuleSqlBuilder(Rule rule, ArrayList<String> cmdList) {
		m_rule = rule;
		m_CmdList = cmdList;
		
		// Build a list with all sibling rules of this rule.
		// This is the rule itself plus all rules that have the same head
		// predicat (including the recursive rule which can be m_rule).
		ruleSiblings = new ArrayList<Rule>();
		// The rule itself comes first. Its siblings follow in the order returned by
		// getHeadSiblingList().
		ruleSiblings.add(m_rule);
		ruleSiblings.addAll(m_rule.getHeadSiblingList());		
	}

	public String getSQLSelfView(String viewName) {
		ILiteral headLit = m_rule.getHeadLiteral();
 		return "CREATE OR REPLACE VIEW " + viewName + " AS (SELECT DISTINCT * FROM " +
				headLit.getPredicate().getName() + ");";
	}

	public String getClarkCompletionView(String viewName, ArrayList<String> auxSqls, ArrayList<String> undoSqls, boolean ignoreRecursion, ArrayList<IPlugin> registeredPlugins) throws RuntimeException {
		String mainSql = null;
		
		// Recursive rules get a WITH RECURSIVE select unless recursion is ignored.
		if (m_rule.IsHeadSiblingRecursive() || m_rule.IsRecursive()) {
			if (ignoreRecursion == false) {
				mainSql = getClarkCompletionSQLRecursive(auxSqls, undoSqls, registeredPlugins);
			}
		} 
		
		// When recursion is ignored, every rule takes the non-recursive path, even a recursive
		// one. This is how the recursive builder creates its base view without looping back into
		// itself.
		if (m_rule.IsHeadSiblingRecursive() == false && m_rule.IsRecursive() == false || ignoreRecursion) {
			mainSql = getClarkCompletionSQL(auxSqls, undoSqls, registeredPlugins);
		} 

		String query = String.format("CREATE OR REPLACE VIEW %1$s(%2$s) AS (%3$s);", 
				 viewName, m_rule.getHeadLiteral().getEntityAttribueNames(), mainSql);
		// The drop is queued for every view built, so each view created has its own DROP in
		// undoSqls.
		undoSqls.add(String.format("DROP VIEW %1$s;", viewName));
		
		return query;
	}

	public String getClarkCompletionSelect(ArrayList<String> auxSqls, ArrayList<String> undoSqls, boolean ignoreRecursion, ArrayList<IPlugin> registeredPlugins) throws RuntimeException {
		// This uses the same branch test as getClarkCompletionView, so the select and the view
		// form of a rule always agree.
		if (m_rule.IsHeadSiblingRecursive() == false && m_rule.IsRecursive() == false || ignoreRecursion) {
			return getClarkCompletionSQL(auxSqls, undoSqls, registeredPlugins);
		} 
		
		return getClarkCompletionSQLRecursive(auxSqls, undoSqls, registeredPlugins);
	}

	private String getClarkCompletionSQLRecursive(ArrayList<String> auxSqls, ArrayList<String> undoSqls, ArrayList<IPlugin> registeredPlugins) throws RuntimeException {
		String recursionName = m_rule.getHeadLiteral().getPredicatNameAsView() + ConstantsDSR.SQL_RECURSION_POSTFIX_R; 
		String recursionBaseName = m_rule.getHeadLiteral().getPredicatNameAsView() + ConstantsDSR.SQL_RECURSION_POSTFIX_B;
		
		String secondPart = getClarkCompletionSQLRecursiveSecondPart(recursionName, recursionBaseName, registeredPlugins);
		
		// Build select that is the base of the recursion (first part of the statement):
		SqlSelectItems tempSqlItems = new SqlSelectItems();
		ILiteral recursionBaseLiteral = m_rule.getHeadLiteral();
		// Every head term is cast to Variable, so a constant in the head of a recursive rule
		// throws ClassCastException.
		for (int j=0; j<recursionBaseLiteral.getTerms().length; j++) {
			Variable selectedVar = (Variable) recursionBaseLiteral.getTerms()[j];
			tempSqlItems.getFields().put(selectedVar.getVariableName(), recursionBaseLiteral.getPredicate().createSQLTableAttribute(j, false, false));
		}
		// Store the SQL to create the auxiliary view to the list.
		String auxPart = getClarkCompletionView(recursionBaseName, auxSqls, undoSqls, true, registeredPlugins);
		auxSqls.add(auxPart);
		// Build SQL for first part: acts as Base for the recursion
		String firstPart = String.format("SELECT %1$s FROM %2$s", 
						tempSqlItems.toFieldsString(), recursionBaseName);		
		
		// The recursive UNION removes duplicates, so the recursion ends once no new rows appear.
		// LIMIT caps the rows the outer select returns.
		String query = String.format("WITH RECURSIVE %1$s(%2$s) AS ((%3$s) UNION (%4$s)) SELECT %2$s FROM %1$s LIMIT 2000000", 
						recursionName, tempSqlItems.toFieldsString(), firstPart, secondPart);
		return query;
	}

	/**
	 * This is the select statement that is performed recursively (second part of a recursive clark completion)
	 */
	private String getClarkCompletionSQLRecursiveSecondPart(String recursionName, String recursionBaseName, ArrayList<IPlugin> registeredPlugins) throws RuntimeException {
		StringBuffer selects = new StringBuffer();
		ILiteral headLit = null;
		ArrayList<ILiteral> bodyLits = new ArrayList<ILiteral>();
		Rule recursiveSibling = null;
		ILiteral recursionLiteral = null;
		ILiteral recursionBaseLiteral = null;
		// Only the first recursive sibling is used. If none is found, recursiveSibling stays null
		// and the next loop throws NullPointerException.
		for (Rule sibling : ruleSiblings) {
			if (sibling.IsRecursive()) {
				recursiveSibling = sibling;
				headLit = sibling.getHeadLiteral();
				break;
			}
		}
	
		// The first recursive literal of the recursive rule references the recursion, a second one the recursion base.
		for (ILiteral bodyliteral : recursiveSibling.getBodyLiterals()) {
			// This renames the predicate object shared with the rule. Later SQL built from the
			// same predicate will also use the _recu or _base name.
			if (bodyliteral.IsRecursive() && recursionLiteral == null) {
				// set the name of the recursion to the alias that references the WITH-Select "<literal_name>_recu"
				bodyliteral.getPredicate().setSQLEntityName(recursionName);
				bodyLits.add(bodyliteral);
				recursionLiteral = bodyliteral;
			} else if (bodyliteral.IsRecursive() && recursionBaseLiteral == null) {
				// set the name of the recursion to the alias that references the WITH-Select "<literal_name>_base"
				bodyliteral.getPredicate().setSQLEntityName(recursionBaseName);
				bodyLits.add(bodyliteral);
				recursionBaseLiteral = bodyliteral;
			} else {
				bodyLits.add(bodyliteral);
			}
		}
		
		// Build the SQL statement for the second part of the clark completion recursion:
		SqlSelectItems sqlItems = new SqlSelectItems();
		ILiteral[] ruleBodyLits = new ILiteral[bodyLits.size()];
		bodyLits.toArray(ruleBodyLits);
		for (ILiteral bodyliteral : ruleBodyLits) {			
			try {
				ILiteralSqlBuilder sqlBuilder = SqlBuilderFactory.createLiteralSqlBuilder(bodyliteral, m_CmdList, registeredPlugins);
				sqlBuilder.buildSQL(headLit, ruleBodyLits, sqlItems, false);
			} catch (RuntimeException e) {
				throw e;
			}
		}
		
		// No DISTINCT is used here, unlike the non-recursive selects. The UNION in the WITH
		// statement removes the duplicates.
		selects.append(String.format("SELECT %1$s FROM %2$s %3$s", sqlItems.toFieldsString(), sqlItems.toTablesString(), sqlItems.toWhereString()));		
		
		return selects.toString();
	}




	private String getClarkCompletionSQL(ArrayList<String> auxSqls, ArrayList<String> undoSqls, ArrayList<IPlugin> registeredPlugins) throws RuntimeException {
		StringBuffer selects = new StringBuffer();
		
		for (Rule sibling : ruleSiblings) {
			// Recursive siblings are skipped here. They only take part through the WITH RECURSIVE
			// path.
			if (sibling.IsRecursive()) 
				continue;
			
			SqlSelectItems sqlItems = new SqlSelectItems();			
			ILiteral headLit = sibling.getHeadLiteral();
			ILiteral[] bodyLits = sibling.getBodyLiterals();
			for (ILiteral bodyliteral : bodyLits) {
				ILiteralSqlBuilder sqlBuilder = SqlBuilderFactory.createLiteralSqlBuilder(bodyliteral, m_CmdList, registeredPlugins);				
				try {
					if (sqlBuilder.hasAuxiliarySQLs()) {
						sqlBuilder.buildAuxiliarySQLs(auxSqls);
					}
					if (sqlBuilder.hasUndoSQLs()) {
						sqlBuilder.buildUndoSQLs(undoSqls);
					}
					// Auxiliary and undo SQL are collected before the literal adds its part to
					// sqlItems. The auxiliary SQL then comes ahead of the view that uses it.
					sqlBuilder.buildSQL(headLit, bodyLits, sqlItems, true);
				} catch (RuntimeException e) {
					throw e;
				}
			}
			
			// Each non-recursive sibling adds one SELECT DISTINCT, joined by UNION. If every
			// sibling is recursive, the result is an empty string.
			if (selects.length() > 0)
				selects.append(" UNION ");
			selects.append(String.format("SELECT DISTINCT %1$s FROM %2$s %3$s", sqlItems.toFieldsString(), sqlItems.toTablesString(), sqlItems.toWhereString()));
		}

		return selects.toString();
	}


	
	public String getSQLSelect(boolean useViews, ArrayList<IPlugin> registeredPlugins) throws RuntimeException {
		SqlSelectItems sqlItems = new SqlSelectItems();		
		ILiteral headLit = m_rule.getHeadLiteral();
		ILiteral[] bodyLits = m_rule.getBodyLiterals();
		
		for (ILiteral bodyliteral : bodyLits) {
			ILiteralSqlBuilder sqlBuilder = SqlBuilderFactory.createLiteralSqlBuilder(bodyliteral, m_CmdList, registeredPlugins);
			sqlBuilder.buildSQL(headLit, bodyLits, sqlItems, useViews);
		}
		
		// Create SQL SELECT statement.
		// SQL_ENHANCEMENT: What if a field is selected two times (multi-column) (X).
		String retVal = String.format("SELECT DISTINCT %1$s FROM %2$s %3$s;", sqlItems.toFieldsString(), sqlItems.toTablesString(), sqlItems.toWhereString());

		return retVal;
	}

	/**
	 * Creates a SQL insert statement.
	 */
	public String getSQLInsert(boolean useViews, ArrayList<IPlugin> registeredPlugins) throws Exception {
		SqlSelectItems sqlItems = new SqlSelectItems();		
		ILiteral headLit = m_rule.getHeadLiteral();
		ILiteral[] bodyLits = m_rule.getBodyLiterals();
		
		for (ILiteral bodyliteral : bodyLits) {
			ILiteralSqlBuilder sqlBuilder = SqlBuilderFactory.createLiteralSqlBuilder(bodyliteral, m_CmdList, registeredPlugins);
			sqlBuilder.buildSQL(headLit, bodyLits, sqlItems, useViews);
		}
		
		// Create SQL INSERT statement.
		// SQL_ENHANCEMENT: What if a field is selected two times (multi-column) (X).
		String retVal = String.format("INSERT INTO %1$s ( SELECT DISTINCT %2$s FROM %3$s %4$s EXCEPT (SELECT * FROM %1$s) );", 
						headLit.getPredicate().getName(), 
						sqlItems.toFieldsString(), sqlItems.toTablesString(), sqlItems.toWhereString());

		return retVal;
	}
}
