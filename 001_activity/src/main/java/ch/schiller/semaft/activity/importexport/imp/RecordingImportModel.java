/*
 * Holds the observable state of the import workflow for the UI. It covers the files found,
 * selected and sorted, the patient list, the current file, patient and visit selections, the scan
 * and import running flags, the import options and the log lines. canAssign is a derived flag: the
 * constructor attaches listeners to the three selections so every change recomputes it. It is
 * handed out as read-only, so only this class writes it. reset empties the lists and running flags
 * but leaves the selections, the options and the patient property as they were.
 */
package ch.schiller.semaft.activity.importexport.imp;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ui.workflow.WorkflowDataModel;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * The models for the import activity
 */
public final class RecordingImportModel implements WorkflowDataModel
{
	private final ObservableList<ImportFile> searchedImports = FXCollections.observableArrayList();

	private final ObservableList<ImportFile> selectedImports = FXCollections.observableArrayList();

	private final ObservableList<ImportFile> sortedImports = FXCollections.observableArrayList();

	private final BooleanProperty formatCardBin = new SimpleBooleanProperty();

	private final BooleanProperty skipShortRecordings = new SimpleBooleanProperty();

	private final ObjectProperty<ImportFile> processedImportFile = new SimpleObjectProperty<>();

	private final ObjectProperty<ImportFile> selectedImportFile = new SimpleObjectProperty<>();

	private final ObjectProperty<SimplePatient> selectedPatient = new SimpleObjectProperty<>();

	private final ObjectProperty<Patient> patient = new SimpleObjectProperty<>();

	private final ObservableList<SimplePatient> patients = FXCollections.observableArrayList();

	private final ObjectProperty<Visit> selectedVisit = new SimpleObjectProperty<>();

	/**
	 * Both running flags start false and are put back to false by reset.
	 */
	private final BooleanProperty scanProcess = new SimpleBooleanProperty(false);

	private final BooleanProperty importProcess = new SimpleBooleanProperty(false);

	/**
	 * Written only by reEvaluateAssign and reset. Callers see it through canAssignProperty as
	 * read-only.
	 */
	private final BooleanProperty canAssign = new SimpleBooleanProperty(false);

	private final ObservableList<String> logEntries = FXCollections.observableArrayList();

	/**
	 * canAssign is forced to false here even though the selections are kept. It is recomputed only
	 * when one of the selected file, patient or visit properties changes again.
	 */
	@Override
	public void reset()
	{
		searchedImports.clear();
		selectedImports.clear();
		sortedImports.clear();
		patients.clear();

		processedImportFile.set(null);

		scanProcess.set(false);
		importProcess.set(false);

		canAssign.set(false);

		logEntries.clear();
	}

	public RecordingImportModel()
	{
		// Re-evaluate the assign state whenever a selection changes
		selectedImportFile.addListener((observable, oldValue, newValue) -> reEvaluateAssign());
		// Each listener fires only on an actual value change, so setting the same selection twice
		// does not recompute canAssign.
		selectedPatient.addListener((observable, oldValue, newValue) -> reEvaluateAssign());
		selectedVisit.addListener((observable, oldValue, newValue) -> reEvaluateAssign());
	}

	//
	// Getter & Setter
	public ObservableList<ImportFile> getSearchedImports()
	{
		return searchedImports;
	}

	public ObservableList<ImportFile> getSelectedImports()
	{
		return selectedImports;
	}

	public ObservableList<ImportFile> getSortedImports()
	{
		return sortedImports;
	}

	public ObservableList<SimplePatient> getPatients()
	{
		return patients;
	}

	public BooleanProperty formatCardBinProperty()
	{
		return formatCardBin;
	}

	public boolean isFormatCardBin()
	{
		return formatCardBin.get();
	}

	public void setFormatCardBin(boolean formatCardBin)
	{
		this.formatCardBin.set(formatCardBin);
	}

	public BooleanProperty skipShortRecordingsProperty()
	{
		return skipShortRecordings;
	}

	public boolean isSkipShortRecordings()
	{
		return skipShortRecordings.get();
	}

	public void setSkipShortRecordings(boolean skipShortRecordings)
	{
		this.skipShortRecordings.set(skipShortRecordings);
	}

	public ObjectProperty<ImportFile> selectedImportFileProperty()
	{
		return selectedImportFile;
	}

	public ImportFile getSelectedImportFile()
	{
		return selectedImportFile.get();
	}

	public void setSelectedImportFile(ImportFile selectedImportFile)
	{
		this.selectedImportFile.set(selectedImportFile);
	}

	public ObjectProperty<SimplePatient> selectedPatientProperty()
	{
		return selectedPatient;
	}

	public ObjectProperty<Patient> patientProperty()
	{
		return patient;
	}

	public SimplePatient getSelectedPatient()
	{
		return selectedPatient.get();
	}

	public void setSelectedPatient(SimplePatient selectedPatient)
	{
		this.selectedPatient.set(selectedPatient);
	}

	public ObjectProperty<Visit> selectedVisitProperty()
	{
		return selectedVisit;
	}

	public Visit getSelectedVisit()
	{
		return selectedVisit.get();
	}

	public void setSelectedVisit(Visit selectedVisit)
	{
		this.selectedVisit.set(selectedVisit);
	}

	public BooleanProperty scanProcessProperty()
	{
		return scanProcess;
	}

	public boolean isScanProcess()
	{
		return scanProcess.get();
	}

	public void setScanProcess(boolean scanProcess)
	{
		this.scanProcess.set(scanProcess);
	}

	public BooleanProperty importProcessProperty()
	{
		return importProcess;
	}

	public boolean isImportProcess()
	{
		return importProcess.get();
	}

	public void setImportProcess(boolean importProcess)
	{
		this.importProcess.set(importProcess);
	}

	/**
	 * The return type narrows the writable field to ReadOnlyBooleanProperty, so bindings can
	 * observe it but the value comes only from reEvaluateAssign or reset.
	 */
	public ReadOnlyBooleanProperty canAssignProperty()
	{
		return canAssign;
	}

	public ObservableList<String> getLogEntries()
	{
		return logEntries;
	}

	/**
	 * canAssign is true only when all four conditions hold: a file is selected, that file is
	 * marked for manual assignment, a patient is selected, and a visit is selected. The null check
	 * comes before isManualAssignment to avoid calling it on null. Example: a manual-assignment
	 * file plus a patient gives false. Setting a visit then fires the visit listener and flips the
	 * flag to true.
	 */
	private void reEvaluateAssign()
	{
		canAssign.set(selectedImportFile.get() != null && selectedImportFile.get().isManualAssignment() && selectedPatient.get() != null && selectedVisit.get() != null);
	}
}
