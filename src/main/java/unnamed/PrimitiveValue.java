package unnamed;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * A class representing an object type that can be used to hold primitive
 * values.
 * A primitive object can hold ints, longs, shorts, floats, doubles, bytes,
 * Strings, BigIntegers, BigDecimals, chars, or booleans.
 */
public final class PrimitiveValue extends ValueElement {
	/**
	 * Types setValue accepts besides Number and String, tested against the value's runtime class
	 * with isAssignableFrom.
	 */
	public static final Class<?>[] VALUE_TYPES = {
        int.class,
        long.class,
        short.class,
        float.class,
        double.class,
        byte.class,
        boolean.class,
        char.class,
        Integer.class,
        Long.class,
        Short.class,
        Float.class,
        Double.class,
        Byte.class,
        Boolean.class,
        Character.class,
    };
	public Object value;

    /**
     * A convenience method to check if an object is a Number and represents an
     * integral type.
     *
     * @param primitive the primitive to check
     * @return true if the input is an int, byte, short, long, BigInteger
     */
    public static boolean isIntegralValue(final PrimitiveValue primitive) {
        // A null value or any non-Number gives false; BigInteger counts as integral, while floats,
        // doubles and BigDecimal do not.
        Object value = primitive.value;
        if (value instanceof Number) {
            Number num = (Number) value;
            return num instanceof BigInteger
                || num instanceof Long
                || num instanceof Integer
                || num instanceof Short
                || num instanceof Byte;
        }
        return false;
    }

    /**
     * Returns this element as a String.
     *
     * @return this element as a String.
     */
    @Override
    public String getAsString() {
        Object value = this.value;
        // Numbers go through getAsNumber and Booleans through toString; anything else is cast to
        // String, so a null value returns null.
        if (value instanceof Number) {
            return getAsNumber().toString();
        }
        else if (value instanceof Boolean) {
            return ((Boolean) value).toString();
        }
        else {
            return (String) value;
        }
    }
 
	/**
     * Returns this element as a boolean
     *
     * @return this element as a boolean.
     */
    public boolean getAsBoolean() {
        Object value = this.value;
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        // A non-Boolean value is parsed, and only "true" in any letter case gives true, so "1" or
        // "yes" give false.
        return Boolean.parseBoolean(getAsString());
    }

    /**
     * Returns this element as a number.
     *
     * @return this element as a number.
     */
    public Number getAsNumber() {
        Object value = this.value;
        if (value instanceof String) {
            // String values come back wrapped in a StringBackedNumber rather than parsed here.
            return new StringBackedNumber((String) value);
        } else {
            return (Number) value;
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        final PrimitiveValue other = (PrimitiveValue) obj;
        // A null value equals only another null value.
        if (value == null) {
            if (other.value == null) {
                return true;
            }
        } else if (isIntegralValue(this) && isIntegralValue(other)) {
            // Integral values compare as longs, so Integer 5 equals Long 5L and Byte 5.
            return getAsNumber().longValue() == other.getAsNumber().longValue();
        } else if (value instanceof Number && other.value instanceof Number) {
            // Other numeric pairs compare as doubles, so 1.0f equals 1.0d, and NaN is treated as
            // equal to NaN.
            final double a = getAsNumber().doubleValue();
            final double b = other.getAsNumber().doubleValue();
            return a == b || Double.isNaN(a) && Double.isNaN(b);
        } else {
            return value.equals(other.value);
        }
        return false;
    }

	public void setValue(Serializable value) {
        if (value instanceof Character) {
            // A Character is stored as a one-character String, so it equals a PrimitiveValue
            // holding that same String.
            this.value = String.valueOf(((Character) value).charValue());
        }
        else {
            boolean isPrimitive
                = value instanceof Number
                || value instanceof String;
            if (!isPrimitive) {
                // A null argument fails both instanceof tests and then throws NullPointerException
                // here.
                Class<?> c = value.getClass();
                for (Class<?> t : VALUE_TYPES) {
                    if (t.isAssignableFrom(c)) {
                        isPrimitive = true;
                        break;
                    }
                }
            }
            TransactionHelper.checkArgument(isPrimitive);
            this.value = value;
        }
    }

	@Override
    public int hashCode() {
        if (value == null) {
            return 31;
        }
        // Integral values hash their long value the same way equals compares them: 5 hashes to 5 ^
        // (5 >>> 32) = 5.
        if (isIntegralValue(this)) {
            long value = getAsNumber().longValue();
            return (int) (value ^ (value >>> 32));
        }
        if (value instanceof Number) {
            // Other numbers hash the bit pattern of their double value.
            long value = Double.doubleToLongBits(getAsNumber().doubleValue());
            return (int) (value ^ (value >>> 32));
        }
        return value.hashCode();
    }
}
