/*
 * Base for runnable commands that check privileges and then run their execute body on the JavaFX
 * application thread, tracking progress as an ECommandState. run hands the work to the FX thread
 * if needed, where runInFxApplicationThread sets RUNNING, checks privileges through
 * ISecuritySubject, and calls execute. It then marks FINISHED unless execute set another state, or
 * marks ERROR on missing privileges or an exception. The error and privilege dialogs call
 * shutdownIfNecessary after OK, which ends the program only when the constructor flag was set.
 */
package ch.schiller.semaft.app.automation;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.services.IShutdown;
import ch.schiller.ui.FTDialog;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Command. Supports privileges and a shutdown mechanism.
 * If configured, the program is shut down after the error or privilege dialog of a command is confirmed.
 */
public abstract class Command implements Runnable {
	private static final Logger LOG = LoggerFactory.getLogger(Command.class);

	/**
	 * Fixed-size list over the varargs array; an empty array means the command needs no
	 * privileges.
	 */
	private final List<EPrivilege> privileges;
	private ECommandState commandState = ECommandState.NEW;
	private boolean isShutdownOnErrorOrComplete = false;

	public Command(boolean isShutdownOnErrorOrComplete, EPrivilege... privileges) {
		this.privileges = Arrays.asList(privileges);
		this.isShutdownOnErrorOrComplete = isShutdownOnErrorOrComplete;
	}

	protected abstract void execute();

	public abstract String getDisplayName();

	public final Collection<EPrivilege> getPrivileges() {
		return Collections.unmodifiableCollection(privileges);
	}

	public final ECommandState getCommandState() {
		return commandState;
	}

	public final void setCommandState(ECommandState commandState) {
		this.commandState = commandState;
	}

	@Override
	public final void run() {
		// May be called from any thread; execute always runs on the FX thread, so a caller on
		// another thread returns before the command has run.
		if (Platform.isFxApplicationThread()) {
			runInFxApplicationThread();
		} else {
			Platform.runLater(this::runInFxApplicationThread);
		}
	}

	private void runInFxApplicationThread() {
		setCommandState(ECommandState.RUNNING);
		try {
			if (checkPrivileges()) {
				execute();
				// Only RUNNING is promoted to FINISHED, so a state that execute set itself, such
				// as CANCELED or ERROR, is kept.
				if (commandState == ECommandState.RUNNING) {
					setCommandState(ECommandState.FINISHED);
				}
			} else {
				setCommandState(ECommandState.ERROR);
			}
		} catch (Exception ex) {
			LOG.error("Error while processing command", ex);
			setCommandState(ECommandState.ERROR);
			if (Platform.isFxApplicationThread()) {
				showErrorDialog(ex);
			} else {
				Platform.runLater(() -> showErrorDialog(ex));
			}
		}
	}

	private void showErrorDialog(@Nonnull Exception ex) {
		LOG.error("Exception executing command", ex);
		FTDialog dialog = new FTDialog(I18N.translate(Command.class, "Command.GeneralError.Title"),
				I18N.translate(Command.class, "Command.GeneralError.Text", getDisplayName()), Alert.AlertType.ERROR,
				"GeneralCommandError");
		dialog.addButton(ButtonType.OK, "OkButton");
		// Shutdown happens only when the dialog closes with OK; any other result skips it.
		dialog.showDialogAndWait().filter(response -> response == ButtonType.OK)
				.ifPresent(response -> shutdownIfNecessary());
	}

	private boolean checkPrivileges() {
		// No required privileges means no security lookup and no dialog.
		if (privileges.isEmpty()) {
			return true;
		}
		boolean hasPrivilege = ServiceLookup.lookup(ISecuritySubject.class)
				.hasPermissions(privileges.toArray(new EPrivilege[privileges.size()]));
		if (!hasPrivilege) {
			// The dialog is queued with runLater, so checkPrivileges returns false and the state
			// becomes ERROR before the user sees it.
			Platform.runLater(() -> {
				FTDialog dialog = new FTDialog(I18N.translate(Command.class, "Command.InsufficientPrivilege.Title"),
						I18N.translate(Command.class, "Command.InsufficientPrivilege.Text", getDisplayName(),
								getPrivilegesString()), Alert.AlertType.ERROR, "InsufficientPrivilegeDialog");
				dialog.addButton(ButtonType.OK, "OkButton");
				dialog.showDialogAndWait().filter(response -> response == ButtonType.OK)
						.ifPresent(response -> shutdownIfNecessary());
			});
			LOG.error("User has insufficient privileges to execute command {}", getDisplayName());
		}

		return hasPrivilege;
	}

	/**
	 * Shutdown the application if the command is configured to do so.
	 */
	protected void shutdownIfNecessary() {
		if (isShutdownOnErrorOrComplete) {
			ServiceLookup.lookup(IShutdown.class).shutdown(true);
		}
	}

	protected boolean isShutdownOnErrorOrComplete() {
		return isShutdownOnErrorOrComplete;
	}

	private String getPrivilegesString() {
		// Builds a comma-separated list of translated privilege names, e.g. two privileges give
		// "A, B"; the loop returns right after appending index iMax, so no trailing separator is
		// written.
		if (privileges == null || privileges.isEmpty()) { return "-"; } //$NON-NLS-1$
		int iMax = privileges.size() - 1;
		StringBuilder b = new StringBuilder();
		for (int i = 0;; i++) {
			b.append(EnumTranslator.translate(privileges.get(i)));
			if (i == iMax) {
				return b.toString();
			}
			b.append(", "); //$NON-NLS-1$
		}
	}
}
