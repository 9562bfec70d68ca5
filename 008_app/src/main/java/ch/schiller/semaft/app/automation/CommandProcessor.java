/*
 * Queues commands and submits them one at a time to a single-thread executor once started.
 * addCommand marks a command QUEUED and tries to dispatch the head of the queue, and a fixed-delay
 * scheduled task retries every two seconds. A command is held back while the current workflow
 * activity has a dirty data model. stop only blocks further dispatch, while shutdown also stops
 * the executor.
 */
package ch.schiller.semaft.app.automation;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.services.TaskScheduler;
import ch.schiller.ui.IDirtySupport;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Executes all commands in a single thread.
 */
public class CommandProcessor implements ICommandProcessor {
	/**
	 * One worker thread calls each submitted command's run in submission order.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private static final Logger LOG = LoggerFactory.getLogger(CommandProcessor.class);
	private final List<Command> commands = new LinkedList<>();
	private boolean started = false;
	private boolean scheduled = false;

	@Override
	public synchronized void addCommand(@Nonnull final Command command) {
		command.setCommandState(ECommandState.QUEUED);
		commands.add(command);
		if (started) {
			runNextCommand();
		}
	}

	private synchronized void runNextCommand() {
		// Both the periodic task and addCommand reach here; synchronized keeps the queue check and
		// removal together.
		if (!started || commands.isEmpty()) {
			return;
		}

		try {
			Activity<?> current = (Activity<?>) ServiceLookup.lookup(StateMachine.class).currentActivityProperty().get();
			// wait while the current activity has unsaved changes
			if (current != null && current.getDataModel() instanceof IDirtySupport
					&& ((IDirtySupport) current.getDataModel()).isDirty()) {
				return;
			}
			Command command = commands.get(0);
			commands.remove(command);
			executor.submit(command);
		} catch (Exception e) {
			LOG.error("Error executing next command", e);
		}
	}

	@Override
	public void start() {
		// The scheduled flag keeps repeated start calls from creating more than one periodic task,
		// which begins at once and repeats every 2 seconds.
		if (!scheduled) {
			scheduled = true;
			TaskScheduler.getInstance().scheduleWithFixedDelay(this::runNextCommand, 0, 2, TimeUnit.SECONDS);
		}
		started = true;
		runNextCommand();
	}

	@Override
	public void stop() {
		started = false;
	}

	@Override
	public void shutdown() {
		stop();
		executor.shutdownNow();
	}
}
