/*
 * Represents a one-argument function applied to a term, which may itself be a call, so calls nest.
 * Equality and hashing combine the function name with the argument's own equals and hashCode.
 */
package edu.pelvolix.ps.datalog;

public class UnaryFunctionCall implements ITerm {

    protected String m_functionName;
    protected ITerm m_argument;

    public UnaryFunctionCall(final String functionName, final ITerm argument) {
        this.m_functionName = functionName;
        this.m_argument = argument;
    }

    public String getFunctionName() {
        return this.m_functionName;
    }

    public ITerm getArgument() {
        return this.m_argument;
    }

    public ITerm getCallTerm() {
        // Follows arguments down to the first term that is not a call: for f(g(X)) it returns X.
        ITerm term = this;
        while (term instanceof UnaryFunctionCall)
            term = ((UnaryFunctionCall) term).getArgument();
        return term;
    }

    @Override
    public int getDepth() {
        // Each nesting level adds one, so f(g(X)) has depth 1 + 1 + 0 = 2.
        return 1 + this.m_argument.getDepth();
    }

    @Override
    public String toString() {
        return this.m_functionName + "(" + this.m_argument.toString() + ")";
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;

        if (!(other instanceof UnaryFunctionCall)) return false;

        final UnaryFunctionCall otherUnaryFunctionCall = (UnaryFunctionCall) other;
        if (this.m_functionName.equals(otherUnaryFunctionCall.m_functionName)
                && this.m_argument.equals(otherUnaryFunctionCall.m_argument)) return true;

        return false;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, since both use only the name and the argument.
        return this.m_functionName.hashCode() * 7 + this.m_argument.hashCode();
    }

}
