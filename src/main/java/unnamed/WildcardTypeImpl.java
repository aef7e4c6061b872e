/*
 * Immutable WildcardType with exactly one upper bound and at most one lower bound. A lower bound
 * requires the upper bound to be Object, which gives the super form. Upper bounds come back as a
 * fresh array on each call, and equality is delegated to ec.n against any WildcardType.
 */
package unnamed;

import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.Objects;

public final class WildcardTypeImpl implements WildcardType {
  public final Type lowerBound;
  public final Type upperBound;

  /**
   * More than one lower bound, or any number of upper bounds other than one, goes to
   * ArgumentCheck.fail(). The bound that is kept must not be null, otherwise requireNonNull throws
   * NullPointerException.
   */
  public WildcardTypeImpl(Type[] upperBounds, Type[] lowerBounds) {
    if (lowerBounds.length > 1) {
      ArgumentCheck.fail();
      throw null;
    }
    if (upperBounds.length != 1) {
      ArgumentCheck.fail();
      throw null;
    }
    if (lowerBounds.length == 1) {
      Objects.requireNonNull(lowerBounds[0]);
      ec.f(lowerBounds[0]);
      if (upperBounds[0] != Object.class) {
        ArgumentCheck.fail();
        throw null;
      }
      this.lowerBound = lowerBounds[0];
      this.upperBound = Object.class;
    } else {
      Objects.requireNonNull(upperBounds[0]);
      ec.f(upperBounds[0]);
      this.lowerBound = null;
      this.upperBound = upperBounds[0];
    }
  }


  @Override
  public Type[] getUpperBounds() {
    return new Type[] {upperBound};
  }


  @Override
  public Type[] getLowerBounds() {
    return lowerBound != null ? new Type[] {lowerBound} : ec.h;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof WildcardType && ec.n(this, (WildcardType) other);
  }

  @Override
  public int hashCode() {
    // this equals Arrays.hashCode(getLowerBounds()) ^ Arrays.hashCode(getUpperBounds());
    return (lowerBound != null ? 31 + lowerBound.hashCode() : 1) ^ (31 + upperBound.hashCode());
  }

  @Override
  public String toString() {
    // There are three forms: a super clause for a lower bound, a bare ? for an Object upper bound,
    // and otherwise an extends clause.
    if (lowerBound != null) {
      return "? super " + ec.T(lowerBound);
    } else if (upperBound == Object.class) {
      return "?";
    } else {
      return "? extends " + ec.T(upperBound);
    }
  }
}
