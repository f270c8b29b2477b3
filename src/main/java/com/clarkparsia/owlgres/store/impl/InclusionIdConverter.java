/*
 * Maps concept and role expressions to the integer inclusion ids held in the store's lookup maps.
 * Concepts and object roles are resolved by double dispatch: getId clears the id field, the
 * expression's accept calls the matching visit method, and that method stores the looked-up id.
 * Inverse roles and existentials over them get negative ids.
 */
package com.clarkparsia.owlgres.store.impl;

import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.concept.DLLBasicConcept;
import com.clarkparsia.owlgres.concept.DLLBasicConceptVisitor;
import com.clarkparsia.owlgres.concept.DLLDataExistential;
import com.clarkparsia.owlgres.concept.DLLObjectExistential;
import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.role.DLLInverseObjectRole;
import com.clarkparsia.owlgres.role.DLLObjectRole;
import com.clarkparsia.owlgres.role.DLLObjectRoleVisitor;
import com.clarkparsia.owlgres.store.Store;

import java.util.Map;

/**
 * Convenience class for getting the ids associated with various DLL expressions 
 *
 */
public class InclusionIdConverter implements DLLBasicConceptVisitor, DLLObjectRoleVisitor {	

	/**
	 * Scratch result passed from the visit callbacks back to getId, so one instance can run only
	 * one lookup at a time.
	 */
	private Integer id;
	
	private StoreBase store;
	
	/** Atomic to inclusion id index **/
	protected Map<DLLAtomic, Integer> atomicIds;
	
	/** Data role to inclusion id index **/
	protected Map<DLLDataRole, Integer> dataRoleIds;
	
	/** Object role to inclusion id index **/
	protected Map<DLLBasicObjectRole, Integer> objectRoleIds;
	
	/** Annotation role to inclusion id index **/
	protected Map<DLLAnnotationRoleBase, Integer> annotationRoleIds;
	
	/**
	 * These are the store's own map objects, so ids set later through the store's setId methods
	 * are visible here.
	 */
	public InclusionIdConverter(final Store store) {
		this.store = (StoreBase) store;
		atomicIds = this.store.getAtomicIds();
		dataRoleIds = this.store.getDataRoleIds();
		objectRoleIds = this.store.getObjectRoleIds();
		annotationRoleIds = this.store.getAnnotationRoleIds();
	}

	public int getId(final DLLBasicConcept c) {
		// Cleared first so a lookup that finds nothing fails at intValue instead of returning the
		// previous call's id.
		id = null;
		c.accept(this);
		return id.intValue();
	}
	
	public int getId(final DLLDataRole r) {
		// An unknown role gives null here, and intValue then throws NullPointerException.
		id = dataRoleIds.get(r);
		return id.intValue();
	}
	
	public int getId(final DLLObjectRole r) {
		id = null;
		r.accept(this);
		return id.intValue();
	}
	
	public int getId(final DLLAnnotationRoleBase r) {
		id = annotationRoleIds.get(r);
		return id.intValue();
	}
			
	@Override
	public void visit(final DLLAtomic c) {
		id = atomicIds.get(c);
	}	

	@Override
	public void visit(final DLLBasicObjectRole r) {
		id = objectRoleIds.get(r);
	}
	
	@Override
	public void visit(final DLLDataExistential c) {
		id = dataRoleIds.get(c.getRole());
	}

	/**
	 * Inverse roles are identified by the negated id of their basic role.
	 */
	@Override
	public void visit(final DLLInverseObjectRole r) {
		// For example, a basic role with id 5 gives -5, which the store's
		// getObjectRoleFromInclusionId turns back into the inverse of that role.
		id = -objectRoleIds.get(r.getBasicRole());
	}
	
	@Override
	public void visit(final DLLObjectExistential c) {
		final DLLObjectRole r = c.getRole();
		// The role sets the id, so an existential over an inverse role gets a negative id.
		r.accept(this);
	}
}
