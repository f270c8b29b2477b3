package com.clarkparsia.owlgres.abox;

/**
 * The ABox of a knowledge base. Its assertions are kept in the relations of the store; they are
 * added through StoreBase.addAssertion(s).
 */
public class DLLABox {
}
