/*
 * Holds a single shared Long constant whose value is zero.
 */
package com.xy.h5game;

public final class GameConstants
{
  public static final Long ZERO_ID = 0L;
}
