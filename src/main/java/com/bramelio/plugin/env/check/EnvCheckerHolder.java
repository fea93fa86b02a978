/*
 * Holds the EnvChecker singleton; the JVM creates it the first time INSTANCE is read.
 */
package com.bramelio.plugin.env.check;

final class EnvCheckerHolder
{
  static final EnvChecker INSTANCE = new EnvChecker();
}
