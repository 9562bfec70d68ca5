package ch.schiller.recording;

import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

// Replacement for the missing library type ch.schiller.recording.IInterpretationEditorView, written from its callers:
// a view that holds an interpretation editor, fed with text blocks and templates, and optionally offering a
// reinterpretation.
public interface IInterpretationEditorView
{
    ObservableList<ITextBlock> getTextBlocks();

    ObservableList<InterpretationTemplate> getTemplates();

    /** Views that offer a reinterpretation override this; the others ignore the handler. */
    default void setReinterpretationHandler(EventHandler<ActionEvent> handler)
    {
    }

    /** Views that offer a reinterpretation override this; for the others it is always disabled. */
    default BooleanProperty reinterpretationDisabledProperty()
    {
        return new SimpleBooleanProperty(true);
    }
}
