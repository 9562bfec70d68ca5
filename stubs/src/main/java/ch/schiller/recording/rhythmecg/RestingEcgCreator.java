package ch.schiller.recording.rhythmecg;

import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

// Replacement for the missing library type ch.schiller.recording.rhythmecg.RestingEcgCreator, written from its
// callers: makes the recording of a resting ECG cut out of a rhythm recording at the given start (ms): same visit,
// device and patient data, 10 s long, with a comment naming the rhythm recording it comes from.
public class RestingEcgCreator
{
    private static final int DURATION_MS = 10_000;

    private final Recording rhythmRecording;
    private final int startTime;
    private final DateTimeFormatter formatter;

    public RestingEcgCreator(Recording rhythmRecording, int startTime, DateTimeFormatter formatter)
    {
        this.rhythmRecording = rhythmRecording;
        this.startTime = startTime;
        this.formatter = formatter;
    }

    public Recording getRestingEcgRecording()
    {
        final Recording recording = new Recording();
        recording.setRecordingType(ERecordingType.RestingECG);
        recording.setRecordingState(ERecordingState.Stored);
        recording.setLeadConfiguration(rhythmRecording.getLeadConfiguration());
        final ZonedDateTime rhythmStart = rhythmRecording.getStartTime();
        if (rhythmStart != null)
        {
            recording.setStartTime(rhythmStart.plusNanos(startTime * 1_000_000L));
            recording.setEndTime(recording.getStartTime().plusNanos(DURATION_MS * 1_000_000L));
            recording.setComment("Resting ECG from rhythm ECG of " + formatter.format(rhythmStart));
        }
        recording.setDeviceId(rhythmRecording.getDeviceId());
        recording.setDeviceModel(rhythmRecording.getDeviceModel());
        recording.setDeviceVersion(rhythmRecording.getDeviceVersion());
        recording.setDeviceSerialNr(rhythmRecording.getDeviceSerialNr());
        recording.setHeight(rhythmRecording.getHeight());
        recording.setWeight(rhythmRecording.getWeight());
        recording.setPacemaker(rhythmRecording.getPacemaker());
        recording.setRoom(rhythmRecording.getRoom());
        recording.setOrderId(rhythmRecording.getOrderId());
        if (rhythmRecording.getVisit() != null)
        {
            rhythmRecording.getVisit().addRecording(recording);
        }
        return recording;
    }
}
