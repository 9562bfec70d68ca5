/*
 * An unchecked exception with a message, thrown when an HL7 aECG export precondition fails.
 */
package ch.schiller.semaft.app.hl7aecg;

public class HL7AecgException extends RuntimeException {
  public HL7AecgException(String s) {
    super(s);
  }
}
