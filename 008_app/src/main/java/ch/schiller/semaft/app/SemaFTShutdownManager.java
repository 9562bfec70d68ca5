/*
 * Both restart and shutdown end the JavaFX application through Platform.exit, whatever the force
 * flag is.
 */
package ch.schiller.semaft.app;

import ch.schiller.services.IShutdown;

import javafx.application.Platform;

public final class SemaFTShutdownManager implements IShutdown {

	public void restart(final boolean force) {
		Platform.exit();
	}

	@Override
	public void shutdown(final boolean force) {
		Platform.exit();
	}
}
