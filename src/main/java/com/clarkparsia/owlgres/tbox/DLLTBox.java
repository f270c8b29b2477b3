/*
 * Holds a TBox in memory: four insertion-ordered signature sets, three inclusion maps keyed by the
 * super term, and a statistics handler. The getters hand out the live collections, which callers
 * such as TBoxReader and the tests fill directly. addInclusion is how inclusions enter the maps.
 * Adding an inclusion does not add its terms to the signature, so keeping them there is the
 * caller's task.
 */
package com.clarkparsia.owlgres.tbox;

import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.concept.DLLBasicConcept;
import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.role.DLLObjectRole;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A DL-LiteR TBox: its signature and its positive inclusions. Each inclusion map takes the super
 * term to the set of its direct sub terms. The terms of an inclusion belong to the signature.
 */
public class DLLTBox {

	/**
	 * Insertion order matters, because TBoxWriter numbers terms in the order these sets iterate.
	 */
	private final Set<DLLAtomic> concepts = new LinkedHashSet<DLLAtomic>();

	private final Set<DLLBasicObjectRole> objectRoles = new LinkedHashSet<DLLBasicObjectRole>();

	private final Set<DLLDataRole> dataRoles = new LinkedHashSet<DLLDataRole>();

	private final Set<DLLAnnotationRoleBase> annotationRoles = new LinkedHashSet<DLLAnnotationRoleBase>();

	/**
	 * Both sides are basic concepts, so keys may be existentials as well as atomic concepts. The
	 * HashMap gives no fixed order over super terms.
	 */
	private final Map<DLLBasicConcept, Set<DLLBasicConcept>> conceptInclusions = new HashMap<DLLBasicConcept, Set<DLLBasicConcept>>();

	private final Map<DLLObjectRole, Set<DLLObjectRole>> objectRoleInclusions = new HashMap<DLLObjectRole, Set<DLLObjectRole>>();

	private final Map<DLLDataRole, Set<DLLDataRole>> dataRoleInclusions = new HashMap<DLLDataRole, Set<DLLDataRole>>();

	private final StatisticsHandler statisticsHandler = new StatisticsHandler();

	public Set<DLLAtomic> getConcepts() {
		return concepts;
	}

	public Set<DLLBasicObjectRole> getObjectRoles() {
		return objectRoles;
	}

	public Set<DLLDataRole> getDataRoles() {
		return dataRoles;
	}

	public Set<DLLAnnotationRoleBase> getAnnotationRoles() {
		return annotationRoles;
	}

	public Map<DLLBasicConcept, Set<DLLBasicConcept>> getConceptInclusions() {
		return conceptInclusions;
	}

	public Map<DLLObjectRole, Set<DLLObjectRole>> getObjectRoleInclusions() {
		return objectRoleInclusions;
	}

	public Map<DLLDataRole, Set<DLLDataRole>> getDataRoleInclusions() {
		return dataRoleInclusions;
	}

	/**
	 * The overload is chosen by the static types of the arguments, so an existential over a role
	 * goes to the concept map.
	 */
	public void addInclusion(final DLLBasicConcept sub, final DLLBasicConcept sup) {
		add(conceptInclusions, sub, sup);
	}

	public void addInclusion(final DLLObjectRole sub, final DLLObjectRole sup) {
		add(objectRoleInclusions, sub, sup);
	}

	public void addInclusion(final DLLDataRole sub, final DLLDataRole sup) {
		add(dataRoleInclusions, sub, sup);
	}

	/**
	 * The direct sub terms of a term in one of the inclusion maps; empty when it has none.
	 */
	public static <T> Set<T> subsOf(final Map<T, Set<T>> inclusions, final T sup) {
		final Set<T> subs = inclusions.get(sup);
		// When sup is absent, the returned empty set is immutable and not stored in the map, so
		// adding to it cannot record an inclusion.
		return (subs == null) ? Collections.<T>emptySet() : subs;
	}

	private static <T> void add(final Map<T, Set<T>> inclusions, final T sub, final T sup) {
		// The sub set is created on the first inclusion under sup, and a repeated inclusion leaves
		// it unchanged.
		inclusions.computeIfAbsent(sup, k -> new LinkedHashSet<T>()).add(sub);
	}

	public StatisticsHandler getStatisticsHandler() {
		return statisticsHandler;
	}
}
