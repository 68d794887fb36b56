/*
 * Shared log message pattern whose {} slot takes the caught error.
 */
package com.velvilia.constants;

public final class LoggerConstants {
  public static String LOGGER_ERROR_MESSAGE = "Caught error: {}";
}
