/*
 * Combines commands into one whose privilege set is the union of its parts, checked once before
 * any part runs. execute calls each part's run in list order and stops at the first part that ends
 * CANCELED or ERROR, or throws, copying that state. If every part passes, it ends FINISHED.
 */
package ch.schiller.semaft.app.automation;

import ch.schiller.commons.Strings;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Runs a list of commands in a predefined order. The command requires the privileges of all
 * enclosed commands.
 */
public final class CompoundCommand extends Command {
	private static final Logger LOG = LoggerFactory.getLogger(CompoundCommand.class);

	private final List<Command> commandList = new ArrayList<>();

	public CompoundCommand(boolean isShutdownOnErrorOrComplete, Command... commands) {
		super(isShutdownOnErrorOrComplete, getMergedPrivileges(commands));
		for (Command command : commands) {
			commandList.add(command);
		}
	}

	/**
	 * EnumSet drops duplicates, so a privilege required by two parts appears once.
	 */
	private static EPrivilege[] getMergedPrivileges(Command[] commands) {
		Set<EPrivilege> privileges = EnumSet.noneOf(EPrivilege.class);
		for (Command command : commands) {
			privileges.addAll(command.getPrivileges());
		}

		return privileges.toArray(new EPrivilege[privileges.size()]);
	}

	@Override
	public String getDisplayName() {
		List<String> commandNames = new ArrayList<>();
		for (Command command : commandList) {
			commandNames.add(command.getDisplayName());
		}
		// Joins with a comma and no space, e.g. parts named A and B give "A,B".
		return Strings.join(commandNames, ",");
	}

	@Override
	public void execute() {
		setCommandState(ECommandState.RUNNING);

		for (Command command : commandList) {

			try {
				// execute runs on the FX thread, so each part's run executes inline and its state
				// is final when read below.
				command.run();
				switch (command.getCommandState()) {
				case CANCELED:
					setCommandState(ECommandState.CANCELED);
					break;
				case ERROR:
					setCommandState(ECommandState.ERROR);
					break;
				default:
					break;
				}
			} catch (Exception ex) {
				LOG.error("Sub-Command failed to execute", ex);
				setCommandState(ECommandState.ERROR);
			}

			// Leaves the loop at the first part that failed or was canceled, so later parts never
			// run.
			if (getCommandState() != ECommandState.RUNNING) {
				break;
			}
		}

		if (getCommandState() == ECommandState.RUNNING) {
			setCommandState(ECommandState.FINISHED);
		}
	}
}
