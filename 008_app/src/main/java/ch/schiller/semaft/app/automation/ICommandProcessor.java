/*
 * Contract for queueing commands and starting, stopping or ending their dispatch.
 */
package ch.schiller.semaft.app.automation;

import javax.annotation.Nonnull;

public interface ICommandProcessor {
	void addCommand(@Nonnull final Command command);
	void start();
	void stop();
	void shutdown();
}
