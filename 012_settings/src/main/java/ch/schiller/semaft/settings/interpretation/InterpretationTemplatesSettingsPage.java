/*
 * Backs a JavaFX settings page where the user picks one of six recording types and then creates,
 * renames, deletes and edits the interpretation templates for that type. onDisplay loads every
 * stored template into one master list. A filtered and sorted view of that list feeds the template
 * choice box, and choosing a recording type swaps the filter and the available text blocks.
 * Whenever the selected template changes, the editor's content is written back into the old
 * template before the new one is loaded. onHide flushes the current edit and stores the whole
 * list. Template selection touches the editor, so it relies on createSettingsPageNode having
 * already built textArea.
 */
package ch.schiller.semaft.settings.interpretation;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.TextBlockDocument;
import ch.schiller.fx.components.combobox.EnumChoiceBox;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.FTDialog;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.interpretationeditor.InterpretationTextArea;
import ch.schiller.ui.interpretationeditor.textblock.IPlaceholder;
import ch.schiller.ui.interpretationeditor.textblock.IPlaceholderProvider;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.StringConverter;

public final class InterpretationTemplatesSettingsPage extends AbstractSettingsPage {

	/**
	 * Only these recording types can be chosen, so templates can only be created for them.
	 */
	private static final ERecordingType[] TEMPLATE_TYPES = new ERecordingType[] { ERecordingType.RestingECG, ERecordingType.RestingRhythm,
			ERecordingType.ExerciseECG, ERecordingType.ErgoSpirometry, ERecordingType.Spirometry, ERecordingType.SaECG };


	/**
	 * Bound one way to the recording-type choice box; its listener re-filters the templates and
	 * rebuilds the text blocks.
	 */
	private final ObjectProperty<ERecordingType> selectedRecordingType = new SimpleObjectProperty<>();
	/**
	 * Kept in sync with the template choice box both ways; its listener saves the previous
	 * template and loads the new one.
	 */
	private final ObjectProperty<InterpretationTemplate> selectedTemplate = new SimpleObjectProperty<>();

	/**
	 * Master list holding templates of every recording type; it is what onDisplay fills and onHide
	 * stores, while the two views below only show the current type.
	 */
	private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
	private final FilteredList<InterpretationTemplate> filteredTemplates = new FilteredList<>(templates);
	/**
	 * Orders by name with String.compareTo, which is case-sensitive: "Zeta" sorts before "alpha"
	 * because uppercase letters come first in code-unit order.
	 */
	private final SortedList<InterpretationTemplate> sortedTemplates = new SortedList<>(filteredTemplates,
			(t1, t2) -> t1.getText().compareTo(t2.getText()));
	/**
	 * Text blocks offered by the editor for the current recording type, replaced wholesale by
	 * updateTextBlockList.
	 */
	private final ObservableList<ITextBlock> textBlocks = FXCollections.observableArrayList();


	/**
	 * Two-way linked to the name field of the new-template dialog; createNewTemplate reads the
	 * name from here after OK.
	 */
	private final StringProperty newTemplateName = new SimpleStringProperty();
	/**
	 * Same role for the rename dialog, prefilled with the current name before it opens.
	 */
	private final StringProperty editTemplateName = new SimpleStringProperty();

	/**
	 * Null until createSettingsPageNode runs.
	 */
	private InterpretationTextArea textArea;

	/**
	 * Constructor
	 */
	public InterpretationTemplatesSettingsPage() {
		super(I18N.translate(InterpretationTemplatesSettingsPage.class, "settings.interpretation.templates.title"), null);
		this.selectedRecordingType.addListener((observable, oldValue, newValue) -> {
			// The filter is set first so that selectFirstTemplate picks from the new type's
			// templates and not the old ones.
			this.filteredTemplates.setPredicate(t -> t.getRecordingType() == newValue);
			selectFirstTemplate();
			updateTextBlockList(newValue);
		});

		this.selectedTemplate.addListener((observable, oldValue, newValue) -> {
			// Passing oldValue lets the outgoing template keep the edits made while it was shown.
			loadTemplate(oldValue, newValue);
		});
	}

	@Override
	public int getPosition() {
		return 300;
	}

	@Override
	public Collection<String> getSearchKeys() {
		return Collections.singleton(InterpretationSettings.TEMPLATES.getDisplayName());
	}

	@Override
	public void onDisplay() {
		super.onDisplay();
		// setAll replaces the master list, so the filtered and sorted views and the choice box
		// update from it.
		this.templates.setAll(InterpretationSettings.TEMPLATES.get().getTemplates());
		selectFirstTemplate();
	}

	@Override
	public void onHide() {
		super.onHide();
		// Without this flush, edits made since the last template switch would only sit in the
		// editor and would not be saved.
		updateTemplate(this.selectedTemplate.get());

		final InterpretationTemplatesDTO interpretationTemplates = new InterpretationTemplatesDTO();
		// The full list is passed, with templates of every recording type, not just the filtered
		// view.
		interpretationTemplates.setTemplates(this.templates);
		InterpretationSettings.TEMPLATES.set(interpretationTemplates);
	}

	@Override
	protected Node createSettingsPageNode() {

		// RecordingType-ChoiceBox
		final EnumChoiceBox<ERecordingType> recordingTypeChoiceBox = new EnumChoiceBox<>(ERecordingType.class, false, null,
				ERecordingType.RestingECG, TEMPLATE_TYPES);
		recordingTypeChoiceBox.setId("RecordingTypeChoiceBox");
		recordingTypeChoiceBox.setMaxWidth(Integer.MAX_VALUE);
		// Binding copies the choice box's current value at once, so the listener filters and loads
		// text blocks for the initial type.
		this.selectedRecordingType.bind(recordingTypeChoiceBox.valueProperty());

		// Template-ChoiceBox
		final ChoiceBox<InterpretationTemplate> templateChoiceBox = new ChoiceBox<>(this.sortedTemplates);
		templateChoiceBox.setId("TemplateChoiceBox");
		templateChoiceBox.setMaxWidth(Integer.MAX_VALUE);
		templateChoiceBox.setConverter(new TemplateConverter());
		// Disabled while the current type has no templates, leaving nothing to choose.
		templateChoiceBox.disableProperty().bind(Bindings.size(this.sortedTemplates).isEqualTo(0));
		// Two-way binding makes selections set in code, such as a new template or the first after
		// a delete, show up in the box.
		this.selectedTemplate.bindBidirectional(templateChoiceBox.valueProperty());

		// Templates-Level
		final SemaFTSettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());
		final Node elevateNode = builder.createElevateNode(InterpretationSettings.TEMPLATES);


		// New-Button
		final Button newButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.PLUS));
		newButton.setId("newTemplateButton");
		// Unlike edit and delete, creating needs no selected template, so only the settings level
		// can disable it.
		newButton.disableProperty().bind(builder.getDisableBinding(null, InterpretationSettings.TEMPLATES.getLevel()));
		newButton.setOnAction(e -> {
			this.newTemplateName.set(null);
			final FTDialog newDialog = createDialog(
					I18N.translate(InterpretationTemplatesSettingsPage.class, "InterpretationTemplatesSettingsPage.NewTemplate.Title"),
					ESchillerIcon.PLUS, "NewTemplateDialog", newTemplateName);
			// Only the Save button (OK_DONE) creates a template; Cancel or closing the dialog does
			// nothing.
			newDialog.showDialogAndWait().filter(button -> button.getButtonData() == ButtonData.OK_DONE)
			.ifPresent(b -> createNewTemplate());
		});

		// Edit-Button
		final Button editButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.EDIT));
		editButton.setId("EditTemplateButton");
		editButton.disableProperty().bind(builder.getDisableBinding(selectedTemplate.isNull(), InterpretationSettings.TEMPLATES.getLevel()));
		editButton.setOnAction(e -> {
			// Prefilling with the current name keeps Save disabled until the name is changed,
			// because the dialog rejects any name already used by a template of this type,
			// including this one.
			this.editTemplateName.set(this.selectedTemplate.get().getText());
			final FTDialog editDialog = createDialog(
					I18N.translate(InterpretationTemplatesSettingsPage.class, "InterpretationTemplatesSettingsPage.EditTemplate.Title"),
					ESchillerIcon.EDIT, "EditTemplateDialog", this.editTemplateName);
			editDialog.showDialogAndWait().filter(button -> button.getButtonData() == ButtonData.OK_DONE)
			.ifPresent(b -> updateTemplateName());
		});

		// Delete-Button
		final Button deleteButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.TRASH));
		deleteButton.setId("DeleteTemplateButton");
		deleteButton.disableProperty().bind(builder.getDisableBinding(selectedTemplate.isNull(), InterpretationSettings.TEMPLATES.getLevel()));
		deleteButton.setOnAction(e -> {
			Dialogs.showConfirmation(
					I18N.translate(InterpretationTemplatesSettingsPage.class, "InterpretationTemplatesSettingsPage.DeleteDialog.Title"),
					I18N.translate(InterpretationTemplatesSettingsPage.class, "InterpretationTemplatesSettingsPage.DeleteDialog.Text"),
					"DeleteTemplateDialog")
					.filter(b -> b.getButtonData() == ButtonData.YES)
					.ifPresent(button -> deleteSelectedTemplate());
		});

		final HBox templateBox = new HBox(templateChoiceBox, newButton, editButton, deleteButton);
		templateBox.setSpacing(10d);
		templateBox.setAlignment(Pos.CENTER_LEFT);
		HBox.setHgrow(templateChoiceBox, Priority.ALWAYS);


		this.textArea = new InterpretationTextArea(this.textBlocks);
		this.textArea.setId("InterpretationTextArea");
		this.textArea.getStyleClass().add("interpretation-textarea");
		// Editing is the inverse of the disable rule, so the text cannot change while no template
		// is selected or the level is locked.
		this.textArea.editableProperty().bind(builder.getDisableBinding(selectedTemplate.isNull(), InterpretationSettings.TEMPLATES.getLevel()).not());
		GridPane.setHgrow(this.textArea, Priority.ALWAYS);
		GridPane.setVgrow(this.textArea, Priority.ALWAYS);

		final Button lookupButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.ALIGN_LEFT));
		lookupButton.setId("LookupButton");
		// The lookup menu follows editability, so it can only insert blocks when editing is
		// allowed.
		lookupButton.disableProperty().bind(this.textArea.editableProperty().not());
		lookupButton.setOnAction(e -> this.textArea.showMenu());
		lookupButton.setTooltip(new Tooltip(I18N.translate(InterpretationTemplatesSettingsPage.class,
				"InterpretationTemplatesSettingsPage.Lookup.Tooltip")));
		GridPane.setHalignment(lookupButton, HPos.RIGHT);

		// @formatter:off
		return builder
				.addLabeledRow(I18N.translate(InterpretationTemplatesSettingsPage.class,
						"InterpretationTemplatesSettingsPage.RecordingType.Text"), recordingTypeChoiceBox, elevateNode)
				.addLabeledRow(I18N.translate(InterpretationTemplatesSettingsPage.class,
						"InterpretationTemplatesSettingsPage.Template.Text"), templateBox)
				.addLabeledRow("", this.textArea)
				.addLabeledRow("", lookupButton)
				.setCssStyleClassForComponents("info-text-label")
				.addInfoTextNode(I18N.translate(InterpretationTemplatesSettingsPage.class,
						"InterpretationTemplatesSettingsPage.Template.Hint"))
				.build();
		// @formatter:on
	}

	/**
	 * Builds a name-entry dialog whose text field is linked both ways to textProperty, so callers
	 * read the entered name from that property after the dialog closes.
	 */
	private FTDialog createDialog(final String title, final ESchillerIcon icon, final String id, final StringProperty textProperty) {
		final Label nameLabel = new Label(I18N.translate(InterpretationTemplatesSettingsPage.class,
				"InterpretationTemplatesSettingsPage.TemplateName.Text"));

		final TextField nameField = new TextField();
		nameField.setId("TemplateNameTextField");
		nameField.setPromptText(I18N.translate(InterpretationTemplatesSettingsPage.class, "InterpretationTemplatesSettingsPage.Prompt" +
				".Text"));
		nameField.textProperty().bindBidirectional(textProperty);
		final HBox nameBox = new HBox(nameLabel, nameField);
		nameBox.setSpacing(10d);
		nameBox.setAlignment(Pos.CENTER_LEFT);
		HBox.setHgrow(nameField, Priority.ALWAYS);

		final FTDialog dialog = new FTDialog(nameBox, id);
		dialog.setHeaderText(title);
		dialog.setGraphic(SchillerIconViewFactory.createGlyph(icon));
		// Deferred with runLater so that selecting and focusing take effect after the dialog has
		// finished showing.
		dialog.setOnShown(e -> Platform.runLater(() -> {
			nameField.selectAll();
			nameField.requestFocus();
		}));

		final ButtonType okButtonType = new ButtonType(I18N.translate(InterpretationTemplatesSettingsPage.class,
				"InterpretationTemplatesSettingsPage.Save.Text"), ButtonData.OK_DONE);
		dialog.addButton(okButtonType, "SaveButton");
		dialog.addButton(new ButtonType(I18N.translate(InterpretationTemplatesSettingsPage.class,
				"InterpretationTemplatesSettingsPage.Cancel.Text"), ButtonData.CANCEL_CLOSE), "CancelButton");
		final Node okButton = dialog.getDialogPane().lookupButton(okButtonType);
		// Saving is only allowed for a non-blank name that no other template of this type uses
		okButton.disableProperty().bind(Bindings.createBooleanBinding(() -> {
			final String currentText = textProperty.get();
			if (Strings.isBlank(currentText))
				return Boolean.TRUE;

			// Only the current type's templates are checked, so the same name may exist under
			// another recording type; the match is exact, so "ST" and "st" are both accepted.
			for (InterpretationTemplate t : filteredTemplates) {
				if (t.getText().equals(currentText))
					return Boolean.TRUE;
			}
			return Boolean.FALSE;
		}, textProperty));

		return dialog;
	}

	/**
	 * Collects a text block for each placeholder of every registered provider whose recording type
	 * matches; the HashSet drops equal blocks and gives no fixed order.
	 */
	private void updateTextBlockList(final ERecordingType recordingType) {
		final Set<ITextBlock> blocks = new HashSet<>();
		for (IPlaceholderProvider provider : ServiceLookup.lookupAll(IPlaceholderProvider.class)) {
			if (provider.getRecordingType() != recordingType)
				continue;
			for (IPlaceholder placeholder : provider.getPlaceholders()) {
				blocks.add(provider.createTextBlock(placeholder));
			}
		}

		this.textBlocks.setAll(blocks);
	}

	private void createNewTemplate() {
		// The name was already checked by the dialog, and the template starts with an empty
		// document.
		final InterpretationTemplate template = new InterpretationTemplate(this.selectedRecordingType.get(), this.newTemplateName.get(),
				new TextBlockDocument());
		// The new template has the current type, so it passes the filter and appears in the sorted
		// view before it is selected.
		this.templates.add(template);
		// Setting the selection triggers loadTemplate, which saves the editor into the previous
		// template and then shows the empty document.
		this.selectedTemplate.set(template);
		this.textArea.requestFocus();
	}

	private void updateTemplateName() {
		final InterpretationTemplate template = this.selectedTemplate.get();
		template.setText(this.editTemplateName.get());
		// Changing the name alone sends no list change, so the element is replaced with itself at
		// the same index to make the sorted view re-sort and the choice box show the new name.
		this.templates.set(templates.indexOf(template), template);
		// If the property still holds this same object, setting it is a no-op and no save or load
		// happens.
		this.selectedTemplate.set(template);
		this.textArea.requestFocus();
	}

	private void deleteSelectedTemplate() {
		this.templates.remove(this.selectedTemplate.get());
		// After the removal, the first remaining template of the current type is selected, if
		// there is one.
		selectFirstTemplate();
	}

	private void selectFirstTemplate() {
		// With no templates of the current type, the previous selection is left untouched.
		if (!this.sortedTemplates.isEmpty()) {
			this.selectedTemplate.set(this.sortedTemplates.get(0));
		}
	}

	private void loadTemplate(final InterpretationTemplate oldTemplate, final InterpretationTemplate newTemplate) {
		// Must run before the editor is loaded, because setTextBlockDocument replaces the content
		// that is about to be saved.
		updateTemplate(oldTemplate);
		if (newTemplate != null) {
			this.textArea.setTextBlockDocument(newTemplate.getTextBlockDocument());
		}
		else {
			// With no template selected, clearing stops the previous template's text from staying
			// visible.
			this.textArea.clear();
		}
	}

	private void updateTemplate(final InterpretationTemplate template) {
		if (template != null) {
			// Copies the editor's HTML and block references into the template, so it is only
			// correct while the editor shows that template; both callers pass the template
			// currently on display.
			template.getTextBlockDocument().setText(this.textArea.htmlTextProperty().get());
			template.getTextBlockDocument().setTextBlockRefs(this.textArea.getTextBlockRefs());
		}
	}

	private class TemplateConverter extends StringConverter<InterpretationTemplate> {

		@Override
		public String toString(InterpretationTemplate t) {
			// Null while no template is selected (none of the shown type made yet).
			return t == null ? null : t.getText();
		}

		@Override
		public InterpretationTemplate fromString(String string) {
			// The choice box is not editable, so a name is never parsed back into a template.
			throw new UnsupportedOperationException();
		}

	}

}
