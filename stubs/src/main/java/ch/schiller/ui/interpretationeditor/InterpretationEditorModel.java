package ch.schiller.ui.interpretationeditor;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.TextBlockDocument;
import ch.schiller.ecg.pdms.model.TextBlockRef;
import ch.schiller.security.simple.ISecuritySubject;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.Property;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

// Replacement for the missing library type ch.schiller.ui.interpretationeditor.InterpretationEditorModel, written
// from its callers. Keeps the interpretations of a recording, newest first (the recording holds them oldest first),
// and which one is shown.
public class InterpretationEditorModel implements IInterpretationEditorModel
{
    private final ObservableList<Interpretation> interpretations = FXCollections.observableArrayList();
    private final IntegerProperty activeIndex = new SimpleIntegerProperty(this, "activeIndex", -1);
    private final ReadOnlyObjectWrapper<Interpretation> latest = new ReadOnlyObjectWrapper<>(this, "latest");
    private final ReadOnlyObjectWrapper<Interpretation> active = new ReadOnlyObjectWrapper<>(this, "active");
    private final ObjectProperty<Interpretation> edited = new SimpleObjectProperty<>(this, "edited");
    private final BooleanProperty automaticEnabled = new SimpleBooleanProperty(this, "automaticInterpretationEnabled", true);
    private final BooleanProperty editEnabled = new SimpleBooleanProperty(this, "editInterpretationEnabled", true);
    private final BooleanProperty validateEnabled = new SimpleBooleanProperty(this, "validateInterpretationEnabled", true);
    private final BooleanProperty revalidateEnabled = new SimpleBooleanProperty(this, "revalidateInterpretationEnabled");
    private final BooleanProperty recordingEditable = new SimpleBooleanProperty(this, "recordingEditable", true);
    private final ReadOnlyObjectWrapper<ResponsiblePerson> describedBy = new ReadOnlyObjectWrapper<>(this, "describedBy");
    private final ReadOnlyObjectWrapper<ResponsiblePerson> validatedBy = new ReadOnlyObjectWrapper<>(this, "validatedBy");
    private final ReadOnlyObjectWrapper<EInterpretationCategory> category = new ReadOnlyObjectWrapper<>(this, "category");
    private final ReadOnlyStringWrapper counter = new ReadOnlyStringWrapper(this, "counter");
    private final ReadOnlyStringWrapper header = new ReadOnlyStringWrapper(this, "header");
    private final BooleanExpression newest = activeIndex.lessThanOrEqualTo(0);
    private final BooleanExpression oldest = activeIndex.isEqualTo(Bindings.size(interpretations).subtract(1));
    private final List<Interpretation> loaded = new ArrayList<>();

    public InterpretationEditorModel()
    {
        interpretations.addListener((javafx.beans.InvalidationListener) o -> {
            if (activeIndex.get() >= interpretations.size() || activeIndex.get() < 0) {
                activeIndex.set(interpretations.isEmpty() ? -1 : 0);
            }
            update();
        });
        activeIndex.addListener(o -> update());
    }

    private void update()
    {
        int i = activeIndex.get();
        Interpretation current = i >= 0 && i < interpretations.size() ? interpretations.get(i) : null;
        latest.set(interpretations.isEmpty() ? null : interpretations.get(0));
        active.set(current);
        counter.set(interpretations.isEmpty() ? "" : (interpretations.size() - i) + "/" + interpretations.size());
        // an interpretation names no describing person
        describedBy.set(null);
        validatedBy.set(current == null ? null : current.getValidatedBy());
        category.set(current == null ? null : current.getCategory());
        header.set(current == null || current.getCreatedBy() == null ? "" : current.getCreatedBy());
    }

    @Override
    public Recording fillInterpretationDataWithModel(Recording recording)
    {
        List<Interpretation> oldestFirst = new ArrayList<>(interpretations);
        Collections.reverse(oldestFirst);
        recording.setInterpretations(oldestFirst);
        return recording;
    }

    @Override
    public void fillModelWithInterpretationData(Recording recording)
    {
        List<Interpretation> found = recording.getInterpretations() == null ? new ArrayList<>()
                : new ArrayList<>(recording.getInterpretations());
        Collections.reverse(found);
        loaded.clear();
        loaded.addAll(found);
        interpretations.setAll(found);
        activeIndex.set(found.isEmpty() ? -1 : 0);
        edited.set(null);
    }

    @Override
    public ReadOnlyObjectProperty<Interpretation> latestInterpretationProperty()
    {
        return latest.getReadOnlyProperty();
    }

    @Override
    public ObjectProperty<Interpretation> editedInterpretationProperty()
    {
        return edited;
    }

    @Override
    public BooleanProperty automaticInterpretationEnabledProperty()
    {
        return automaticEnabled;
    }

    @Override
    public BooleanProperty editInterpretationEnabledProperty()
    {
        return editEnabled;
    }

    @Override
    public BooleanProperty validateInterpretationEnabledProperty()
    {
        return validateEnabled;
    }

    @Override
    public BooleanProperty revalidateInterpretationEnabledProperty()
    {
        return revalidateEnabled;
    }

    @Override
    public ReadOnlyObjectProperty<ResponsiblePerson> describedByProperty()
    {
        return describedBy.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ResponsiblePerson> validatedByProperty()
    {
        return validatedBy.getReadOnlyProperty();
    }

    @Override
    public ObservableList<Interpretation> getInterpretations()
    {
        return interpretations;
    }

    @Override
    public BooleanProperty recordingEditableProperty()
    {
        return recordingEditable;
    }

    @Override
    public ReadOnlyObjectProperty<Interpretation> activeInterpretationProperty()
    {
        return active.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyStringProperty counterProperty()
    {
        return counter.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyStringProperty headerProperty()
    {
        return header.getReadOnlyProperty();
    }

    @Override
    public BooleanExpression interpretationValidatableBinding()
    {
        return newest.and(validateEnabled).and(active.isNotNull()).and(validatedBy.isNull());
    }

    @Override
    public BooleanExpression interpretationEditableBinding()
    {
        return newest.and(editEnabled).and(recordingEditable);
    }

    @Override
    public BooleanExpression isNewestInterpretation()
    {
        return newest;
    }

    @Override
    public BooleanExpression isOldestInterpretation()
    {
        return oldest;
    }

    @Override
    public void selectNewerInterpretation()
    {
        if (activeIndex.get() > 0) {
            activeIndex.set(activeIndex.get() - 1);
        }
    }

    @Override
    public void selectOlderInterpretation()
    {
        if (activeIndex.get() < interpretations.size() - 1) {
            activeIndex.set(activeIndex.get() + 1);
        }
    }

    /**
     * Adds a new newest interpretation holding the text when the text differs from the newest one; a new one not
     * stored yet takes the text itself.
     */
    @Override
    public void duplicateNewestInterpretationIfNecessary(String text, Set<TextBlockRef> textBlockRefs)
    {
        Interpretation newestOne = latest.get();
        if (newestOne != null && newestOne.getDocument() != null && Objects.equals(newestOne.getDocument().getText(), text)) {
            return;
        }
        if (newestOne != null && newestOne == edited.get() && !loaded.contains(newestOne) && !Objects.equals(newestOne.getValidated(), (byte) 1)) {
            // the new interpretation not stored nor validated yet takes the further edits
            newestOne.getDocument().setText(text);
            newestOne.getDocument().setTextBlockRefs(new ArrayList<>(textBlockRefs));
            return;
        }
        Interpretation copy = new Interpretation();
        TextBlockDocument document = new TextBlockDocument();
        document.setText(text);
        document.setTextBlockRefs(new ArrayList<>(textBlockRefs));
        copy.setDocument(document);
        copy.setValidated((byte) 0);
        copy.setCreationDateTime(ZonedDateTime.now());
        addInterpretation(copy);
        edited.set(copy);
    }

    @Override
    public void updateInterpretationCategory()
    {
        update();
    }

    @Override
    public ReadOnlyObjectProperty<EInterpretationCategory> categoryOfActiveInterpretationProperty()
    {
        return category.getReadOnlyProperty();
    }

    @Override
    public void validateNewestInterpretation()
    {
        activeIndex.set(interpretations.isEmpty() ? -1 : 0);
        // where the privileges of the user decide, they stay in force
        if (!revalidateEnabled.isBound()) {
            revalidateEnabled.set(true);
        }
        // The newest interpretation is marked validated and becomes the edit to be saved.
        Interpretation newestOne = latest.get();
        if (newestOne != null) {
            newestOne.setValidated((byte) 1);
            newestOne.setValidatedDateTime(java.time.ZonedDateTime.now());
            newestOne.setValidatedBy(currentUser());
            edited.set(newestOne);
            update();
        }
    }

    /** The user logged in as a responsible person, null when nobody is. */
    private static ResponsiblePerson currentUser()
    {
        return ServiceLookup.lookupOptional(ISecuritySubject.class).filter(ISecuritySubject::isAuthenticated).map(subject -> {
            ResponsiblePerson person = new ResponsiblePerson();
            person.setName(subject.getName());
            return person;
        }).orElse(null);
    }

    @Override
    public void addInterpretation(Interpretation newInterpretation)
    {
        interpretations.add(0, newInterpretation);
        activeIndex.set(0);
        update();
    }

    @Override
    public void switchToManual()
    {
        automaticEnabled.set(false);
    }

    @Override
    public void reset()
    {
        loaded.clear();
        interpretations.clear();
        edited.set(null);
        automaticEnabled.set(true);
        revalidateEnabled.set(false);
    }

    @Override
    public BooleanExpression dirtyBinding()
    {
        return Bindings.createBooleanBinding(() -> !loaded.equals(interpretations) || edited.get() != null, interpretations, edited);
    }

    @Override
    public boolean isDirty(Property<?> property)
    {
        return property == edited && edited.get() != null;
    }

    @Override
    public void revertChanges()
    {
        interpretations.setAll(loaded);
        edited.set(null);
    }
}
