package ch.schiller.semaft.activity;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaft.settings.importexport.EImportInterface;
import ch.schiller.semaft.settings.importexport.ImportSettings;
import ch.schiller.services.IShutdown;
import ch.schiller.ui.FTDialog;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides default dialogs to be shown, if the manual import failed.
 */
public abstract class ManualImporter {

	/**
	 * Button id shared by the OK button of all three dialogs below, so each dialog's OK button
	 * carries the same id.
	 */
	private static final String SQUISH_ID_OK = "OkButton";

	private static final Logger LOG = LoggerFactory.getLogger(ManualImporter.class);

	/** Called, if files should be imported manually. */
	public abstract void importFile();

	/** Called, if files should be imported on startup. */
	public abstract void importStartupFile();

	/** Always return the import interface that is supported by this manual importer. */
	public abstract EImportInterface getSupportedImportInterface();

	/**
	 * Shows the import settings not OK dialog. If user clicks ok on it, FAFT is shutdown
	 * if shutdownOnErrorOrComplete is true.
	 */
	protected final void showImportSettingsNotOKDialog(boolean shutdownOnErrorOrComplete) {
		FTDialog dialog = new FTDialog(I18N.translate(ManualImporter.class, "ManualImporter.ConfigInvalid.Title"),
				I18N.translate(ManualImporter.class, "ManualImporter.ConfigInvalid.Message"), Alert.AlertType.ERROR, "ImportExportConfigInvalidDialog");
		dialog.addButton(ButtonType.OK, SQUISH_ID_OK);

		// Shutdown runs only when the dialog returns OK. Closing the dialog any other way gives an
		// empty result, and then nothing shuts down even when the flag is true.
		dialog.showDialogAndWait().filter(response -> response == ButtonType.OK).ifPresent(response -> shutdownIfNecessary(shutdownOnErrorOrComplete));
	}

	/**
	 * Shows the no import files dialog. If user clicks ok on it, FAFT is shutdown
	 * if shutdownOnErrorOrComplete is true.
	 */
	protected final void showNoImportFilesDialog(boolean shutdownOnErrorOrComplete) {
		FTDialog dialog = new FTDialog(I18N.translate(ManualImporter.class, "ManualImporter.NoImportFiles.Title"),
				I18N.translate(ManualImporter.class, "ManualImporter.NoImportFiles.Text"), Alert.AlertType.INFORMATION, "NoImportFilesDialog");
		dialog.addButton(ButtonType.OK, SQUISH_ID_OK);

		dialog.showDialogAndWait().filter(response -> response == ButtonType.OK).ifPresent(response -> shutdownIfNecessary(shutdownOnErrorOrComplete));
	}

	/**
	 * Shows the incorrect file count for import dialog. If user clicks ok on it, FAFT is shutdown
	 * if shutdownOnErrorOrComplete is true.
	 */
	protected final void showImportFileCountWrongDialog(int messageSize, boolean shutdownOnErrorOrComplete) {
		// The interface setting is read for both the title and the message; messageSize is passed
		// into the message as a second argument.
		FTDialog dialog = new FTDialog(
				I18N.translate(ManualImporter.class, "ManualImporter.ImportFileCountWrong.Title", EnumTranslator.translate(ImportSettings.INTERFACE.get())),
				I18N.translate(ManualImporter.class, "ManualImporter.ImportFileCountWrong.Message", EnumTranslator.translate(ImportSettings.INTERFACE.get()), messageSize),
				Alert.AlertType.ERROR, "ImportExportFileCountWrongDialog");
		// Logged before the dialog is shown, because showDialogAndWait blocks until the user
		// answers.
		LOG.info("{} Import directory: {}", ImportSettings.INTERFACE.get().name(), ImportSettings.DIRECTORY.get());
		dialog.addButton(ButtonType.OK, SQUISH_ID_OK);

		dialog.showDialogAndWait().filter(response -> response == ButtonType.OK).ifPresent(response -> shutdownIfNecessary(shutdownOnErrorOrComplete));
	}

	/**
	 * Does nothing when the flag is false; otherwise looks up IShutdown and calls shutdown(true).
	 */
	protected final void shutdownIfNecessary(boolean shutdownOnErrorOrComplete) {
		if (shutdownOnErrorOrComplete) {
			ServiceLookup.lookup(IShutdown.class).shutdown(true);
		}
	}

}
