/*
 * Pairs a raw count with its unit, either Seconds or Millis, without converting between them.
 */
package com.dramevik.capturesdk

public sealed class TimeSpan(val value: Long) {
    public class Seconds(value: Long) : TimeSpan(value)
    public class Millis(value: Long) : TimeSpan(value)
}
