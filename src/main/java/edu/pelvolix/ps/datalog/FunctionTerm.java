/*
 * Names a function without arguments; it has depth 0, prints as its name, and keeps Object's
 * identity-based equality.
 */
package edu.pelvolix.ps.datalog;

public class FunctionTerm implements ITerm {

    protected String m_functionName;

    public FunctionTerm(final String name) {
        this.m_functionName = name;
    }

    @Override
       public int getDepth() {
        return 0;
    }

    @Override
    public String toString() {
        return this.m_functionName;
    }

}
