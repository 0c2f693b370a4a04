package unnamed;

import org.threeten.bp.temporal.Temporal;

/**
 * The generic addTo returns the caller's own temporal type, so results need no cast after adding.
 */
public interface TemporalUnit {
  /**
   * Checks whether this unit is date-based.
   *
   * @return true if this unit is date-based
   */
  boolean isDateBased();

  /**
   * Adds an amount of this unit to a temporal object.
   *
   * @param temporal the temporal object to add to
   * @param amount   the amount of this unit to add, positive or negative
   * @return the resulting temporal with the unit added
   */
  <R extends Temporal> R addTo(R temporal, long amount);

  /**
   * Calculates the amount of time between two temporal objects in terms of this unit.
   *
   * @param start  the start temporal object
   * @param end    the end temporal object
   * @return the amount of time between start and end in terms of this unit
   */
  long between(Temporal start, Temporal end);
}
