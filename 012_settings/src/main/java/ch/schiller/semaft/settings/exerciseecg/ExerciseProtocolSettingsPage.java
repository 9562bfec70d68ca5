/*
 * Settings page where the user chooses which protocols of one exercise type, bicycle or treadmill,
 * are selected. A choice box picks the type. Changing it refills an element configurator with that
 * type's registry names, split into available and selected. Edits to the selected list are written
 * back to that type's selection setting through a shared listener. The listener is detached while
 * the lists are filled, so loading does not write back. Only the elevate node for the current type
 * is shown.
 */
package ch.schiller.semaft.settings.exerciseecg;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.fx.components.ElementConfiguratorPane;
import ch.schiller.fx.components.combobox.EnumChoiceBox;
import ch.schiller.recording.exercise.acquire.protocols.setting.AvailableExerciseProtocolConfig;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public final class ExerciseProtocolSettingsPage extends AbstractSettingsPage
{

	/**
	 * Kept in a field so that loadProtocols can detach and reattach this same instance.
	 */
	private final ListChangeListener<String> protocolListener;
	private EnumChoiceBox<EExerciseType> ergoTypeChoice;
	private ElementConfiguratorPane<String> protocolConfigurator;

	public ExerciseProtocolSettingsPage()
	{
		super(I18N.translate(ExerciseProtocolSettingsPage.class, "settings.recording.exerciseecg.protocols.title"), null);
		protocolListener = c -> updateSetting();
	}

	@Override
	public int getPosition()
	{
		return 500;
	}

	@Override
	public Collection<String> getSearchKeys()
	{
		return Arrays.asList(ExerciseProtocolSettings.TREADMILL_PROTOCOLS.getDisplayName(), ExerciseProtocolSettings.BIKE_PROTOCOLS.getDisplayName());
	}

	@Override
	public void onDisplay()
	{
		loadProtocols();
		super.onDisplay();
	}

	@Override
	protected Node createSettingsPageNode()
	{
		final SemaFTSettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());

		ergoTypeChoice = new EnumChoiceBox<>(EExerciseType.class, false, null, EExerciseType.Bicycle, EExerciseType.Bicycle, EExerciseType.Treadmill);
		ergoTypeChoice.setMaxWidth(Integer.MAX_VALUE);
		ergoTypeChoice.setId("ErgoTypeChoice");
		GridPane.setHgrow(ergoTypeChoice, Priority.ALWAYS);
		// Switching the type reloads the configurator with that type's protocols.
		ergoTypeChoice.valueProperty().addListener((obs, oldValue, newValue) -> loadProtocols());

		final Node bikeElevateNode = builder.createElevateNode(ExerciseProtocolSettings.BIKE_PROTOCOLS);
		bikeElevateNode.visibleProperty().bind(ergoTypeChoice.valueProperty().isEqualTo(EExerciseType.Bicycle));
		// Binding managed to visible means the hidden node takes no space in the HBox.
		bikeElevateNode.managedProperty().bind(bikeElevateNode.visibleProperty());

		final Node treadmillElevateNode = builder.createElevateNode(ExerciseProtocolSettings.TREADMILL_PROTOCOLS);
		treadmillElevateNode.visibleProperty().bind(ergoTypeChoice.valueProperty().isEqualTo(EExerciseType.Treadmill));
		treadmillElevateNode.managedProperty().bind(treadmillElevateNode.visibleProperty());

		final HBox elevateNode = new HBox(bikeElevateNode, treadmillElevateNode);
		GridPane.setHgrow(elevateNode, Priority.NEVER);

		protocolConfigurator = new ElementConfiguratorPane<>(s -> s);
		protocolConfigurator.getSelectedElements().addListener(protocolListener);
		protocolConfigurator.disableProperty().bind(lockedProperty());
		GridPane.setVgrow(protocolConfigurator, Priority.ALWAYS);

		return builder.addNodes(builder.createLabel(I18N.translate(ExerciseProtocolSettingsPage.class, "settings.recording.exerciseecg.protocoleditorpage.devicetype")), ergoTypeChoice, elevateNode) //$NON-NLS-N$
				.addNodes(protocolConfigurator).build();
	}

	/**
	 * Relies on ergoTypeChoice and protocolConfigurator, which are set in createSettingsPageNode.
	 */
	private void loadProtocols()
	{
		final EExerciseType exerciseType = ergoTypeChoice.getValue();
		try
		{
			// Detached so that the setAll calls below do not run updateSetting during loading; the
			// finally block reattaches it even if loading throws.
			protocolConfigurator.getSelectedElements().removeListener(protocolListener);
			final List<String> allProtocols = new ArrayList<>(ExerciseProtocolSettings.getAvailableProtocols().get(exerciseType).keySet());
			final List<String> selectedProtocols = exerciseType == EExerciseType.Bicycle ? ExerciseProtocolSettings.BIKE_PROTOCOLS.get().getValues() : ExerciseProtocolSettings.TREADMILL_PROTOCOLS.get().getValues();

			// Example: registry names {A, B, C} with selection [B] give available [A, C] and
			// selected [B]; available follows the registry map's iteration order.
			allProtocols.removeAll(selectedProtocols);
			protocolConfigurator.getAvailableElements().setAll(allProtocols);
			protocolConfigurator.getSelectedElements().setAll(selectedProtocols);
		} finally
		{
			protocolConfigurator.getSelectedElements().addListener(protocolListener);
		}
	}

	private void updateSetting()
	{
		// Replaces the setting of the type currently shown with the whole selected list, not just
		// the changed element.
		final EExerciseType deviceType = ergoTypeChoice.getSelectionModel().getSelectedItem();
		switch (deviceType)
		{
			case Bicycle:
				ExerciseProtocolSettings.BIKE_PROTOCOLS.set(new AvailableExerciseProtocolConfig(protocolConfigurator.getSelectedElements()));
				break;
			case Treadmill:
				ExerciseProtocolSettings.TREADMILL_PROTOCOLS.set(new AvailableExerciseProtocolConfig(protocolConfigurator.getSelectedElements()));
				break;
			default:
				// Reached for any type other than the two that the choice box offers.
				throw new UnsupportedOperationException("Device type not supported for Protocol selection"); //$NON-NLS-N$
		}
	}


}
