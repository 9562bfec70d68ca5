/*
 * Imports one Sema2 patient message from import files in manual mode, started either by the user
 * or at application startup. The public entry points lead into the private importFile(boolean),
 * which checks the Sema2 import configuration, reads all patient messages and passes a message to
 * Sema2ImportService only when exactly one was read. The boolean flag travels unchanged into every
 * dialog and the import service, so a startup run can end the application after an error or after
 * completion.
 */
package ch.schiller.semaft.app.automation;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.recording.sema2.ISema2ConfigProvider;
import ch.schiller.recording.sema2.importer.Sema2ImportFileReader;
import ch.schiller.recording.sema2.message.Sema2PatientMessage;
import ch.schiller.semaft.activity.ManualImporter;
import ch.schiller.semaft.app.external.imp.sema2.Sema2ImportService;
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
 * Simple interface to start the import of files within the GUI.
 */
public final class ManualSema2Importer extends ManualImporter {

    private static final Logger LOG = LoggerFactory.getLogger(ManualSema2Importer.class);

    public ManualSema2Importer() {
    }

    @Override
    public EImportInterface getSupportedImportInterface() {
        return EImportInterface.Sema2;
    }

	/**
	 * Startup runs skip the manual-mode check that importFile() performs and pass true as the
	 * shutdown flag.
	 */
	public void importStartupFile() {
		importFile(true);
	}

    public void importFile() {
        // show import settings if not correct
        if (ImportSettings.MODE.get() != EImportMode.Manual) {
            // False is passed here, so rejecting a non-manual mode never triggers a shutdown.
            showImportSettingsNotOKDialog(false);
            return;
        }
        importFile(false);
    }

	/**
	 * Tries to import files.
	 * 
	 * @param shutdownOnErrorOrComplete if true the application terminates no matter if import is performed or canceled
	 */
	private void importFile(boolean shutdownOnErrorOrComplete) {
		try {

			// Check: Import Configuration must be correct before file-import starts;
			ISema2ConfigProvider configProvider = ServiceLookup.lookup(ISema2ConfigProvider.class);
			if (!configProvider.isImportSettingOK()) {
				showImportSettingsNotOKDialog(shutdownOnErrorOrComplete);
				return;
			}

			// Read files and get list with all Sema2 from all patients

			Sema2ImportFileReader reader = new Sema2ImportFileReader();
			// Integer.MAX_VALUE as the limit means the number of messages read is not capped
			// before the count check below.
			List<Sema2PatientMessage> sema2Messages = reader.getPatientMessages(Integer.MAX_VALUE, true);

			// process messages

            if (sema2Messages.size() == 1) {
                Sema2ImportService importer = ServiceLookup.lookup(Sema2ImportService.class);
                Sema2PatientMessage importedPatient = sema2Messages.get(0);
                importer.processMessage(importedPatient, shutdownOnErrorOrComplete);
            } else {
                showImportFileCountWrongDialog(sema2Messages.size(), shutdownOnErrorOrComplete);
            }
		} catch (Exception e) {
			// Any exception from the lookup, the reading or the processing ends up here, and the
			// dialog shows a fixed translated text rather than the exception's message.
			LOG.error("Error while processing SEMA2 File", e);
            FTDialog dialog = new FTDialog(I18N.translate(ManualSema2Importer.class, "ManualSema2Importer.Sema2ImportFailed.Title"),
                    I18N.translate(ManualSema2Importer.class, "ManualSema2Importer.Sema2ImportFailed.Text"),
                    Alert.AlertType.ERROR,
                    "ImportExportFileSema2ErrorDialog"
            );
			
			dialog.addButton(ButtonType.OK, "OkButton");
			// Shutdown is considered only when the dialog answers OK; if it returns an empty
			// result, shutdownIfNecessary is skipped.
			dialog.showDialogAndWait()
			.filter(response -> response == ButtonType.OK)
			.ifPresent(response -> shutdownIfNecessary(shutdownOnErrorOrComplete));
		}
	}
}
