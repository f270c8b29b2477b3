/*
 * Wraps an arbitrary value as a term, with equality and hashing based on the wrapped value, so two
 * constants holding equal values compare equal. Only a String value of exactly "_" marks the
 * constant as unbound; the boolean and int constructors never set that flag.
 */
package edu.pelvolix.ps.datalog;

public class Constant implements ITerm {

    /**
     * Shared constant holding null; it prints as <null> and hashes to 0.
     */
    public static final Constant NULL = new Constant(null);
    public static final String UNBOUND = "_";

    protected Object m_value;
    protected boolean m_isUnbound = false;

    public Constant() {
        this(null);
    }

    public Constant(final Object value) {
        this.m_value = value;
        if (this.m_value instanceof String && UNBOUND.compareTo(this.m_value.toString()) == 0)
            this.m_isUnbound = true;
    }

    public Constant(final boolean value) {
        this.m_value = (value ? Boolean.TRUE : Boolean.FALSE);
    }

    public Constant(final int value) {
        this.m_value = Integer.valueOf(value);
    }

    public Object getValue() {
        return this.m_value;
    }

    @Override
    public int getDepth() {
        return 0;
    }

    public boolean isUnbound() {
        return this.m_isUnbound;
    }

    @Override
    public String toString() {
        // Booleans are bracketed, so true prints as [true], while strings and other values print
        // as their own toString.
        if (this.m_value == null)
            return "<null>";
        if (this.m_value instanceof String)
            return this.m_value.toString();
        if (this.m_value instanceof Boolean)
            return '[' + this.m_value.toString() + ']';

        return this.m_value.toString();
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other)
            return true;
        if (!(other instanceof Constant))
            return false;

        final Object otherValue = ((Constant) other).m_value;
        // Values match when both are null or are the same reference, or when the value's equals
        // accepts the other; a null value never matches a non-null one.
        if (this.m_value != otherValue
                && (this.m_value == null || !this.m_value.equals(otherValue)))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (this.m_value == null) ? 0 : this.m_value.hashCode();
    }

}
