package ch.schiller.semaft.activity.externalrecorder;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.gdt.IGDTConfigProvider;
import ch.schiller.recording.gdt.exception.GDTException;
import ch.schiller.semaft.settings.importexport.externalrecorder.ExternalRecorderSettings;
import ch.schiller.services.settings.BooleanSettingsProperty;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.FTDialog;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class which can create the command for the external ECG recorder. Also handles error dialogs and gdt
 * file export.
 */
public final class ExternalRecorderUtils {

	/**
	 * Logger used only when writing the GDT file fails.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(ExternalRecorderUtils.class);

	/**
	 * The minimum size of external recorders which are shown in a dialog, in order to get two columns.
	 */
	private static final int MIN_COUNT_FOR_TWO_COLUMNS = 7;
	private ExternalRecorderUtils() {
	}

	/**
	 * @return A list of available external recorders
	 */
	public static ObservableList<ERecordingType> loadAvailableRecorders() {
		ObservableList<ERecordingType> recorders = FXCollections.observableArrayList();

		// Recorders appear in the map's iteration order, and only those whose allow setting is
		// true are included. If none is allowed, the list is empty.
		for (Map.Entry<ERecordingType, BooleanSettingsProperty> entry : ExternalRecorderSettings.ALLOW_EXTERNAL_RECORDER
				.entrySet()) {
			if (entry.getValue().get()) {
				recorders.add(entry.getKey());
			}
		}

		// The list is wrapped read-only so callers cannot add or remove recorders.
		return FXCollections.unmodifiableObservableList(recorders);
	}

	/**
	 * Use this method if a {@link WorkItem} is available. It will generate the command with a command pattern,
	 * configured for the given select {@link ERecordingType external recording type}.
	 *
	 * @param recordingType The external recorder. The command pattern will be loaded out of the specific settings
	 * @param workitem The workitem which is needed to generate the command
	 * @return The command list which can be passed to an external process builder.
	 */
	public static List<String> startWithWorkitem(ERecordingType recordingType, WorkItem workitem) {
		String command = ExternalRecorderSettings.WORKLIST_PARAM.get(recordingType).get();

		Visit visit = workitem.getVisit();
		// The patient is read through the visit, so the work item must have a visit.
		Patient patient = workitem.getVisit().getPatient();

		return startExternal(recordingType, patient, visit, workitem, command);
	}

	/**
	 * Use this method if a {@link WorkItem} is not available. It will generate the command with a command pattern,
	 * configured for the given selected {@link ERecordingType external recording type}.<br>
	 * Please be aware that under some circumstances, the configured parameter can not be applied when only the
	 * {@link Patient} and {@link Visit} data is provided.
	 *
	 * @param recordingType The external recorder. The command pattern will be loaded out of the specific settings
	 * @param patient The patient which is needed to generate the command
	 * @param visit The visit which is needed to generate the command
	 * @return The command list which can be passed to an external process builder.
	 */
	public static List<String> startWithPatientVisit(ERecordingType recordingType, Patient patient, @Nullable Visit visit) {
		String command;
		// A visit with a blank id counts as no visit, so the patient-based pattern is used.
		if (visit == null || Strings.isBlank(visit.getVisitId())) {
			command = ExternalRecorderSettings.PDQ_BY_PATIENT_PARAM.get(recordingType).get();
		} else {
			command = ExternalRecorderSettings.PDQ_BY_VISIT_PARAM.get(recordingType).get();
		}

		return startExternal(recordingType, patient, visit, null, command);
	}

	/**
	 * Returns an empty list whenever the recorder must not be started; an error dialog has already
	 * been shown. The GDT export runs before the pattern check, so the file is written even when
	 * the pattern then turns out to be invalid.
	 */
	private static List<String> startExternal(ERecordingType recordingType, Patient patient, @Nullable Visit visit,
			@Nullable WorkItem workitem, String command) {

		// Some recorders need a gdt file to be exported before they can be started
		if (!exportGdt(recordingType, patient)) {
			return Collections.emptyList();
		}

		ExternalRecorderCommandBuilder builder = new ExternalRecorderCommandBuilder(workitem, patient, visit);
		if (!builder.commandPatternValid(command)) {
			Dialogs.showError(I18N.translate(ExternalRecorderUtils.class, "ExternalRecorderUtils.ConfigError.Title"), I18N
					.translate(ExternalRecorderUtils.class,
							"ExternalRecorderUtils.ConfigError.Text"), "ExternalRecorderConfigErrorDialog");
			return Collections.emptyList();
		}

		return builder.createCommandList(patient, visit, workitem, command);
	}

	/**
	 * Returns true when no GDT file is needed or it was written. Returns false after logging the
	 * error and showing a dialog. Settings are validated before writing, and a failure in either
	 * step is caught below.
	 */
	private static boolean exportGdt(ERecordingType recordingType, Patient patient) {
		ExternalRecorderGDTExporter exporter = new ExternalRecorderGDTExporter();
		if (!exporter.needsGdtFile(recordingType)) {
			return true;
		}

		try {
			IGDTConfigProvider provider = new ExternalRecorderGDTConfigProvider(recordingType);
			exporter.validateGDTExportSettings(provider);
			exporter.writeGdtFile(patient, recordingType, provider);
			return true;
		} catch (GDTException ex) {
			// The patient may be null here; the log then shows "null" as the id.
			LOG.error("Error while writing gdt file for patient with id (" + (patient == null ? "null" : patient
					.getPatientId()) + ")", ex);
			Dialogs.showError(I18N.translate(ExternalRecorderUtils.class,
					"ExternalRecorderUtils.GdtFileWriteError.Title"), ex.getLocalizedMessage(),
					"ExternalRecorderGdtFileWriteErrorDialog");

		} catch (Exception ex) {
			LOG.error("Error while writing gdt file for patient with id (" + (patient == null ? "null" : patient
					.getPatientId()) + ")", ex);
			Dialogs.showError(I18N.translate(ExternalRecorderUtils.class,
					"ExternalRecorderUtils.GdtFileWriteError.Title"), I18N.translate(ExternalRecorderUtils.class,
					"ExternalRecorderUtils.GdtFileWriteError.Text"), "ExternalRecorderGdtFileWriteErrorDialog");
		}

		return false;
	}

	/**
	 * Shows a dialog which lists all available external recorders. The passed <code>selectedRecorder</code> will be
	 * called as soon as the user clicked on a recorder button; the dialog is then closed.
	 *
	 * @param availableRecorders The recorders which should be shown and can be selected by the user.
	 * @param selectedRecorder The consumer which will be called with the selected recorder.
	 */
	public static void showSelectRecorderDialog(List<ERecordingType> availableRecorders,
			Consumer<ERecordingType> selectedRecorder) {
		FTDialog selectRecorderDialog = new FTDialog(I18N.translate(ExternalRecorderUtils.class,
				"ExternalRecorderUtils.SelectRecorderDialog.Title"),
				SchillerIconViewFactory.createGlyph(ESchillerIcon.ISO_START), "SelectRecorderDialog");
		selectRecorderDialog.addButton(ButtonType.CANCEL, "CancelButton");
		selectRecorderDialog.getDialogPane().getStyleClass().add("multi-option-dialog");

		GridPane gridPane = new GridPane();
		gridPane.getStyleClass().add("content-pane");

		int columnCount;
		// With fewer than 7 recorders the dialog uses one full-width column, and with 7 or more it
		// uses two columns of 50% each.
		if (availableRecorders.size() < MIN_COUNT_FOR_TWO_COLUMNS) {
			columnCount = 1;
			ColumnConstraints one = new ColumnConstraints();
			one.setPercentWidth(100);
			one.setHgrow(Priority.ALWAYS);
			gridPane.getColumnConstraints().add(one);
		} else {
			columnCount = 2;
			ColumnConstraints left = new ColumnConstraints();
			left.setPercentWidth(50);
			left.setHgrow(Priority.ALWAYS);
			ColumnConstraints right = new ColumnConstraints();
			right.setPercentWidth(50);
			right.setHgrow(Priority.ALWAYS);
			gridPane.getColumnConstraints().addAll(left, right);
		}

		int idx = 0;
		for (ERecordingType type : availableRecorders) {
			String customName = ExternalRecorderSettings.CUSTOM_NAME.get(type).get();
			Button button = new Button(Strings.isBlank(customName) ? EnumTranslator.translate(type) : customName);
			button.setId("ExternalRecorderButton." + type.name());
			// A button click sets a result so the dialog closes. The choice reaches the caller
			// only through the consumer, never through the dialog result.
			button.setOnAction((ActionEvent event) -> {
				selectRecorderDialog.setResult(ButtonType.CANCEL);
				selectedRecorder.accept(type);
			});
			// Buttons fill row by row. With two columns, idx 0 goes to (0,0), 1 to (1,0) and 2 to
			// (0,1).
			gridPane.add(button, idx % columnCount, idx/columnCount);
			idx++;
		}

		selectRecorderDialog.getDialogPane().setContent(gridPane);
		selectRecorderDialog.showDialog();
	}
}
