package ch.schiller.semaft.recording.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.semaft.base.EntityExistCheck;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.base.services.EExportInterface;
import ch.schiller.semaft.base.services.IEmrExporter;
import ch.schiller.semaft.base.services.RecordingLoaderService;
import ch.schiller.semaft.settings.importexport.ExportSettings;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.function.Consumer;

import javafx.beans.binding.Bindings;
import javafx.util.Pair;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Export a recording manually in the analyze view. */
public final class ManualExportAnalyzerAction<T extends RecordingData> extends ActivityAction implements ILifecycleComponent
{

  public static final String KEY = "ManualExportAnalyzerAction";

  private static final Logger LOG = LoggerFactory.getLogger (ManualExportAnalyzerAction.class);

  /*
   * load the recording async to not block the UI
   */
  private final RecordingLoaderService loader = new RecordingLoaderService (false);
  private final IRecordingModel recordingModel;

  public ManualExportAnalyzerAction (IRecordingModel recordingModel)
  {
    this (recordingModel, null);
  }

  /**
   * The action to manually export a recording in the analyze view.
   * <p>
   * If a recording data updated consumer was set, the consumer is called with the complete recording
   * data model, before the loaded recording data is exported.
   *
   * @param recordingModel
   *          the recording model
   * @param recordingDataUpdater
   *          the consumer to update the loaded recording data, may be <code>null</code>
   */
  public ManualExportAnalyzerAction (IRecordingModel recordingModel, @Nullable Consumer<T> recordingDataUpdater)
  {
    super (KEY, I18N.translate (ManualExportAnalyzerAction.class, "ManualExportAnalyzerAction.Text"), ESchillerIcon.EXPORT
        .createIconLabel ());
    this.recordingModel = recordingModel;
    getStyleClass ().add ("navigation-action");

    // The UUID is read when the action is pressed, not when it is built. Loading runs in the
    // loader service.
    setEventHandler (e -> loader.loadRecording (SemaFTServiceLocator.getService (IRecordingService.class)
        .getRecording (recordingModel.recordingUUIDProperty ().get ())));
    // Unchecked cast of the loader result to a pair of recording and recording data.
    loader.setOnSucceeded (event -> export (loader.getValue (), recordingDataUpdater));
    // A failed load shows the same error balloon as a failed export.
    loader.setOnFailed (event -> ServiceLookup.lookup (IEmrExporter.class).showEmrExportErrorBalloon ());
  }

  @Override
  public void onResume ()
  {
    // Bound on resume and unbound on pause. It is recomputed when the privilege, either export
    // setting or the recording type changes.
    disabledProperty ().bind (Bindings.createBooleanBinding (this::isExportDisabled,
        ServiceLookup.lookup (ObservablePrivileges.class).get (EPrivilege.ExportManually),
        ExportSettings.ALLOW_MANUAL_EXPORT,
        ExportSettings.INTERFACE,
        recordingModel.recordingTypeProperty ()));
  }

  @Override
  public void onPause ()
  {
    disabledProperty ().unbind ();
  }


  /** Enable the action only when manual export is allowed for the user and the recording. */
  private boolean isExportDisabled ()
  {
    // All values are read up front. The checks below return true to disable the action.
    boolean manualExportActive = ExportSettings.ALLOW_MANUAL_EXPORT.get ();
    boolean hasPrivilege = ServiceLookup.lookup (ObservablePrivileges.class).get (EPrivilege.ExportManually).get ();
    ERecordingType recordingType = recordingModel.recordingTypeProperty ().get ();
    EExportInterface intrface = ExportSettings.INTERFACE.get ();

    if (!manualExportActive) {
      return true;
    }
    if (!hasPrivilege) {
      return true;
    }
    // With the HL7 aECG interface only RestingECG recordings can be exported. Other interfaces do
    // not restrict the type.
    if (intrface == EExportInterface.HL7_AECG && recordingType != ERecordingType.RestingECG) {
      //only restingecg are supported for the hl7/aecg export
      return true;
    }

    return false;
  }

  private void export (Pair<Recording, RecordingData> result, @Nullable Consumer<T> recordingDataUpdater)
  {
    Recording recording = result.getKey ();

    // Exports only if the patient and the recording still exist. Otherwise nothing is exported.
    if (EntityExistCheck.patientExists (recording.getVisit ().getPatient (), null, null)
        && EntityExistCheck.recordingExists (recording, null)) {

      // The model fills the recording before either export path runs.
      recordingModel.fillRecordingDataWithModel (recording);

      // Unchecked cast; the updater receives this value as T.
      T recordingData = (T) result.getValue ();
      if (recordingData == null) {
        // No recording data -> export the recording only
        ServiceLookup.lookup (IEmrExporter.class).export (recording, (IReportDataModel) null);
      }
      else {
        // The updater runs before the export, so its changes end up in the exported data.
        if (recordingDataUpdater != null) {
          recordingDataUpdater.accept (recordingData);
        }

        // Exceptions from this data export are caught, shown and logged.
        try {
          ServiceLookup.lookup (IEmrExporter.class).export (recording, recordingData);
        }
        catch (Exception ex) {
          // export failures are reported and logged, not rethrown
          ServiceLookup.lookup (IEmrExporter.class).showEmrExportErrorBalloon ();
          LOG.error ("Failed to export recording", ex);
        }
      }
    }
  }
}
