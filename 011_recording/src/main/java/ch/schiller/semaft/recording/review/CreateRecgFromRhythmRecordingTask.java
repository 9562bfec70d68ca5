/*
 * Builds a resting ECG recording from part of a rhythm recording, measures it and stores it, all
 * inside one background task. call() first gets a Recording that sits in a Visit and Patient
 * chain. That recording is either reloaded by UUID or newly built, and it is filled from the
 * rhythm model. RestingEcgCreator then derives the resting recording for starttime, using a
 * formatter built from the regional formats. The rhythm samples are cut to a window at starttime
 * and bundled with that recording into RestingEcgData. The measuring worker writes its results
 * into that data, and StoreRecordingTask persists it synchronously, so a failure at any step fails
 * this task.
 */
package ch.schiller.semaft.recording.review;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.recording.recg.RecgMeasureWorker;
import ch.schiller.recording.rhythmecg.IRhythmEcgModel;
import ch.schiller.recording.rhythmecg.RestingEcgCreator;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.recording.acquire.StoreRecordingTask;

import java.time.format.DateTimeFormatter;

import javafx.concurrent.Task;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class CreateRecgFromRhythmRecordingTask extends Task<Void> {

    /**
     * When true, the rhythm recording is reloaded from the recording service; when false, a new
     * unsaved Recording, Visit and Patient chain is built instead.
     */
    private final boolean refetchRecordingData;
    private final boolean exportAfterRecording;
    private final boolean printAfterRecording;
    private final boolean useAutomaticInterpretation;
    private final EDateFormat dateFormat;
    private final ETimeFormat timeFormat;
    private final IRhythmEcgModel rhythmModel;
    /**
     * Offset in milliseconds into the rhythm samples: it is converted to a sample index in
     * getRestingEcgRawData and also handed to RestingEcgCreator.
     */
    private final int starttime;

    public CreateRecgFromRhythmRecordingTask(boolean refetchRecordingData, boolean exportAfterRecording, boolean printAfterRecording, boolean useAutomaticInterpretation, EDateFormat dateFormat, ETimeFormat timeFormat, IRhythmEcgModel rhythmModel, int starttime) {
        this.refetchRecordingData = refetchRecordingData;
        this.exportAfterRecording = exportAfterRecording;
        this.printAfterRecording = printAfterRecording;
        this.useAutomaticInterpretation = useAutomaticInterpretation;
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;
        this.rhythmModel = rhythmModel;
        this.starttime = starttime;
    }

    @Override
    protected Void call() throws Exception {
        // get hierarchical recording / visit / patient for resting model
        Recording originalRhythmRecording;
        // real recording
        if (refetchRecordingData) {
            IRecordingService recordingService = SemaFTServiceLocator.getService(IRecordingService.class);
            // Looks up the recording by the UUID held in the rhythm model; a null result means it
            // is gone and is rejected by the check below.
            originalRhythmRecording = recordingService.getRecording(rhythmModel.recordingUUIDProperty().get());
        } else {
            // on-the fly recording
            originalRhythmRecording = new Recording();
            // The recording is linked into a visit and a patient because the steps below reach
            // them through getVisit().getPatient() to fill them from the model.
            Visit v = new Visit();
            v.addRecording(originalRhythmRecording);
            Patient p = new Patient();
            p.addVisit(v);
        }
        if (originalRhythmRecording == null)
            // recording to attach resting ecg to was no longer present on the system
            throw new IllegalStateException("Original rhythm recording no longer present on system");

        // new recording for attaching
        Recording rhythmRecording = rhythmModel.fillRecordingDataWithModel(originalRhythmRecording);
        // Visit and patient data are written onto the original recording's hierarchy, while the
        // creator below works from the recording returned by fillRecordingDataWithModel.
        rhythmModel.fillVisitDataWithModel(originalRhythmRecording.getVisit());
        rhythmModel.fillPatientDataWithModel(originalRhythmRecording.getVisit().getPatient());

        // create a formatter used by the resting ecg creator
        String dateTimeFormatString = String.format("%s %s", dateFormat.getRepresentationLayout(), timeFormat.getLayoutWithSeconds());
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(dateTimeFormatString);

        // now create the resting ecg recording data out of the original rhythm recording
        RestingEcgCreator creator = new RestingEcgCreator(rhythmRecording, starttime, formatter);
        Recording r = creator.getRestingEcgRecording();

        // The samples and the recording both come from starttime, so the waveform matches the
        // recording built above.
        IImmutableSampleList2D rhythmSamples = getRestingEcgRawData();

        RestingEcgData data = new RestingEcgData();
        data.setRecording(r);
        // The powerline filter and lead configuration are copied from the rhythm model as it
        // stands when the task runs.
        data.setDisplayedPowerlineFilter(rhythmModel.powerlineFilterProperty().get());
        data.setLeadConfig(rhythmModel.leadconfigProperty().get());
        data.setRhythmSampleList(rhythmSamples);

        RecgMeasureWorker worker = new RecgMeasureWorker(data, useAutomaticInterpretation);
        // Measuring must run before applyResultToModel, so that the stored data already carries
        // the measured results.
        worker.doETMMeasuring();
        worker.applyResultToModel(data);

        StoreRecordingTask storeTask = new StoreRecordingTask(data, false, exportAfterRecording, printAfterRecording);
        // run() executes the store task inline on this thread. get() then rethrows any failure as
        // an ExecutionException, so this task fails instead of reporting success.
        storeTask.run();
        storeTask.get();

        return null;
    }

    private IImmutableSampleList2D getRestingEcgRawData() {
        // The sampling frequency of the rhythm data turns the millisecond values into sample
        // counts.
        SamplingFrequency frequency = rhythmModel.rhythmSampleDataProperty().get().getMetaData().getSamplingFrequency();
        int samplesBeforeMillis = (int) frequency.getSamplesForMilliseconds(starttime);
        // Sample count for 10,000 ms. For example, if the frequency gives 500 samples per second,
        // this is 5000, and a starttime of 4000 gives 2000 above.
        int samplesPerMillis = (int) frequency.getSamplesForMilliseconds(10 * 1000);

        // The window starts at the sample for starttime, and the 10-second count is the second
        // argument; the result is returned through cloneReadOnly rather than as the sub-list
        // itself.
        return rhythmModel.rhythmSampleDataProperty().get().getSubList(samplesBeforeMillis, samplesPerMillis).cloneReadOnly();
    }

}
