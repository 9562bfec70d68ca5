/*
 * Edits free-text custom acronym lists for six recording types. A choice box selects the type, and
 * the matching text area and elevation node are swapped into two BorderPanes. All text areas and
 * elevation nodes are created up front, one per type, so switching types only changes which
 * prebuilt controls are shown.
 */
package ch.schiller.semaft.settings.interpretation;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.combobox.EnumChoiceBox;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.services.settings.StringListSettingsProperty;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public final class InterpretationCustomAcronymSettingsPage extends AbstractSettingsPage {

	/**
	 * A LinkedHashMap keeps insertion order, which sets the order of the choice box entries and
	 * makes RestingECG the first, initially selected type.
	 */
	private final Map<ERecordingType, StringListSettingsProperty> supportedRecordingTypes = new LinkedHashMap<ERecordingType, StringListSettingsProperty>();

	public InterpretationCustomAcronymSettingsPage() {

		super(I18N.translate(InterpretationCustomAcronymSettingsPage.class, "settings.interpretation.customacronym.title"), null);

		supportedRecordingTypes.put(ERecordingType.RestingECG, InterpretationSettings.CUSTOM_RESTING_ECG_ACRONYMS);
		supportedRecordingTypes.put(ERecordingType.RestingRhythm, InterpretationSettings.CUSTOM_RHYTHM_ECG_ACRONYMS);
		supportedRecordingTypes.put(ERecordingType.ExerciseECG, InterpretationSettings.CUSTOM_EXERCISE_ECG_ACRONYMS);
		supportedRecordingTypes.put(ERecordingType.ErgoSpirometry, InterpretationSettings.CUSTOM_ERGO_SPIROMETRY_ACRONYMS);
		supportedRecordingTypes.put(ERecordingType.Spirometry, InterpretationSettings.CUSTOM_SPIROMETRY_ACRONYMS);
		supportedRecordingTypes.put(ERecordingType.SaECG, InterpretationSettings.CUSTOM_SAECG_ACRONYMS);
	}

	@Override
	public int getPosition() {

		return 200;
	}

	@Override
	public Collection<String> getSearchKeys() {

		return Collections.singleton(I18N.translate(InterpretationCustomAcronymSettingsPage.class, "settings.interpretation.customacronym.title"));
	}

	@Override
	protected Node createSettingsPageNode() {

		SemaFTSettingPaneBuilder pageBuilder = new SemaFTSettingPaneBuilder(lockedProperty());

		// Per-type controls are kept in EnumMaps so the choice listener can look them up by the
		// selected enum value.
		Map<ERecordingType, TextArea> textAreas = new EnumMap<ERecordingType, TextArea>(ERecordingType.class);
		Map<ERecordingType, Node> elevationNodes = new EnumMap<ERecordingType, Node>(ERecordingType.class);

		for(Map.Entry<ERecordingType, StringListSettingsProperty> typeSetting : supportedRecordingTypes.entrySet()) {
			textAreas.put(typeSetting.getKey(), pageBuilder.createTextArea(typeSetting.getValue()));
			elevationNodes.put(typeSetting.getKey(), pageBuilder.createElevateNode(typeSetting.getValue()));
			// Centres each elevation node inside its BorderPane slot.
			BorderPane.setAlignment(elevationNodes.get(typeSetting.getKey()), Pos.CENTER);
		}

		BorderPane textAreaPane = new BorderPane();
		BorderPane elevationNodePane = new BorderPane();

		// The choice array is sized from textAreas, which has one entry per map key (six), so
		// toArray fills it exactly.
		EnumChoiceBox<ERecordingType> choiceBox = new EnumChoiceBox<ERecordingType>(ERecordingType.class, false, null, null,
			supportedRecordingTypes.keySet().toArray(new ERecordingType[textAreas.size()]));

		// The listener is added before setValue below. That way, the initial selection also fills
		// both panes; in the other order they would stay empty until the user changed the type.
		choiceBox.valueProperty().addListener((obs, oldValue, newValue) -> {
			textAreaPane.setCenter(textAreas.get(newValue));
			elevationNodePane.setCenter(elevationNodes.get(newValue));
		});
		choiceBox.setMaxWidth(Integer.MAX_VALUE);
		choiceBox.setValue(supportedRecordingTypes.keySet().iterator().next());
		GridPane.setHgrow(choiceBox, Priority.ALWAYS);
		GridPane.setHgrow(textAreaPane, Priority.ALWAYS);
		GridPane.setVgrow(textAreaPane, Priority.ALWAYS);

		Label customAcronymLabel = new Label(I18N.translate(InterpretationCustomAcronymSettingsPage.class, "CustomAcronymSettingsPage.CustomAcronym.Text"));
		// Aligns the label to the top of its cell so it lines up with the first line of the tall
		// text area.
		GridPane.setValignment(customAcronymLabel, VPos.TOP);

		return pageBuilder
			.addLabeledRow(I18N.translate(InterpretationCustomAcronymSettingsPage.class, "CustomAcronymSettingsPage.RecordingType.Text"),
				choiceBox, elevationNodePane)
			.addNodes(customAcronymLabel, textAreaPane)
			.setCssStyleClassForComponents("info-text-label")
			.addInfoTextNode(I18N.translate(InterpretationCustomAcronymSettingsPage.class, "CustomAcronymSettingsPage.CustomAcronym.Hint"))
			.build();
	}
}
