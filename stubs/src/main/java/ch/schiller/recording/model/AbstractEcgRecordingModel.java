package ch.schiller.recording.model;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.dataprocessor.filter.combined.CombinedApplicationFilter;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.TextBlockRef;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.ui.interpretationeditor.IInterpretationEditorModel;

import java.util.Set;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;

// What the resting and the rhythm ECG models share: the interpretations, held by an interpretation editor model that
// takes no part in reset but in dirty tracking, and the rhythm with its lead configuration and filters.
public abstract class AbstractEcgRecordingModel extends AbstractPatientVisitRecordingModel implements IInterpretationEditorModel
{
    private final IInterpretationEditorModel interpretationModel;

    private final ObjectProperty<ELeadConfiguration> leadconfig = new SimpleObjectProperty<>();
    private final ObjectProperty<EPowerlineFilter> powerlineFilter = new SimpleObjectProperty<>();
    private final ObjectProperty<EApplicableFilter> displayFilter;
    private final ObjectProperty<IImmutableSampleList2D> rhythmSampleData = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableSampleList2D> filteredRhythmSampleData = new SimpleObjectProperty<>();
    private final ReadOnlyBooleanWrapper filtering = new ReadOnlyBooleanWrapper();

    /** The sub-models may be shared with other models of the same recording. */
    protected AbstractEcgRecordingModel(IPatientModel patientModel, IVisitModel visitModel, IRecordingModel recordingModel,
            IInterpretationEditorModel interpretationModel, EApplicableFilter displayFilter)
    {
        super(patientModel, visitModel, recordingModel);
        this.interpretationModel = interpretationModel;
        this.displayFilter = new SimpleObjectProperty<>(displayFilter);
        rhythmSampleData.addListener((obs, oldValue, newValue) -> refilter());
        powerlineFilter.addListener((obs, oldValue, newValue) -> refilter());
        this.displayFilter.addListener((obs, oldValue, newValue) -> refilter());
    }

    /** Filters the rhythm with the powerline filter and the display filter chosen. */
    private void refilter()
    {
        filtering.set(true);
        try
        {
            filteredRhythmSampleData.set(displayFilter.get() == null ? rhythmSampleData.get()
                    : new CombinedApplicationFilter().process(rhythmSampleData.get(), null, powerlineFilter.get(), displayFilter.get()));
        }
        finally
        {
            filtering.set(false);
        }
    }

    public ObjectProperty<ELeadConfiguration> leadconfigProperty()
    {
        return leadconfig;
    }

    public ObjectProperty<EPowerlineFilter> powerlineFilterProperty()
    {
        return powerlineFilter;
    }

    public ObjectProperty<EApplicableFilter> displayFilterProperty()
    {
        return displayFilter;
    }

    public ObjectProperty<IImmutableSampleList2D> rhythmSampleDataProperty()
    {
        return rhythmSampleData;
    }

    public ObjectProperty<IImmutableSampleList2D> filteredRhythmSampleDataProperty()
    {
        return filteredRhythmSampleData;
    }

    public ReadOnlyBooleanProperty filteringProperty()
    {
        return filtering.getReadOnlyProperty();
    }

    /** Loads the recording, its interpretations and, where it has them, its visit and patient. */
    protected void fillModelWithRecordingVisitPatientData(Recording recording)
    {
        if (recording != null)
        {
            fillModelWithRecordingData(recording);
            fillModelWithInterpretationData(recording);
            if (recording.getVisit() != null)
            {
                fillModelWithVisitData(recording.getVisit());
                if (recording.getVisit().getPatient() != null)
                {
                    fillModelWithPatientData(recording.getVisit().getPatient());
                }
            }
        }
    }

    @Override
    public Recording fillInterpretationDataWithModel(Recording r)
    {
        return interpretationModel.fillInterpretationDataWithModel(r);
    }

    @Override
    public void fillModelWithInterpretationData(Recording r)
    {
        interpretationModel.fillModelWithInterpretationData(r);
    }

    @Override
    public BooleanExpression dirtyBinding()
    {
        return super.dirtyBinding().or(interpretationModel.dirtyBinding());
    }

    @Override
    public boolean isDirty(Property<?> property)
    {
        return super.isDirty(property) || interpretationModel.isDirty(property);
    }

    @Override
    public void revertChanges()
    {
        super.revertChanges();
        interpretationModel.revertChanges();
    }

    @Override
    public ReadOnlyObjectProperty<Interpretation> latestInterpretationProperty()
    {
        return interpretationModel.latestInterpretationProperty();
    }

    @Override
    public ObjectProperty<Interpretation> editedInterpretationProperty()
    {
        return interpretationModel.editedInterpretationProperty();
    }

    @Override
    public BooleanProperty automaticInterpretationEnabledProperty()
    {
        return interpretationModel.automaticInterpretationEnabledProperty();
    }

    @Override
    public BooleanProperty editInterpretationEnabledProperty()
    {
        return interpretationModel.editInterpretationEnabledProperty();
    }

    @Override
    public BooleanProperty validateInterpretationEnabledProperty()
    {
        return interpretationModel.validateInterpretationEnabledProperty();
    }

    @Override
    public BooleanProperty revalidateInterpretationEnabledProperty()
    {
        return interpretationModel.revalidateInterpretationEnabledProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ResponsiblePerson> describedByProperty()
    {
        return interpretationModel.describedByProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ResponsiblePerson> validatedByProperty()
    {
        return interpretationModel.validatedByProperty();
    }

    @Override
    public ObservableList<Interpretation> getInterpretations()
    {
        return interpretationModel.getInterpretations();
    }

    @Override
    public BooleanProperty recordingEditableProperty()
    {
        return interpretationModel.recordingEditableProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Interpretation> activeInterpretationProperty()
    {
        return interpretationModel.activeInterpretationProperty();
    }

    @Override
    public ReadOnlyStringProperty counterProperty()
    {
        return interpretationModel.counterProperty();
    }

    @Override
    public ReadOnlyStringProperty headerProperty()
    {
        return interpretationModel.headerProperty();
    }

    @Override
    public BooleanExpression interpretationValidatableBinding()
    {
        return interpretationModel.interpretationValidatableBinding();
    }

    @Override
    public BooleanExpression interpretationEditableBinding()
    {
        return interpretationModel.interpretationEditableBinding();
    }

    @Override
    public BooleanExpression isNewestInterpretation()
    {
        return interpretationModel.isNewestInterpretation();
    }

    @Override
    public BooleanExpression isOldestInterpretation()
    {
        return interpretationModel.isOldestInterpretation();
    }

    @Override
    public void selectNewerInterpretation()
    {
        interpretationModel.selectNewerInterpretation();
    }

    @Override
    public void selectOlderInterpretation()
    {
        interpretationModel.selectOlderInterpretation();
    }

    @Override
    public void duplicateNewestInterpretationIfNecessary(String text, Set<TextBlockRef> textBlockRefs)
    {
        interpretationModel.duplicateNewestInterpretationIfNecessary(text, textBlockRefs);
    }

    @Override
    public void updateInterpretationCategory()
    {
        interpretationModel.updateInterpretationCategory();
    }

    @Override
    public ReadOnlyObjectProperty<EInterpretationCategory> categoryOfActiveInterpretationProperty()
    {
        return interpretationModel.categoryOfActiveInterpretationProperty();
    }

    @Override
    public void validateNewestInterpretation()
    {
        interpretationModel.validateNewestInterpretation();
    }

    @Override
    public void addInterpretation(Interpretation newInterpretation)
    {
        interpretationModel.addInterpretation(newInterpretation);
    }

    @Override
    public void switchToManual()
    {
        interpretationModel.switchToManual();
    }
}
