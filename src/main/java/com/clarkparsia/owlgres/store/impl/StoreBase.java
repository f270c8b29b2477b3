package com.clarkparsia.owlgres.store.impl;

import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.DLLKB;
import com.clarkparsia.owlgres.abox.DLLABox;
import com.clarkparsia.owlgres.abox.DLLABoxAssertion;
import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.concept.DLLBasicConcept;
import com.clarkparsia.owlgres.query.Query;
import com.clarkparsia.owlgres.query.QueryResultSet;
import com.clarkparsia.owlgres.query.Variable;
import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.role.DLLObjectRole;
import com.clarkparsia.owlgres.store.Store;
import com.clarkparsia.owlgres.store.StoreFormatter;
import com.clarkparsia.owlgres.store.connection.StoreConnection;
import com.clarkparsia.owlgres.tbox.DLLTBox;
import com.clarkparsia.owlgres.util.TermFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * An RDBMS backed DLR-Lite store.  The RDBMS store is created and managed 
 * through the store connection.
 *
 */
public abstract class StoreBase implements Store {
	
	/**
	 * JDBC connection of store
	 */
	protected StoreConnection storeConnection;

	/** Output to format the store for use **/
	protected StoreFormatter storeFormatter;
	
	/** Reads TBox assertions from a store **/
	protected TBoxReader tboxReader;
	
	/** Writes TBox assertions to a store **/
	protected TBoxWriter tboxWriter;
		
	/** Stored knowledge base **/
	protected DLLKB kb; 
	
	/** Atomic to inclusion id index **/
	protected Map<DLLAtomic, Integer> atomicIds;
	
	/** Data role to inclusion id index **/
	protected Map<DLLDataRole, Integer> dataRoleIds;
	
	/** Object role to inclusion id index **/
	protected Map<DLLBasicObjectRole, Integer> objectRoleIds;
	
	/** Annotation role to inclusion id index **/
	protected Map<DLLAnnotationRoleBase, Integer> annotationRoleIds;

	/** ID number to atomic index **/
	protected Map<Integer, DLLAtomic> idAtomics;
	
	/** ID number to data role index **/
	protected Map<Integer, DLLDataRole> idDataRoles;
	
	/** ID number to object role index **/
	protected Map<Integer, DLLBasicObjectRole> idObjectRoles;
	
	/** ID number to annotation role index **/
	protected Map<Integer, DLLAnnotationRoleBase> idAnnotationRoles;
	
	/** Individual identifier lookup */
	private WeakHashMap<DLLIndividual, Integer> individualIds;
	
	/** Assertion processor **/
	private ABoxAdditionProcessor additionProcessor;
	
	public static final short CLASS_TYPE = 1;
	
	public static final short OBJECT_ROLE_TYPE = 2;
	
	public static final short DATA_ROLE_TYPE = 3; 
	
	public static final short ANNOTATION_ROLE_TYPE = 4;
	
	/**
	 * Create a new RDBMS store over the given connection.
	 * 
	 * @param storeConnection An already connected store connection
	 */
	public StoreBase(final StoreConnection storeConnection) {
		this.storeConnection = storeConnection;
		storeFormatter = storeConnection.getStoreFormatter();
		additionProcessor = storeConnection.getABoxAdditionProcessor();
		idAtomics = new HashMap<Integer, DLLAtomic>();
		idDataRoles = new HashMap<Integer, DLLDataRole>();
		idObjectRoles = new HashMap<Integer, DLLBasicObjectRole>();
		idAnnotationRoles = new HashMap<Integer, DLLAnnotationRoleBase>();
		atomicIds = new HashMap<DLLAtomic, Integer>();
		dataRoleIds = new HashMap<DLLDataRole, Integer>();
		objectRoleIds = new HashMap<DLLBasicObjectRole, Integer>();
		// Weak keys let individuals no longer referenced elsewhere drop out of the cache; their
		// ids can be looked up again from the table.
		individualIds = new WeakHashMap<DLLIndividual, Integer>();
		annotationRoleIds = new HashMap<DLLAnnotationRoleBase, Integer>();	
		tboxReader = new TBoxReader(storeConnection, this);
		tboxWriter = new TBoxWriter(storeConnection, this);
		kb = new DLLKB(this);
	}
	
	/**
	 * Sets the TBox in memory only; unlike load, nothing is written to the database.
	 */
	public StoreBase(final StoreConnection storeConnection, final DLLTBox tbox) {
		this(storeConnection);
		kb.setTBox(tbox);
	}
	
	/**
	 * Writes the TBox to the store and makes it the TBox of the knowledge base.
	 */
	@Override
	public void load(final DLLTBox tbox) {
		tboxWriter.write(tbox);
		kb.setTBox(tbox);
	}
	
	/**
	 * Read the TBox table from a preexisting database and cache this info. 
	 */
	@Override
	public void read() {
		kb.setTBox(tboxReader.read());
	}
	
	public void updateStatistics() {
		storeConnection.updateStatistics(this);
	}
	
	/**
	 * Format the store using the store formatter.
	 */
	@Override
	public void format() {
		storeFormatter.format();
	}
	
	@Override
	public DLLKB getKB() {
		return kb;
	}
	
	@Override
	public void execute(final String sql) {
		storeConnection.execute(sql);
	}
	
	public DLLTBox getTBox() {
		return kb.getTBox();
	}

	public DLLABox getABox() {
		return kb.getABox();
	}
	
	/**
	 * Asserts an ABox assertion to the store.  
	 * 
	 * @param  assertion An ABox assertion
	 * @throws NullPointerException if <code>assertion is null</code>
	 */
	public void addAssertion(final DLLABoxAssertion assertion) {
		if (assertion == null) throw new NullPointerException();
		addAssertions(Collections.singleton(assertion));
	}
	
	/**
	 * Asserts a Set of ABox assertions to the store.  
	 * 
	 * @param assertions Set of ABox assertions
	 * @throws NullPointerException <code>assertions is null</code>
	 */
	public void addAssertions(final Collection<? extends DLLABoxAssertion> assertions) {
		if (assertions == null) throw new NullPointerException();
		for (DLLABoxAssertion assertion : assertions) {
			// Each assertion goes through the processor on its own, so a failure stops the loop
			// with earlier assertions already added.
			additionProcessor.add(assertion, this);
		}
	}
	
	/**
	 * Execute a query over the store.
	 */
	public QueryResultSet query(final Query query, final Collection<Variable> resultVars) {
		return storeConnection.query(query, resultVars, this);
	}
	
	/**
	 * Generates a SQL query from the given conjunctive query, but does not
	 * execute it.  
	 */
	public String queryRewrite(final Query query, final Collection<Variable> resultVars) {
		return storeConnection.queryRewrite(query, resultVars, this);
	}
	
	public StoreConnection getStoreConnection() {
		return storeConnection;
	}
	
	public StoreFormatter getStoreFormatter() {
		return storeFormatter;
	}
	
	public ABoxAdditionProcessor getAdditionProcessor() {
		return additionProcessor;
	}
	
	public TBoxReader getTBoxReader() {
		return tboxReader;
	}
	
	public TBoxWriter getTBoxWriter() {
		return tboxWriter;
	}
	
	@Override
	public void clear() {
		// ABox is cleared first, so assertions are gone before the TBox entries they refer to.
		clearABox();
		clearTBox();
	}
	
	/**
	 * Clear all TBox statements from the database.  Clears cached id entries
	 * as well.
	 */
	public void clearTBox() {
		idAtomics.clear();
		idDataRoles.clear();
		idObjectRoles.clear(); 
		idAnnotationRoles.clear();
		atomicIds.clear();
		dataRoleIds.clear();
		objectRoleIds.clear();
		annotationRoleIds.clear();
		storeConnection.clearTBox();
	}
	
	/**
	 * Clear all ABox statements from the database.  Clears cached entries for
	 * the individuals.
	 * 
	 */
	public void clearABox() {
		individualIds.clear();
		storeConnection.clearABox();
	}
	
	/**
	 * Get the size of the ABox, in number of assertions.
	 * 
	 * @return Number of ABox assertions in the store
	 */
	public long sizeABox() {
		return storeConnection.sizeABox();
	}
		
	/**
	 * Close underlying JDBC connection 
	 */
	@Override
	public void close() {
		storeConnection.close();
	}
	
	/**
	 * Write the statements to the underlying JDBC connection.
	 * 
	 * @param tbox
	 */
	public void write(final DLLTBox tbox) {
		tboxWriter.write(tbox);
		kb.setTBox(tbox);
	}
	
	/*
	 * Getters and Setters 
	 */
	
	public Map<Integer, DLLAtomic> getIdAtomics() {
		return idAtomics;
	}
	
	public Map<Integer, DLLDataRole> getIdDataRoles() {
		return idDataRoles;
	}
	
	public Map<Integer, DLLBasicObjectRole> getIdObjectRoles() {
		return idObjectRoles;
	}
	
	public Map<Integer, DLLAnnotationRoleBase> getIdBasicAnnotationRoles() {
		return idAnnotationRoles;
	}
	
	public Map<DLLAtomic, Integer> getAtomicIds() {
		return atomicIds;
	}
	
	public Map<DLLDataRole, Integer> getDataRoleIds() {
		return dataRoleIds;
	}
	
	public Map<DLLBasicObjectRole, Integer> getObjectRoleIds() {
		return objectRoleIds;
	}
	
	public Map<DLLAnnotationRoleBase, Integer> getAnnotationRoleIds() {
		return annotationRoleIds;
	}
	
	public WeakHashMap<DLLIndividual, Integer> getIndividualIds() {
		return individualIds;
	}
	
	/**
	 * Negative ids denote existentials over inverse object roles.
	 */
	public DLLBasicConcept getConceptFromInclusionId(final int id) {
		// Ids of atomics, object roles and data roles are looked up by absolute value in that
		// order, so this relies on the three id ranges not overlapping. For example -4 with object
		// role 4 gives the existential over its inverse.
		final boolean negative = (id < 0);
		final int abs = (negative) ? -id : id;
		final DLLAtomic atomic = idAtomics.get(abs);
		if (atomic != null) {
			// Only object roles have an inverse, so a negative id for an atomic or data role is an
			// error.
			if (negative) throw new RuntimeException("Negated atomic in inclusion relation unexpected");
			return atomic;
		}
		final DLLBasicObjectRole objectRole = idObjectRoles.get(abs);
		if (objectRole != null) {
			return (negative) ? TermFactory.existential(TermFactory.inverseOf(objectRole)) : TermFactory.existential(objectRole);
		}
		final DLLDataRole dataRole = idDataRoles.get(abs);
		if (dataRole != null) {
			if (negative) throw new RuntimeException("Negated data role in inclusion relation unexpected");
			return TermFactory.existential(dataRole);
		}
		// The id matched no cached concept or role.
		throw new RuntimeException();
	}
	
	public DLLDataRole getDataRoleFromInclusionId(final int id) {
		assert id > 0 : "Non-positive data role id unexpected";
		final DLLDataRole a = idDataRoles.get(id);
		if (a == null) throw new NullPointerException();
		return a;
	}
	
	public DLLObjectRole getObjectRoleFromInclusionId(final int id) {
		final boolean negative = (id < 0);
		// A negative id names the inverse of the basic role with the positive id.
		final DLLBasicObjectRole r = idObjectRoles.get((negative) ? -id : id);
		if (r == null) throw new NullPointerException();
		return (negative) ? TermFactory.inverseOf(r) : r;
	}
		
	/**
	 * Set the inclusion id of the atomic concept.
	 * 
	 * @param a
	 * @param id
	 */
	public void setId(final DLLAtomic a, final int id) {
		// Both directions are written together so the id-to-term and term-to-id maps stay in step.
		idAtomics.put(id, a);
		atomicIds.put(a, id);
	}
	
	/**
	 * Set the inclusion id of the object role.
	 * 
	 * @param r
	 * @param id
	 */
	public void setId(final DLLBasicObjectRole r, final int id) {
		idObjectRoles.put(id, r);
		objectRoleIds.put(r, id);
	}
	
	/**
	 * Set the inclusion id of the data role.
	 * 
	 * @param a
	 * @param id
	 */
	public void setId(final DLLDataRole a, final int id) {
		idDataRoles.put(id, a);
		dataRoleIds.put(a, id);
	}
	
	/**
	 * Set the inclusion id of the annotation role.
	 * 
	 * @param a
	 * @param id
	 */
	public void setId(final DLLAnnotationRoleBase a, final int id) {
		idAnnotationRoles.put(id, a);
		annotationRoleIds.put(a, id);
	}
}
