/*
 * Checked exception for a failed startup step: its message is the translated text of an
 * EInitFailure, and it may carry a cause.
 */
package ch.schiller.semaft.init;

import ch.schiller.commons.EnumTranslator;

import javax.annotation.Nonnull;

public class InitException extends Exception {
  public InitException(@Nonnull EInitFailure message) {
    // Passes a null cause, so getCause returns null.
    this(message, null);
  }

  public InitException(@Nonnull EInitFailure message, Throwable cause) {
    super(EnumTranslator.translate(message), cause);
  }
}
