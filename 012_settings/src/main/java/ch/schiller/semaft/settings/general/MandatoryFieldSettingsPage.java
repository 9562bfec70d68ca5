/*
 * Builds the mandatory-fields settings page: a choice box picks a recording type, and the area
 * below it shows a checklist for that type, stored in one of the MandatoryFieldSettings
 * properties. The constructor asks the license service which types to offer and builds a node for
 * every type into an EnumMap. Whenever the choice changes, it swaps the chosen node into a
 * BorderPane. createSettingsPageNode only arranges the choice box and that BorderPane, so the
 * per-type nodes are built once, at construction.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.EnumListView;
import ch.schiller.fx.components.combobox.EnumChoiceBox;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.recording.ui.EMandatoryRecordingField;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class MandatoryFieldSettingsPage extends AbstractSettingsPage {
	/**
	 * Recording types offered in the choice box; getSupportedTypes adds them in this declaration
	 * order.
	 */
	private enum EMandatoryTypes {
		RestingAndRhythm,
		Exercise,
		Spirometry,
		External;
	}

	/**
	 * Holds one prebuilt node per type; all four are filled in the constructor, even for types the
	 * license does not offer.
	 */
	private final Map<EMandatoryTypes, Node> settingsPages = new EnumMap<>(EMandatoryTypes.class);
	/**
	 * Its center shows the node of the selected type; createSettingsPageNode places it under the
	 * choice box.
	 */
	private final BorderPane content = new BorderPane();
	private final EnumChoiceBox<EMandatoryTypes> typeChoice;

	public MandatoryFieldSettingsPage() {
		super(I18N.translate(MandatoryFieldSettingsPage.class, "settings.general.mandatoryfields.title"), null);

		final EMandatoryTypes[] supportedTypes = getSupportedTypes();

		// The first supported type is preselected; when no type is licensed, the initial value is
		// null.
		this.typeChoice = new EnumChoiceBox<>(EMandatoryTypes.class, false, null, supportedTypes.length == 0 ? null : supportedTypes[0], supportedTypes);
		this.typeChoice.setId("TypeChoice");
		// Lifts the maximum width so the choice box can stretch with the Hgrow set in
		// createSettingsPageNode.
		this.typeChoice.setMaxWidth(Integer.MAX_VALUE);
		// Registered before the map is filled, but it fires only on later value changes, by which
		// time all four entries exist.
		this.typeChoice.valueProperty().addListener((ChangeListener<EMandatoryTypes>) (observable, oldValue, newValue) -> showSettingsPage(newValue));

		this.settingsPages.put(EMandatoryTypes.RestingAndRhythm, createRestingSettingsPageNode());
		this.settingsPages.put(EMandatoryTypes.Exercise, createExerciseSettingsPageNode());
		this.settingsPages.put(EMandatoryTypes.Spirometry, createSpirometrySettingsPageNode());
		this.settingsPages.put(EMandatoryTypes.External, createExternalRecorderSettingsPageNode());

		// Needed because the listener does not fire for the preselected value. If nothing is
		// licensed, EnumMap.get(null) returns null and the center stays empty.
		showSettingsPage(typeChoice.getValue());
	}

	@Override
	public Collection<String> getSearchKeys() {
		// Lists all four type names regardless of the license, so a search can match a type that
		// is not offered in the choice box.
		return Arrays.asList(I18N.translate(MandatoryFieldSettingsPage.class, "settings.general.mandatoryfields.title"), EnumTranslator.translate(EMandatoryTypes.RestingAndRhythm),
			EnumTranslator.translate(EMandatoryTypes.Exercise), EnumTranslator.translate(EMandatoryTypes.Spirometry), EnumTranslator.translate(EMandatoryTypes.External));
	}

	@Override
	public int getPosition() {
		return 650;
	}

	@Override
	protected Node createSettingsPageNode() {
		SettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty()).addLabeledRow(
			I18N.translate(MandatoryFieldSettingsPage.class, "MandatoryFieldSettingsPage.RecordingType"), typeChoice).addNodes(this.content);
		// Lets both the content area and the choice box take up spare horizontal space in the
		// grid.
		GridPane.setHgrow(this.content, Priority.ALWAYS);
		GridPane.setHgrow(this.typeChoice, Priority.ALWAYS);

		return builder.build();
	}

	private Node createRestingSettingsPageNode() {
		// Offers nine fields backed by RESTING_FIELDS; unlike the exercise and spirometry lists,
		// none is passed as read-only.
		EnumListView<EMandatoryRecordingField> listView = new EnumListView<>(MandatoryFieldSettings.RESTING_FIELDS, EMandatoryRecordingField.class,
			EMandatoryRecordingField.PatientId, EMandatoryRecordingField.Lastname, EMandatoryRecordingField.Firstname, EMandatoryRecordingField.DateOfBirth, EMandatoryRecordingField.Gender,
			EMandatoryRecordingField.ReferringPhysician, EMandatoryRecordingField.AttendingPhysician, EMandatoryRecordingField.VisitId, EMandatoryRecordingField.Remarks);

		return createSettingPage(listView);
	}

	private Node createExerciseSettingsPageNode() {
		EnumListView<EMandatoryRecordingField> listView = new EnumListView<>(MandatoryFieldSettings.EXERCISE_FIELDS, EMandatoryRecordingField.class,
			EMandatoryRecordingField.PatientId, EMandatoryRecordingField.Lastname, EMandatoryRecordingField.Firstname, EMandatoryRecordingField.DateOfBirth, EMandatoryRecordingField.Gender,
			EMandatoryRecordingField.Height, EMandatoryRecordingField.Weight, EMandatoryRecordingField.ReferringPhysician, EMandatoryRecordingField.AttendingPhysician,
			EMandatoryRecordingField.VisitId, EMandatoryRecordingField.Remarks);
		// Height, weight, gender and date of birth are passed to setReadOnlyItems; the spirometry
		// list passes the same four plus Ethnicity.
		listView.setReadOnlyItems(EMandatoryRecordingField.Height, EMandatoryRecordingField.Weight, EMandatoryRecordingField.Gender, EMandatoryRecordingField.DateOfBirth);

		return createSettingPage(listView);
	}

	private Node createSpirometrySettingsPageNode() {
		EnumListView<EMandatoryRecordingField> listView = new EnumListView<>(MandatoryFieldSettings.SPIROMETRY_FIELDS, EMandatoryRecordingField.class,
			EMandatoryRecordingField.PatientId, EMandatoryRecordingField.Lastname, EMandatoryRecordingField.Firstname, EMandatoryRecordingField.DateOfBirth, EMandatoryRecordingField.Ethnicity,
			EMandatoryRecordingField.Gender, EMandatoryRecordingField.Height, EMandatoryRecordingField.Weight, EMandatoryRecordingField.ReferringPhysician,
			EMandatoryRecordingField.AttendingPhysician, EMandatoryRecordingField.VisitId, EMandatoryRecordingField.Remarks);
		listView.setReadOnlyItems(EMandatoryRecordingField.Height, EMandatoryRecordingField.Weight, EMandatoryRecordingField.Gender, EMandatoryRecordingField.DateOfBirth,
			EMandatoryRecordingField.Ethnicity);

		return createSettingPage(listView);
	}

	private Node createExternalRecorderSettingsPageNode() {
		// Offers the same nine fields as the resting list, but backed by EXTERNAL_RECORDER_FIELDS.
		EnumListView<EMandatoryRecordingField> listView = new EnumListView<>(MandatoryFieldSettings.EXTERNAL_RECORDER_FIELDS, EMandatoryRecordingField.class,
			EMandatoryRecordingField.PatientId, EMandatoryRecordingField.Lastname, EMandatoryRecordingField.Firstname, EMandatoryRecordingField.DateOfBirth, EMandatoryRecordingField.Gender,
			EMandatoryRecordingField.ReferringPhysician, EMandatoryRecordingField.AttendingPhysician, EMandatoryRecordingField.VisitId, EMandatoryRecordingField.Remarks);

		return createSettingPage(listView);
	}

	private Node createSettingPage(final ListView<EMandatoryRecordingField> listView) {
		// Gives every type's node the same shape: a hint above the list, without start and end
		// separators. The style class is reset to null before the list is added, so
		// info-text-label is set only around the hint.
		return new SemaFTSettingPaneBuilder(lockedProperty()).setUseStartEndSeparator(false).setCssStyleClassForComponents("info-text-label").addInfoTextNode(
			I18N.translate(MandatoryFieldSettingsPage.class, "MandatoryFieldSettingsPage.Hint")).setCssStyleClassForComponents(null).addNodes(listView).build();
	}

	private void showSettingsPage(final EMandatoryTypes newValue) {
		// Swaps the visible node; a key with no map entry, such as null, clears the center.
		this.content.setCenter(this.settingsPages.get(newValue));
	}

	private EMandatoryTypes[] getSupportedTypes() {
		final List<EMandatoryTypes> types = new ArrayList<>();

		// Each check looks up the license service again. For example, with only exercise and
		// spirometry licensed, the result is [Exercise, Spirometry] and Exercise is preselected.
		if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder)) {
			types.add(EMandatoryTypes.RestingAndRhythm);
		}
		if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder)) {
			types.add(EMandatoryTypes.Exercise);
		}
		if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder)) {
			types.add(EMandatoryTypes.Spirometry);
		}
		if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExternalRecorder)) {
			types.add(EMandatoryTypes.External);
		}

		return types.toArray(new EMandatoryTypes[types.size()]);
	}
}
