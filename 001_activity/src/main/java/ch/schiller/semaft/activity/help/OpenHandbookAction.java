/*
 * Opens the handbook PDF from the global application directory with the desktop's default
 * application when the action's event handler fires. open first checks that the file exists and is
 * readable before handing it to the desktop. Each failure path ends in a warning or error dialog.
 */
package ch.schiller.semaft.activity.help;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.init.programdata.AbstractProgramData;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityAction;

import java.awt.Desktop;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action for opening the handbook.pdf file.
 *
 */
public final class OpenHandbookAction extends ActivityAction {
	/**
	 * HelpLayoutSettings also uses this key to place this action in the help activity bar.
	 */
	public static final String KEY = "OpenHandbookAction";

	private static final String HANDBOOK_FILENAME = "handbook.pdf";

	private static final Logger LOG = LoggerFactory.getLogger(OpenHandbookAction.class);

	public OpenHandbookAction() {
		super(KEY, I18N.translate(OpenHandbookAction.class, "OpenHandbookAction.Caption"), null);
		setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.BOOK));
		setEventHandler(e -> {
			open();
		});
	}

	private void open() {
		Path handbookPath = ServiceLookup.lookup(AbstractProgramData.class).getGlobalApplicationPath();
		Path pdfFile = handbookPath.resolve(HANDBOOK_FILENAME);

		// A missing file gives a warning that names the directory, while a file that is present
		// but unreadable gives the error dialog instead.
		if (!Files.exists(pdfFile)) {
			displayFileNotFoundDialog(handbookPath);
		} else if (!Files.isReadable(pdfFile)) {
			displayFileOpenErrorDialog(handbookPath);
		} else {
			try {
				Desktop.getDesktop().open(pdfFile.toFile());
			} catch (IOException ex) {
				// The exception is logged here because the dialog shows only the file path and
				// name.
				LOG.error("Error while reading handbook pdf", ex);
				displayFileOpenErrorDialog(handbookPath);
			}
		}
	}

	private void displayFileNotFoundDialog(Path handbookPath) {
		Dialogs.showWarning(
				I18N.translate(OpenHandbookAction.class, "OpenHandbookAction.FileNotFoundDialog.Title", HANDBOOK_FILENAME),
				I18N.translate(
						OpenHandbookAction.class, "OpenHandbookAction.FileNotFoundDialog.Text", HANDBOOK_FILENAME, handbookPath), //
				"HandbookNotFoundDialog");
	}

	/**
	 * Unlike the not-found dialog, this text gets the full file path first and the file name
	 * second.
	 */
	private void displayFileOpenErrorDialog(Path handbookPath) {
		Dialogs.showError(
				I18N.translate(OpenHandbookAction.class, "OpenHandbookAction.FileOpenErrorDialog.Title", HANDBOOK_FILENAME), //
				I18N.translate(
						OpenHandbookAction.class,//
						"OpenHandbookAction.FileOpenErrorDialog.Text",//
						handbookPath.resolve(HANDBOOK_FILENAME),//
						HANDBOOK_FILENAME),//
				"HandbookOpenErrorDialog");
	}
}
