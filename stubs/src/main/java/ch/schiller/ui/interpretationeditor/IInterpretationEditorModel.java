package ch.schiller.ui.interpretationeditor;

import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.TextBlockRef;
import ch.schiller.ui.IDirtySupport;
import ch.schiller.ui.workflow.WorkflowDataModel;

import java.util.Set;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.collections.ObservableList;

// Replacement for the missing library type ch.schiller.ui.interpretationeditor.IInterpretationEditorModel, written
// from its callers. The interpretations of a recording: the list, the one shown, the one being edited, who
// described and validated it, and what the user may do with it.
public interface IInterpretationEditorModel extends WorkflowDataModel, IDirtySupport
{
    Recording fillInterpretationDataWithModel(Recording recording);

    void fillModelWithInterpretationData(Recording recording);

    ReadOnlyObjectProperty<Interpretation> latestInterpretationProperty();

    ObjectProperty<Interpretation> editedInterpretationProperty();

    BooleanProperty automaticInterpretationEnabledProperty();

    BooleanProperty editInterpretationEnabledProperty();

    BooleanProperty validateInterpretationEnabledProperty();

    BooleanProperty revalidateInterpretationEnabledProperty();

    ReadOnlyObjectProperty<ResponsiblePerson> describedByProperty();

    ReadOnlyObjectProperty<ResponsiblePerson> validatedByProperty();

    ObservableList<Interpretation> getInterpretations();

    BooleanProperty recordingEditableProperty();

    ReadOnlyObjectProperty<Interpretation> activeInterpretationProperty();

    ReadOnlyStringProperty counterProperty();

    ReadOnlyStringProperty headerProperty();

    BooleanExpression interpretationValidatableBinding();

    BooleanExpression interpretationEditableBinding();

    BooleanExpression isNewestInterpretation();

    BooleanExpression isOldestInterpretation();

    void selectNewerInterpretation();

    void selectOlderInterpretation();

    void duplicateNewestInterpretationIfNecessary(String text, Set<TextBlockRef> textBlockRefs);

    void updateInterpretationCategory();

    ReadOnlyObjectProperty<EInterpretationCategory> categoryOfActiveInterpretationProperty();

    void validateNewestInterpretation();

    void addInterpretation(Interpretation newInterpretation);

    void switchToManual();
}
