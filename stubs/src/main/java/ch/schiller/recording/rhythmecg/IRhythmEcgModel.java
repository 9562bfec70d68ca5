/*
 * Declares accessors only, with no default methods, so every property, observable list and the
 * fill, copy-back and clear operations exist only in an implementing class; nothing in this stub
 * sets, stores or checks a value.
 */
package ch.schiller.recording.rhythmecg;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.ui.interpretationeditor.IInterpretationEditorModel;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

import java.util.function.Predicate;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.collections.ObservableList;

// Replacement for the missing library type ch.schiller.recording.rhythmecg.IRhythmEcgModel, written from its callers:
// the data model of a rhythm ECG: patient, visit, recording and interpretation plus the rhythm samples, the heart
// rate trend, the events and the display settings.
public interface IRhythmEcgModel extends IPatientModel, IVisitModel, IRecordingModel, IInterpretationEditorModel
{
    ObjectProperty<ELeadConfiguration> leadconfigProperty();
    ObjectProperty<EPowerlineFilter> powerlineFilterProperty();
    ObjectProperty<EApplicableFilter> displayFilterProperty();
    ObjectProperty<IImmutableSampleList2D> rhythmSampleDataProperty();
    ObjectProperty<IImmutableSampleList2D> filteredRhythmSampleDataProperty();
    ObjectProperty<IImmutableSampleList2D> hrTrendSampleDataProperty();
    ReadOnlyBooleanProperty filteringProperty();
    ObjectProperty<IEventList> latestEventListProperty();
    ObjectProperty<Event> selectedEventProperty();
    ObservableList<EEventType> getSelectedEventTypes();
    ObservableList<EEventType> getDefaultEventTypes();
    ObjectProperty<Predicate<? super Event>> eventFilterProperty();
    IntegerProperty startTimeProperty();
    ObjectProperty<Integer> nextViewStartTimeProperty();
    ObjectProperty<ISignal> rhythmLeadProperty();
    ObjectProperty<EWaveWidgetAmplitude> rhythmAmplitudeProperty();
    ObjectProperty<EWaveWidgetSpeed> rhythmSpeedProperty();
    ObjectProperty<EWaveWidgetAmplitude> continuousAmplitudeProperty();
    ObjectProperty<EWaveWidgetSpeed> continuousSpeedProperty();
    void fillModelWithRhythmEcgData(RestingRhythmEcgData recordingData);
    RestingRhythmEcgData fillRhythmEcgDataWithModel(RestingRhythmEcgData recordingData);
    void clearRecordingData();
}
