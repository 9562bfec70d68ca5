package ch.schiller.recording.rhythmecg;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.MutableEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.*;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.recording.model.AbstractEcgRecordingModel;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.recording.model.PatientModel;
import ch.schiller.recording.model.RecordingModel;
import ch.schiller.recording.model.VisitModel;
import ch.schiller.ui.interpretationeditor.IInterpretationEditorModel;
import ch.schiller.ui.interpretationeditor.InterpretationEditorModel;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.*;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

// Replacement for the missing library type ch.schiller.recording.rhythmecg.RhythmEcgModel, written from its callers:
// patient, visit, recording and interpretation delegated to their sub-models, plus the rhythm ECG itself (rhythm
// samples, heart rate trend, events and their selection) with dirty tracking of the events.
public class RhythmEcgModel extends AbstractEcgRecordingModel implements IRhythmEcgModel
{
    private final ObjectProperty<IImmutableSampleList2D> hrTrendSampleData = new SimpleObjectProperty<>();
    /** The events of a recording without any yet: manual events are added to it while recording. */
    private static final IEventList NO_EVENTS = new MutableEventList().cloneImmutable();
    private final ObjectProperty<IEventList> latestEventList = new SimpleObjectProperty<>(NO_EVENTS);
    private final ObjectProperty<IEventList> originalEventList = new SimpleObjectProperty<>(NO_EVENTS);
    private final ObjectProperty<Event> selectedEvent = new SimpleObjectProperty<>();
    private final ObservableList<EEventType> selectedEventTypes = FXCollections.observableArrayList();
    private final ObservableList<EEventType> defaultEventTypes = FXCollections.observableArrayList(SupportedRhythmEvents.DEFAULT_EVENTS);
    /** Shows the events of the selected types; events of other types are filtered out. */
    private final ObjectProperty<Predicate<? super Event>> eventFilter = new SimpleObjectProperty<>(
            event -> selectedEventTypes.contains(event.getType()));
    private final IntegerProperty startTime = new SimpleIntegerProperty();
    private final ObjectProperty<Integer> nextViewStartTime = new SimpleObjectProperty<>();
    private final ObjectProperty<ISignal> rhythmLead = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetAmplitude> rhythmAmplitude = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetSpeed> rhythmSpeed = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetAmplitude> continuousAmplitude = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetSpeed> continuousSpeed = new SimpleObjectProperty<>();
    /** The event list was replaced after loading, e.g. by adding or deleting events. */
    private final BooleanBinding eventsDirty = Bindings.createBooleanBinding(
            () -> latestEventList.get() != originalEventList.get(), latestEventList, originalEventList);

    public RhythmEcgModel()
    {
        this(new PatientModel(), new VisitModel(), new RecordingModel(), new InterpretationEditorModel());
    }

    /**
     * The sub-models may be shared with other models of the same recording (the resting recorder
     * gives the resting and the rhythm model the same instances).
     */
    public RhythmEcgModel(IPatientModel patientModel, IVisitModel visitModel, IRecordingModel recordingModel,
            IInterpretationEditorModel interpretationModel)
    {
        // the display filter starts as OFF: the display filter action that binds to it shows a filter at all times
        super(patientModel, visitModel, recordingModel, interpretationModel, EApplicableFilter.OFF);
    }

    @Override
    public ObjectProperty<IImmutableSampleList2D> hrTrendSampleDataProperty()
    {
        return hrTrendSampleData;
    }

    @Override
    public ObjectProperty<IEventList> latestEventListProperty()
    {
        return latestEventList;
    }

    @Override
    public ObjectProperty<Event> selectedEventProperty()
    {
        return selectedEvent;
    }

    @Override
    public ObservableList<EEventType> getSelectedEventTypes()
    {
        return selectedEventTypes;
    }

    @Override
    public ObservableList<EEventType> getDefaultEventTypes()
    {
        return defaultEventTypes;
    }

    @Override
    public ObjectProperty<Predicate<? super Event>> eventFilterProperty()
    {
        return eventFilter;
    }

    @Override
    public IntegerProperty startTimeProperty()
    {
        return startTime;
    }

    @Override
    public ObjectProperty<Integer> nextViewStartTimeProperty()
    {
        return nextViewStartTime;
    }

    @Override
    public ObjectProperty<ISignal> rhythmLeadProperty()
    {
        return rhythmLead;
    }

    @Override
    public ObjectProperty<EWaveWidgetAmplitude> rhythmAmplitudeProperty()
    {
        return rhythmAmplitude;
    }

    @Override
    public ObjectProperty<EWaveWidgetSpeed> rhythmSpeedProperty()
    {
        return rhythmSpeed;
    }

    @Override
    public ObjectProperty<EWaveWidgetAmplitude> continuousAmplitudeProperty()
    {
        return continuousAmplitude;
    }

    @Override
    public ObjectProperty<EWaveWidgetSpeed> continuousSpeedProperty()
    {
        return continuousSpeed;
    }

    /**
     * Loads the recording with its visit and patient, its interpretations, the rhythm, the trends
     * (the first trend is the heart rate) and the events.
     */
    @Override
    public void fillModelWithRhythmEcgData(RestingRhythmEcgData recordingData)
    {
        fillModelWithRecordingVisitPatientData(recordingData.getRecording());
        leadconfigProperty().set(recordingData.getLeadConfig());
        powerlineFilterProperty().set(recordingData.getDisplayedPowerlineFilter());
        rhythmSampleDataProperty().set(recordingData.getRhythmSampleList());
        final List<IImmutableSampleList2D> trends = recordingData.getTrendSampleLists();
        hrTrendSampleData.set(trends == null || trends.isEmpty() ? null : trends.get(0));
        originalEventList.set(recordingData.getLatestEventList());
        latestEventList.set(recordingData.getLatestEventList());
        selectedEvent.set(null);
    }

    @Override
    public RestingRhythmEcgData fillRhythmEcgDataWithModel(RestingRhythmEcgData recordingData)
    {
        final Recording recording = recordingData.getRecording() != null ? recordingData.getRecording() : new Recording();
        fillRecordingDataWithModel(recording);
        fillInterpretationDataWithModel(recording);
        if (recording.getVisit() == null)
        {
            // a new recording goes with the visit and patient of the model
            final Visit visit = new Visit();
            visit.addRecording(recording);
            fillVisitDataWithModel(visit);
            fillPatientDataWithModel(new Patient()).addVisit(visit);
        }
        recordingData.setRecording(recording);
        recordingData.setLeadConfig(leadconfigProperty().get());
        recordingData.setDisplayedPowerlineFilter(powerlineFilterProperty().get());
        recordingData.setRhythmSampleList(rhythmSampleDataProperty().get());
        recordingData.setTrendSampleLists(hrTrendSampleData.get() == null ? List.of() : List.of(hrTrendSampleData.get()));
        if (recordingData.getEventList() == null)
        {
            recordingData.setEventList(originalEventList.get());
        }
        if (latestEventList.get() != originalEventList.get())
        {
            final SortedMap<ZonedDateTime, IEventList> edits = new TreeMap<>(recordingData.getEventListMap());
            edits.put(ZonedDateTime.now(), latestEventList.get());
            recordingData.setEventListMap(edits);
        }
        return recordingData;
    }

    @Override
    public void clearRecordingData()
    {
        rhythmSampleDataProperty().set(null);
        hrTrendSampleData.set(null);
        latestEventList.set(NO_EVENTS);
        originalEventList.set(NO_EVENTS);
        selectedEvent.set(null);
        nextViewStartTime.set(null);
        startTime.set(0);
    }

    @Override
    public void reset()
    {
        super.reset();
        clearRecordingData();
        leadconfigProperty().set(null);
        powerlineFilterProperty().set(null);
    }

    @Override
    public BooleanExpression dirtyBinding()
    {
        return super.dirtyBinding().or(eventsDirty);
    }

    @Override
    public boolean isDirty(Property<?> property)
    {
        if (property == latestEventList)
        {
            return eventsDirty.get();
        }
        return super.isDirty(property);
    }

    @Override
    public void revertChanges()
    {
        super.revertChanges();
        latestEventList.set(originalEventList.get());
    }
}
