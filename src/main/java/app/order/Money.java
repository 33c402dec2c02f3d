/*
 * An immutable amount held as whole units plus a nanos part, created through a builder whose
 * fields both start at zero.
 */
package app.order;

public final class Money {
  private final long units;
  private final long nanos;

  /**
   * Package-private, so outside code must use builder(). Both values are stored as given, with no
   * normalizing of nanos into units.
   */
  Money(long units, long nanos) {
    this.units = units;
    this.nanos = nanos;
  }

  public static Builder builder() {
    return new Builder();
  }

  public long getNanos() {
    return nanos;
  }

  public long getUnits() {
    return units;
  }

  /**
   * {@link Money Builder}
   */
  public static final class Builder {
    private long units = 0L;
    private long nanos = 0L;

    Builder() {
    }

    public Money build() {
      return new Money(units,nanos);
    }

    public Builder setNanos(long nanos) {
      this.nanos = nanos;
      return this;
    }

    public Builder setUnits(long units) {
      this.units = units;
      return this;
    }
  }

  /**
   * Built with both fields at zero.
   */
  private static final Money ZERO = Money.builder().build();
}
