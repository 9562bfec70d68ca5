/*
 * Holds no state or logic of its own: every member is abstract, so all of these bindings,
 * properties and fill methods come only from an implementing class, which also decides any order
 * in which they must be called.
 */
package ch.schiller.recording.exercise;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.fileformat.spi.model.ExerciseReference;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.pdms.model.EExerciseReferenceType;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.TextBlockRef;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.fx.components.wavewidget.timeline.ColorSection;
import ch.schiller.recording.exercise.analyze.EHRxBPUnit;
import ch.schiller.recording.exercise.analyze.summarychart.EExerciseSummaryChartScale;
import ch.schiller.recording.exercise.analyze.summarychart.ESTTrendChartScale;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.ui.interpretationeditor.IInterpretationEditorModel;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.function.Predicate;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.collections.ObservableList;
import javafx.util.Pair;

// Replacement for the missing library type ch.schiller.recording.exercise.IExerciseEcgModel, written from its callers:
// an exercise ECG recording with its patient, visit, interpretations, stages, references, trends and events, and the
// display settings of its analysis views.
public interface IExerciseEcgModel extends IPatientModel, IVisitModel, IRecordingModel, IInterpretationEditorModel
{
    BooleanBinding rhythmSampleDataFilteredBinding();

    BooleanExpression interpretationEditableBinding();

    BooleanExpression interpretationValidatableBinding();

    BooleanExpression isNewestInterpretation();

    BooleanExpression isOldestInterpretation();

    BooleanProperty automaticInterpretationEnabledProperty();

    BooleanProperty compactAverageViewProperty();

    BooleanProperty editInterpretationEnabledProperty();

    BooleanProperty recordingEditableProperty();

    BooleanProperty revalidateInterpretationEnabledProperty();

    BooleanProperty validateInterpretationEnabledProperty();

    ExerciseEcgData fillExerciseEcgDataWithModel(ExerciseEcgData recordingData);

    ExerciseStepModel getStepModel();

    Integer getNextViewStartTime();

    IntegerProperty averageViewStartStepIndexProperty();

    IntegerProperty startTimeProperty();

    ObjectBinding<ExerciseReference> preStressReferenceBinding();

    ObjectBinding<IImmutableSampleList2D> amplitudeTrendDataBinding();

    ObjectBinding<IImmutableSampleList2D> hrTrendDataBinding();

    ObjectBinding<IImmutableSampleList2D> loadTrendDataBinding();

    ObjectBinding<IImmutableSampleList2D> metsTrendDataBinding();

    ObjectBinding<IImmutableSampleList2D> slopeTrendDataBinding();

    ObjectBinding<Pair<Integer, ExerciseReference>> stMaxReferenceBinding();

    ObjectProperty<EApplicableFilter> displayFilterProperty();

    ObjectProperty<EExerciseSummaryChartScale> summaryChartScaleProperty();

    ObjectProperty<EExerciseType> exerciseTypeProperty();

    ObjectProperty<EHRxBPUnit> hrXbpUnitProperty();

    ObjectProperty<EJPoint> jPointProperty();

    ObjectProperty<ELeadConfiguration> leadconfigProperty();

    ObjectProperty<EPowerlineFilter> powerlineFilterProperty();

    ObjectProperty<ESTTrendChartScale> stTrendChartScaleProperty();

    ObjectProperty<EWaveWidgetAmplitude> averageAmplitudeProperty();

    ObjectProperty<EWaveWidgetAmplitude> continuousAmplitudeProperty();

    ObjectProperty<EWaveWidgetAmplitude> rhythmAmplitudeProperty();

    ObjectProperty<EWaveWidgetSpeed> averageSpeedProperty();

    ObjectProperty<EWaveWidgetSpeed> continuousSpeedProperty();

    ObjectProperty<EWaveWidgetSpeed> rhythmSpeedProperty();

    ObjectProperty<Event> selectedEventProperty();

    ObjectProperty<IEventList> latestEventListProperty();

    ObjectProperty<IEventList> originalEventListProperty();

    ObjectProperty<IImmutableMeasurementSet> measurementsProperty();

    ObjectProperty<IImmutableSampleList2D> rhythmSampleDataProperty();

    ObjectProperty<ISignal> rhythmLead1Property();

    ObjectProperty<ISignal> rhythmLead2Property();

    ObjectProperty<Interpretation> editedInterpretationProperty();

    ObjectProperty<Map<EExerciseReferenceType, ExerciseReference>> referencesProperty();

    ObjectProperty<Predicate<? super Event>> eventFilterProperty();

    ObjectProperty<SortedMap<Integer, ExerciseStep>> stepMapProperty();

    ObservableList<ColorSection> getTimelineColors();

    ObservableList<EEventType> getDefaultEventTypes();

    ObservableList<EEventType> getSelectedEventTypes();

    ObservableList<EJPoint> getJPoints();

    ObservableList<ExerciseStepModel> getStepModels();

    ObservableList<IImmutableSampleList2D> getTrendSampleLists();

    ObservableList<Interpretation> getInterpretations();

    ReadOnlyBooleanProperty filteringProperty();

    ReadOnlyObjectProperty<Duration> recordingDurationProperty();

    ReadOnlyObjectProperty<EInterpretationCategory> categoryOfActiveInterpretationProperty();

    ReadOnlyObjectProperty<IImmutableSampleList2D> filteredRhythmSampleDataProperty();

    ReadOnlyObjectProperty<Interpretation> activeInterpretationProperty();

    ReadOnlyObjectProperty<Interpretation> latestInterpretationProperty();

    ReadOnlyObjectProperty<ResponsiblePerson> describedByProperty();

    ReadOnlyObjectProperty<ResponsiblePerson> validatedByProperty();

    ReadOnlyStringProperty counterProperty();

    ReadOnlyStringProperty headerProperty();

    Recording fillInterpretationDataWithModel(Recording recording);

    void addInterpretation(Interpretation newInterpretation);

    void clearRecordingData();

    void duplicateNewestInterpretationIfNecessary(String currentText, Set<TextBlockRef> textBlockRefs);

    void fillModelWithExerciseEcgData(ExerciseEcgData recordingData);

    void fillModelWithInterpretationData(Recording recording);

    void selectNewerInterpretation();

    void selectOlderInterpretation();

    void setNextViewStartTime(Integer nextViewStartTime);

    void switchToManual();

    void updateInterpretationCategory();

    void validateNewestInterpretation();
}
