package ch.schiller.ui.interpretationeditor;

import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.TextBlockDocument;
import ch.schiller.ecg.pdms.model.TextBlockRef;
import ch.schiller.ui.contentheader.IContentHeaderNode;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.lifecyclehelper.LifecycleComponentHelper;

import java.util.HashSet;
import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

// Replacement for the missing library type ch.schiller.ui.interpretationeditor.InterpretationEditor, written from its
// callers. Shows and edits the interpretations of a recording: the text of the one shown, browsing to older and
// newer ones, text blocks and templates to insert (template placeholders filled in by the model), validating, and
// an optional re-interpretation. An edit of the newest interpretation becomes a new interpretation as it is typed.
public class InterpretationEditor implements IContentHeaderNode, ILifecycleComponent
{
    private final IInterpretationEditorModel model;
    private final ObservableList<InterpretationTemplate> templates;
    private final ReadOnlyObjectProperty<EDateFormat> dateFormat;
    private final ReadOnlyObjectProperty<ETimeFormat> timeFormat;
    private final HBox header = new HBox();
    private final VBox content = new VBox();
    private final InterpretationTextArea textArea;
    private final HBox browser = new HBox();
    private final Button validateButton = new Button("Validate");
    private final Button reinterpretButton = new Button("Reinterpret");
    private final MenuButton templateButton = new MenuButton("Templates");
    private final LifecycleComponentHelper helper = new LifecycleComponentHelper();
    private final ChangeListener<Interpretation> activeListener = (o, oldValue, newValue) -> showInterpretation(newValue);
    private String shownText = "";

    public InterpretationEditor(ObservableList<ITextBlock> textBlocks,
                                ObservableList<InterpretationTemplate> templates, IInterpretationEditorModel model,
                                ReadOnlyObjectProperty<EDateFormat> dateFormat, ReadOnlyObjectProperty<ETimeFormat> timeFormat)
    {
        this.model = model;
        this.templates = templates;
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;
        this.textArea = new InterpretationTextArea(textBlocks);
        textArea.setId("InterpretationTextArea");

        Label title = new Label("Interpretation");
        Label counter = new Label();
        counter.textProperty().bind(model.counterProperty());
        Button older = new Button("<");
        older.setId("OlderInterpretationButton");
        older.setOnAction(e -> model.selectOlderInterpretation());
        older.disableProperty().bind(model.isOldestInterpretation());
        Button newer = new Button(">");
        newer.setId("NewerInterpretationButton");
        newer.setOnAction(e -> model.selectNewerInterpretation());
        newer.disableProperty().bind(model.isNewestInterpretation());
        browser.getChildren().addAll(older, counter, newer);
        browser.managedProperty().bind(browser.visibleProperty());

        Button blocks = new Button("+");
        blocks.setId("TextBlockButton");
        blocks.setOnAction(e -> textArea.showMenu());
        blocks.disableProperty().bind(textArea.editableProperty().not());
        templateButton.setId("TemplateButton");
        templateButton.setOnShowing(e -> fillTemplateMenu());
        templateButton.disableProperty().bind(textArea.editableProperty().not());

        validateButton.setId("ValidateInterpretationButton");
        validateButton.setOnAction(e -> {
            storeEdit();
            model.validateNewestInterpretation();
        });
        validateButton.disableProperty().bind(model.interpretationValidatableBinding().not());
        validateButton.managedProperty().bind(validateButton.visibleProperty());
        reinterpretButton.setId("ReinterpretButton");
        reinterpretButton.setVisible(false);
        reinterpretButton.managedProperty().bind(reinterpretButton.visibleProperty());

        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);
        header.getStyleClass().add("interpretation-editor-header");
        header.getChildren().addAll(title, spacer, browser, blocks, templateButton, reinterpretButton, validateButton);
        content.getStyleClass().add("interpretation-editor");
        VBox.setVgrow(textArea, Priority.ALWAYS);
        content.getChildren().add(textArea);

        helper.bindOnResume(textArea.editableProperty(), model.interpretationEditableBinding());
        textArea.textProperty().addListener(o -> storeEdit());
    }

    public ReadOnlyObjectProperty<EDateFormat> getDateFormat()
    {
        return dateFormat;
    }

    public ReadOnlyObjectProperty<ETimeFormat> getTimeFormat()
    {
        return timeFormat;
    }

    /**
     * Shows the re-interpretation button with its handler; it is disabled while the property is true.
     */
    public void setReinterpretationAction(EventHandler<ActionEvent> handler, BooleanProperty disabled)
    {
        reinterpretButton.setOnAction(handler);
        reinterpretButton.disableProperty().bind(disabled);
        reinterpretButton.setVisible(handler != null);
    }

    public void showInterpretationBrowser(boolean show)
    {
        browser.setVisible(show);
    }

    public void showValidateButton(boolean show)
    {
        validateButton.setVisible(show);
    }

    @Override
    public HBox getHeader()
    {
        return header;
    }

    @Override
    public Region getContent()
    {
        return content;
    }

    @Override
    public void onResume()
    {
        helper.notifyResume();
        model.activeInterpretationProperty().addListener(activeListener);
        showInterpretation(model.activeInterpretationProperty().get());
    }

    @Override
    public void onPause()
    {
        storeEdit();
        model.activeInterpretationProperty().removeListener(activeListener);
        helper.notifyPause();
    }

    private void showInterpretation(Interpretation interpretation)
    {
        TextBlockDocument document = interpretation == null ? null : interpretation.getDocument();
        String text = document == null ? null : document.getText();
        shownText = text == null ? "" : text;
        textArea.setText(shownText);
    }

    // A changed text of the newest interpretation is kept as a new interpretation.
    private void storeEdit()
    {
        if (textArea.isEditable() && !Objects.equals(shownText, textArea.getText())) {
            model.duplicateNewestInterpretationIfNecessary(textArea.getText(), new HashSet<TextBlockRef>(textArea.getTextBlockRefs()));
            shownText = textArea.getText();
        }
    }

    private void fillTemplateMenu()
    {
        templateButton.getItems().clear();
        for (InterpretationTemplate template : templates) {
            MenuItem item = new MenuItem(template.getText());
            item.setOnAction(e -> applyTemplate(template));
            templateButton.getItems().add(item);
        }
    }

    private void applyTemplate(InterpretationTemplate template)
    {
        TextBlockDocument textBlockDocument = template.getTextBlockDocument();
        String text = textBlockDocument == null ? null : textBlockDocument.getText();
        InterpretationDocument document = new InterpretationDocument(text == null ? "" : text);
        if (model instanceof InterpretationPlaceholderSupport) {
            ((InterpretationPlaceholderSupport) model).replacePlaceholders(document);
        }
        textArea.insertText(textArea.getCaretPosition(), document.getText());
    }
}
