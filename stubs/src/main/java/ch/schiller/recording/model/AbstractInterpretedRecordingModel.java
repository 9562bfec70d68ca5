package ch.schiller.recording.model;

import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.TextBlockRef;
import ch.schiller.ui.interpretationeditor.IInterpretationEditorModel;

import java.util.Set;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.collections.ObservableList;

// A recording model whose interpretations are held by an interpretation editor model: the delegation the resting
// and the rhythm ECG models share. The interpretation model takes no part in reset and dirty tracking.
public abstract class AbstractInterpretedRecordingModel extends AbstractPatientVisitRecordingModel implements IInterpretationEditorModel
{
    private final IInterpretationEditorModel interpretationModel;

    /** The sub-models may be shared with other models of the same recording. */
    protected AbstractInterpretedRecordingModel(IPatientModel patientModel, IVisitModel visitModel, IRecordingModel recordingModel,
            IInterpretationEditorModel interpretationModel)
    {
        super(patientModel, visitModel, recordingModel);
        this.interpretationModel = interpretationModel;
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
