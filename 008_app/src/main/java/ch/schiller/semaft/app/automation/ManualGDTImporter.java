/*
 * Manual import of GDT files: reads all pending GDT messages, requires exactly one, and passes it
 * to GDTImportService. The startup path always passes true as the shutdown flag, so completion or
 * failure there can end the program. The user-triggered path first requires manual import mode and
 * passes false. Any exception shows an error dialog with the exception's localized message.
 */
package ch.schiller.semaft.app.automation;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.recording.gdt.IGDTConfigProvider;
import ch.schiller.recording.gdt.importer.GDTImportFileReader;
import ch.schiller.recording.gdt.message.GDTMessage;
import ch.schiller.semaft.activity.ManualImporter;
import ch.schiller.semaft.app.external.imp.gdt.GDTImportService;
import ch.schiller.semaft.settings.importexport.EImportInterface;
import ch.schiller.semaft.settings.importexport.EImportMode;
import ch.schiller.semaft.settings.importexport.ImportSettings;
import ch.schiller.ui.FTDialog;

import java.util.List;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Manual importer for GDT files. Exactly one GDT message is read from the import files and
 * processed by the normal GDT import procedure.
 */
public final class ManualGDTImporter extends ManualImporter {
	private static final Logger LOG = LoggerFactory.getLogger(ManualGDTImporter.class);

	@Override
	public EImportInterface getSupportedImportInterface() {
		return EImportInterface.GDT;
	}

	@Override
	public void importStartupFile() {
		importFile(true);
	}

	@Override
	public void importFile() {
		// Outside manual mode the user is told the settings are wrong, and false means no shutdown
		// follows.
		if (ImportSettings.MODE.get() != EImportMode.Manual) {
			showImportSettingsNotOKDialog(false);
			return;
		}
		importFile(false);
	}

	private void importFile(boolean shutdownOnErrorOrComplete) {
		try {
			if (!ServiceLookup.lookup(IGDTConfigProvider.class).isImportSettingOK()) {
				showImportSettingsNotOKDialog(shutdownOnErrorOrComplete);
				return;
			}

			List<GDTMessage> gdtMessages = ServiceLookup.lookup(GDTImportFileReader.class)
						.getGdtMessages(Integer.MAX_VALUE, true);
			// Zero messages and more than one both abort, e.g. two messages give the count dialog
			// with 2.
			if (gdtMessages.size() != 1) {
				showImportFileCountWrongDialog(gdtMessages.size(), shutdownOnErrorOrComplete);
				return;
			}
			ServiceLookup.lookup(GDTImportService.class)
						.processMessage(gdtMessages.get(0), shutdownOnErrorOrComplete);
		} catch (Exception e) {
			LOG.error("Error while processing GDT File", e);
			FTDialog dialog = new FTDialog(I18N.translate(ManualGDTImporter.class, "ManualGDTImporter.GDTImportFailed.Title"),
					e.getLocalizedMessage(), Alert.AlertType.ERROR, "ImportExportFileGDTErrorDialog");
			dialog.addButton(ButtonType.OK, "OkButton");
			// After OK the program shuts down only if the startup path set the flag.
			dialog.showDialogAndWait().filter(response -> response == ButtonType.OK).ifPresent(response -> shutdownIfNecessary(shutdownOnErrorOrComplete));
		}
	}
}
