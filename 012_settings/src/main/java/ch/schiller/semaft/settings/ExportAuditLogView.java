/*
 * Lets the user export the audit log to a file of their choice through an AuditLogExportService
 * that runs as a background job. The exportTarget and exportFilename properties are the shared
 * state: the text fields and the directory chooser write to them, and the service's location and
 * filename are bound to them. onCreate must call initializeExportService before binding the export
 * button, because that binding reads the service's running state. A successful export shows a
 * notification whose Open action closes it and opens the file with the desktop's default
 * application. A failed export logs the error and shows an error dialog.
 */
package ch.schiller.semaft.settings;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.base.Notifications;
import ch.schiller.services.auditmessage.AuditLogExportService;
import ch.schiller.settings.ESettingsViews;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import java.awt.Desktop;
import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.Popup;
import javafx.util.StringConverter;

import javax.annotation.Nullable;

import org.controlsfx.control.action.Action;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportAuditLogView extends ActivityView {
	
	private static final Logger LOG = LoggerFactory.getLogger(ExportAuditLogView.class);
	/**
	 * Starts at the path from getUserWritablePath, which is null when user.home is blank; in that
	 * case the export button stays disabled through the isNull binding until a directory is chosen
	 * or typed.
	 */
	private final ObjectProperty<Path> exportTarget = new SimpleObjectProperty<>(getUserWritablePath());
	/**
	 * The service's filename is bound to this property, so edits in the filename field reach the
	 * service directly.
	 */
	private final StringProperty exportFilename = new SimpleStringProperty("auditlog.txt");
	/**
	 * Null until onCreate runs initializeExportService; export, the button binding and the success
	 * and failure handlers all depend on it being set.
	 */
	private AuditLogExportService exportService;
	/**
	 * Holds the most recent success notification so that openAuditLog can hide it; each successful
	 * export replaces it.
	 */
	private Popup popup;

	public ExportAuditLogView(final Navigator navigator) {
		super(navigator, ESettingsViews.ExportAuditLogView, ESchillerIcon.HISTORY.createIconLabel());
	}
	
	@Override
	protected Region onCreate() {
		// Must come before the export button binding below, because that binding calls
		// exportService.runningProperty() and would fail on a null service.
		this.initializeExportService();
		
		final Label infoLabel = new Label(I18N.translate(ExportAuditLogView.class, "ExportAuditLogView.Info"));
		infoLabel.setWrapText(true);
		infoLabel.setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.INFO_CIRCLE));
		infoLabel.getStyleClass().add("info-label");

		final Label targetLabel = new Label(I18N.translate(ExportAuditLogView.class, "ExportAuditLogView.ExportTarget"));
		final Label filenameLabel = new Label(I18N.translate(ExportAuditLogView.class, "ExportAuditLogView.FileName"));
		
		final TextField targetTextField = new TextField();
		// Two-way link through PathConverter: typed text is turned into a Path with Paths.get, and
		// paths set by the directory chooser are shown as text.
		targetTextField.textProperty().bindBidirectional(this.exportTarget, new PathConverter());

		final TextField filenameTextField = new TextField();
		filenameTextField.textProperty().bindBidirectional(this.exportFilename);
		
		final Button directoryButton = new Button(I18N.translate(ExportAuditLogView.class, "ExportAuditLogView.SelectDirectory"));
		directoryButton.setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.FOLDER));
		directoryButton.setMaxWidth(Integer.MAX_VALUE);
		directoryButton.setOnAction(event -> {
			final DirectoryChooser directoryChooser = new DirectoryChooser();
			// The chooser starts in the current target only when that path exists as a directory;
			// otherwise it opens in its own default location.
			if (exportTarget.get() != null && exportTarget.get().toFile().isDirectory()) {
				directoryChooser.setInitialDirectory(new File(exportTarget.get().toUri()));
			}
			directoryChooser.setTitle(I18N.translate(ExportAuditLogView.class, "ExportAuditLogView.Filechooser.Title"));
			// Has no owner window; showDialog returns null on cancel, which leaves the current
			// target unchanged.
			final File file = directoryChooser.showDialog(null);
			if (file != null) {
				exportTarget.set(file.toPath());
			}
		});
		
		final Button exportButton = new Button(I18N.translate(ExportAuditLogView.class, "ExportAuditLogView.ExportSettings"), SchillerIconViewFactory.createGlyph(ESchillerIcon.EXPORT));
		// Passes false so that an existing file triggers the overwrite question before anything is
		// written.
		exportButton.setOnAction(event -> export(false));
		// Disabled while an export is running, when no target path is set, or when the filename is
		// empty, so export never starts without a location and a name.
		exportButton.disableProperty().bind(exportService.runningProperty().or(this.exportTarget.isNull()).or(this.exportFilename.isEmpty()));
		exportButton.setMaxWidth(Integer.MAX_VALUE);
		
		GridPane.setHgrow(targetLabel, Priority.NEVER);
		GridPane.setHgrow(filenameLabel, Priority.NEVER);
		GridPane.setHgrow(targetTextField, Priority.ALWAYS);
		GridPane.setHgrow(filenameTextField, Priority.ALWAYS);
		GridPane.setHgrow(directoryButton, Priority.NEVER);
		GridPane.setHgrow(exportButton, Priority.NEVER);
		
        final GridPane grid = new GridPane();
        grid.getStyleClass().add("settings-view-grid");
        // The info text spans every column of row 0; the label, field and button rows below it
        // share three columns.
        grid.add(infoLabel, 0, 0, Integer.MAX_VALUE, 1);
        grid.addRow(1, targetLabel, targetTextField, directoryButton);
        grid.addRow(2, filenameLabel, filenameTextField, exportButton);

        final VBox vbox = new VBox();
        vbox.getStyleClass().add("settings-view-vbox");
        vbox.getChildren().addAll(new Separator(Orientation.HORIZONTAL), grid, new Separator(Orientation.HORIZONTAL));
        
        return vbox;
	}

	
	private void initializeExportService() {
		this.exportService = new AuditLogExportService();
		// Binding rather than copying keeps the service in step with later edits; a restarted
		// export writes to whatever the fields hold at that moment.
		this.exportService.filenameProperty().bind(this.exportFilename);
		this.exportService.locationProperty().bind(this.exportTarget);
		// Passes the exception recorded by the failed service to exportFailed.
		this.exportService.setOnFailed(event -> exportFailed(event.getSource().getException()));
		this.exportService.setOnSucceeded(event -> exportFinished());
	}

	private void export(final boolean force) {
		// If the service reports the file already exists and force is false, asks for confirmation
		// first. Only a YES answer calls export(true), which skips this check and restarts the
		// service; any other answer, or closing the dialog, exports nothing.
		if(this.exportService.doesExportFileExist() && !force) {
			Dialogs.showConfirmation(
					I18N.translate(ExportAuditLogView.class, "ExportAuditLogView.FilePresent.Dialog.Title"),
					I18N.translate(ExportAuditLogView.class, "ExportAuditLogView.FilePresent.Dialog.Message"),
					"ConfirmOverwriteAuditLogDialog") //$NON-NLS-1$
			.filter(response -> response.getButtonData() == ButtonBar.ButtonData.YES)
			.ifPresent(response -> export(true));
		} else {
			// Starts the export again each time, using the bound location and filename.
			this.exportService.restart();
		}
	}
	
	private void exportFinished() {
		// Stored so that the Open action in this notification can close it later.
		this.popup = Notifications.create()
				.title(I18N.translate(ExportAuditLogView.class, "ExportAuditLogView.ExportFinished.Title"))
				.text(I18N.translate(ExportAuditLogView.class, "ExportAuditLogView.ExportFinished.Message"))
				.action(new Action(I18N.translate(ExportAuditLogView.class, "ExportAuditLogView.Open"), event -> openAuditLog()))
				.owner(ServiceLookup.lookup(IApplicationWindow.class))
				.position(Pos.TOP_RIGHT)
				.showInformation();
	}
	

	private void openAuditLog() {
		// Hides the notification before opening, so it goes away even if opening the file fails.
		Notifications.NotificationPopupHandler.getInstance().hide(this.popup, Pos.TOP_RIGHT);
		try {
			// Rebuilds the file path from the current properties, for example a target of
			// /home/u/Documents and the name auditlog.txt give /home/u/Documents/auditlog.txt; any
			// exception, including a null target, ends in the catch block below.
			Desktop.getDesktop().open(this.exportTarget.get().resolve(this.exportFilename.get()).toFile());
		} catch(final Exception ex) {
			LOG.error("Open AuditLog failed", ex);
			Dialogs.showError(
					I18N.translate(ExportAuditLogView.class, "ExportAuditLogView.OpenError.Title"),
					I18N.translate(ExportAuditLogView.class, "ExportAuditLogView.OpenError.Text"),
					"AuzditLogOpenErrorDialog");
		}
		
	}

	private void exportFailed(final Throwable t) {
		LoggerFactory.getLogger(ExportAuditLogView.class).error("Error exporting settings.", t);
		Dialogs.showError(I18N.translate(ExportAuditLogView.class, "ExportAuditLogView.ExportFailed.Dialog.Title"), //$NON-NLS-1$
				I18N.translate(ExportAuditLogView.class, "ExportAuditLogView.ExportFailed.Dialog.Message"), "AuditLogExportErrorDialog");
	}
	
	@Nullable 
	private static Path getUserWritablePath() {
		final String userHome = System.getProperty("user.home");
		if(Strings.isBlank(userHome)) {
			return null;
		}
		
		final Path userHomePath = FileSystems.getDefault().getPath(userHome);
		final Path userDocumentsPath = FileSystems.getDefault().getPath(userHome, "Documents"); //$NON-NLS-1$
		if(Files.exists(userDocumentsPath)) {
			return userDocumentsPath;
		} else {
			return userHomePath;
		}
	}
	
	/**
	 * Turns Path values into text and back for the target field; null maps to null in both
	 * directions, and parsing uses the default file system, so relative text stays a relative
	 * path.
	 */
	private final class PathConverter extends StringConverter<Path> {

		@Override
		public String toString(final Path path) {
			if(path == null) {
				return null;
			} else {
				return path.toString();
			}
		}

		@Override
		public Path fromString(final String string) {
			if(string == null) {
				return null;
			} else {
				return Paths.get(string);
			}
		}
		
	}

}
