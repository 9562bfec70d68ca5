/*
 * Names three device modes as plain enum constants, UNKNOWN among them.
 */
package ch.schiller.semaft.init;

public enum EDeviceMode {
  UNKNOWN, SEMA, SDS
}
