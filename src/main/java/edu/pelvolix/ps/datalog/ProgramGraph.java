/*
 * Builds a dependency graph over a program's rules and answers queries about it. An edge runs from
 * a rule to every other rule whose head predicate appears in its body, either directly or among a
 * body literal's embedded predicates. retrieveNodes classifies rules by in-degree and out-degree
 * and returns their labels, and retrieveSequentialOrder lists rules so that the rules a rule
 * depends on come before it, leaving the order inside recursive cycles to the iterator.
 */
package edu.pelvolix.ps.datalog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.jgrapht.Graph;
import org.jgrapht.alg.connectivity.KosarajuStrongConnectivityInspector;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.traverse.TopologicalOrderIterator;

public class ProgramGraph {

	public ProgramGraph(final Program pgm) {
		this.m_pgm = pgm;
		buildGraph();
	}

	private Program m_pgm;
	private DefaultDirectedGraph<Rule, DefaultEdge> m_digGraph;

	public enum NodeTypes {
		Sink, Source, Middle, NoSink, NoSource
	};

	private void buildGraph() {

		this.m_digGraph = new DefaultDirectedGraph<Rule, DefaultEdge>(DefaultEdge.class);

		for (int i = 0; i < this.m_pgm.getRules().size(); i++) {

			Rule rule1 = this.m_pgm.getRules().get(i);

			final ILiteral headLit = rule1.getHeadLiteral();

			if (headLit == null) continue;

			Predicate headPred = headLit.getPredicate();

			boolean added = false;

			for (int j = 0; j < this.m_pgm.getRules().size(); j++) {

				Rule rule2 = this.m_pgm.getRules().get(j);

				ILiteral[] bodyLits = rule2.getBodyLiterals();

				// Skipping i == j keeps a directly recursive rule from getting a self-loop, so
				// self-recursion does not show up in the graph.
				if ((bodyLits.length == 0) || (i == j)) continue;

				for (int k = 0; k < bodyLits.length; k++) {

					Predicate bodyPred = bodyLits[k].getPredicate();
					if (headPred.equals(bodyPred)) {

						this.m_digGraph.addVertex(rule1);
						this.m_digGraph.addVertex(rule2);
						// DefaultDirectedGraph rejects parallel edges, so repeated matches between
						// the same pair of rules leave a single edge.
						this.m_digGraph.addEdge(rule2, rule1);
						added = true;
					} else {

						final Predicate[] bodyEmbPreds = bodyLits[k].getEmbeddedPredicates();

						if (bodyEmbPreds == null) continue;

						for (int pp = 0; pp < bodyEmbPreds.length; pp++) {
							if (headPred.equals(bodyEmbPreds[pp])) {

								this.m_digGraph.addVertex(rule1);
								this.m_digGraph.addVertex(rule2);
								this.m_digGraph.addEdge(rule2, rule1);
								added = true;

							}
						}
					}
				}
			}
			// A rule whose head no other body uses still becomes a vertex, so every rule with a
			// head literal is in the graph.
			if (!added)
				this.m_digGraph.addVertex(rule1);
		}

	}

	public HashSet<String> retrieveNodes(final NodeTypes types) {

		HashSet<String> rules = new HashSet<String>();

		Collection<Rule> vertices = this.m_digGraph.vertexSet();
		Iterator<Rule> it = vertices.iterator();

		while (it.hasNext()) {
			Rule vert = it.next();
			int inSize = this.m_digGraph.inDegreeOf(vert);
			int outSize = this.m_digGraph.outDegreeOf(vert);

			// Out-degree 0 means the rule uses no other rule's head; in-degree 0 means no other
			// rule uses its head. Labels go into a set, so rules sharing a label are reported
			// once.
			if ((outSize == 0) && (types == NodeTypes.Sink)) {
				rules.add(vert.getLabel());
			} else if (((inSize > 0) && (outSize > 0)) && (types == NodeTypes.Middle)) {
				rules.add(vert.getLabel());
			} else if ((inSize == 0) && (types == NodeTypes.Source)) {
				rules.add(vert.getLabel());
			} else if ((outSize > 0) && (types == NodeTypes.NoSink)) {
				rules.add(vert.getLabel());
			} else if ((inSize > 0) && (types == NodeTypes.NoSource)) {
				rules.add(vert.getLabel());
			}
		}

		return rules;
	}

	public ArrayList<Rule> retrieveSequentialOrder() {

		ArrayList<Rule> rulesOrdered = new ArrayList<Rule>();
		// The topological iterator needs an acyclic graph; mutually recursive rules form a cycle,
		// so the edges within each strongly connected component are left out of the order.
		DefaultDirectedGraph<Rule, DefaultEdge> acyclicGraph = (DefaultDirectedGraph<Rule, DefaultEdge>) this.m_digGraph.clone();
		for (Graph<Rule, DefaultEdge> component : new KosarajuStrongConnectivityInspector<Rule, DefaultEdge>(this.m_digGraph).getStronglyConnectedComponents())
			acyclicGraph.removeAllEdges(component.edgeSet());
		TopologicalOrderIterator<Rule, DefaultEdge> orderIterator = new TopologicalOrderIterator<Rule, DefaultEdge>(
				acyclicGraph);

		while (orderIterator.hasNext()) {

			Rule v = orderIterator.next();
			// Inserting at the front reverses the topological order: for an edge r2 to r1, where
			// r2 uses r1's head, the iterator yields r2 then r1 and the list becomes r1, r2.
			rulesOrdered.add(0, v);
		}
		return rulesOrdered;
	}

}
