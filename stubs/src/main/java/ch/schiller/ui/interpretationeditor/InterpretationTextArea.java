package ch.schiller.ui.interpretationeditor;

import ch.schiller.ecg.pdms.model.TextBlockDocument;
import ch.schiller.ecg.pdms.model.TextBlockRef;
import ch.schiller.ui.interpretationeditor.textblock.AcronymTextBlock;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.geometry.Side;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;

// Replacement for the missing library type ch.schiller.ui.interpretationeditor.InterpretationTextArea, written from its
// callers. The text of an interpretation; the menu inserts text blocks at the caret, and the acronyms inserted are
// kept as text block references of the document.
public class InterpretationTextArea extends TextArea
{
    private final ObservableList<ITextBlock> textBlocks;
    private final Map<String, AcronymTextBlock> insertedAcronyms = new LinkedHashMap<>();

    public InterpretationTextArea(ObservableList<ITextBlock> textBlocks)
    {
        this.textBlocks = textBlocks;
        setWrapText(true);
        getStyleClass().add("interpretation-text-area");
    }

    /**
     * The stored text of the document.
     */
    public StringProperty htmlTextProperty()
    {
        return textProperty();
    }

    public void setTextBlockDocument(TextBlockDocument document)
    {
        insertedAcronyms.clear();
        String text = document == null ? null : document.getText();
        setText(text == null ? "" : text);
    }

    @Override
    public void clear()
    {
        insertedAcronyms.clear();
        super.clear();
    }

    /**
     * @return references to the acronyms whose text is still in the area
     */
    public List<TextBlockRef> getTextBlockRefs()
    {
        List<TextBlockRef> refs = new ArrayList<>();
        for (AcronymTextBlock block : insertedAcronyms.values()) {
            if (getText().contains(block.getText())) {
                refs.add(ref(block));
            }
        }
        return refs;
    }

    /**
     * Shows the text blocks; the one chosen is inserted at the caret.
     */
    public void showMenu()
    {
        if (!isEditable()) {
            return;
        }
        ContextMenu menu = new ContextMenu();
        for (ITextBlock block : textBlocks) {
            MenuItem item = new MenuItem(block.getDisplayText());
            item.setOnAction(e -> insert(block));
            menu.getItems().add(item);
        }
        menu.show(this, Side.BOTTOM, 0, 0);
    }

    public void insert(ITextBlock block)
    {
        insertText(getCaretPosition(), block.getText());
        if (block instanceof AcronymTextBlock) {
            AcronymTextBlock acronym = (AcronymTextBlock) block;
            insertedAcronyms.put(acronym.getDomainId() + ":" + acronym.getAcronymId(), acronym);
        }
    }

    // The references are beans of the domain model: domain, acronym number and text.
    private static TextBlockRef ref(AcronymTextBlock block)
    {
        TextBlockRef ref = new TextBlockRef();
        ref.setDomainId(block.getDomainId());
        ref.setAcronymId(block.getAcronymId());
        ref.setText(block.getText());
        return ref;
    }
}
