package ch.schiller.semaft.settings.reports;

import ch.schiller.commons.EnumStringConverter;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.ElementConfiguratorPane;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.semaft.settings.SupportedRecordingTypes;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.util.StringConverter;

/**
 * Base page for editing report formats per group. The user picks a recording type, then a group,
 * then moves formats between the available and selected lists. The selection is persisted under
 * the group's recording type and key.
 */
public abstract class AbstractReportSettingsPage<T extends FormatGroup> extends AbstractSettingsPage
{

	private final ObjectProperty<ERecordingType>	selectedRecordingType	= new SimpleObjectProperty<>();
	private final ObservableList<T>					groups					= FXCollections.observableArrayList();
	/**
	 * Read-only view of groups, ordered by compare. Subclasses edit groups, and the group box
	 * shows this sorted view.
	 */
	private final SortedList<T>						sortedGroups			= new SortedList<>(groups, this::compare);
	private final ObjectProperty<T>					selectedGroup			= new SimpleObjectProperty<>();

	protected final XMLSettingsProperty<ReportFormatSetting>	setting;

	protected ChoiceBox<ERecordingType>							recordingTypeBox;
	protected ChoiceBox<T>										groupBox;
	private ListChangeListener<IReportFormat>					reportsListener;
	protected ElementConfiguratorPane<IReportFormat>			configurator;



	public AbstractReportSettingsPage(String name, Node icon, XMLSettingsProperty<ReportFormatSetting> setting)
	{
		super(name, icon);
		this.setting = setting;
	}

	@Override
	public void onDisplay()
	{
		super.onDisplay();
		updateReportFormats();
	}

	@Override
	public void onHide()
	{
		super.onHide();
		// Persists the current group's selection. This needs groupBox, so createSettingsPageNode
		// must have run first.
		updateSettingsValues(groupBox.getValue());
	}

	protected abstract int compare(T group1, T group2);

	/**
	 * Retrieves all lead groups for the given recording type.
	 * 
	 * @param type The recording type for which the groups should be retrieved.
	 * 
	 * @return All lead groups of the given recording type.
	 */
	protected abstract List<T> getGroups(ERecordingType type);

	/**
	 * The value used to display a lead group to the user.
	 * This value does not need to be the same value as the actual persisted value obtained by
	 * {@link #getGroupKey(FormatGroup)}.
	 * 
	 * @param group The lead group for which the value should be displayed.
	 * 
	 * @return The value used to display the given lead group.
	 */
	protected abstract String getDisplayValue(T group);

	/**
	 * Obtains the key which is used to persist the lead formats of this lead group.
	 * 
	 * @param group The lead group for which the key should be obtained.
	 * 
	 * @return The key which is used to persist the lead formats for this lead group.
	 */
	protected abstract String getGroupKey(T group);

	/**
	 * Retrieves all lead formats for a specific lead group.
	 * 
	 * @param group The lead group for which the lead formats should be obtained.
	 * 
	 * @return A set containing all lead formats available for the given group.
	 */
	protected abstract Set<IReportFormat> getReportFormats(T group);

	/**
	 * Creates the node containing parts specific to this page.
	 * 
	 * @param builder the setting pane builder used to create the node
	 * 
	 * @return the node containing parts specific to this page
	 */
	protected abstract Node createNode(SettingPaneBuilder builder);

	protected XMLSettingsProperty<ReportFormatSetting> getSetting()
	{
		return setting;
	}

	protected final ObservableList<T> getGroups()
	{
		return groups;
	}

	protected final ReadOnlyObjectProperty<ERecordingType> selectedRecordingTypeProperty()
	{
		return selectedRecordingType;
	}

	protected final ObjectProperty<T> selectedGroupProperty()
	{
		return selectedGroup;
	}

	protected final ObservableList<IReportFormat> getSelectedReportFormats()
	{
		return configurator.getSelectedElements();
	}

	/**
	 * Order matters: createReportsListener must run before createConfigurator, which registers
	 * that listener on the selected list.
	 */
	protected final Node createSettingsPageNode()
	{
		SettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());
		createRecordingTypeBox();
		createGroupBox();
		createReportsListener();
		createConfigurator(builder);
		return createNode(builder);
	}

	/**
	 * Reloads both lists for the group currently shown in the box; a null group leaves both lists
	 * empty.
	 */
	private void updateReportFormats()
	{
		T group = groupBox.getValue();

		// The listener is detached while the lists are refilled. Otherwise clearing the selected
		// list would immediately persist an empty selection for the group.
		configurator.getSelectedElements().removeListener(reportsListener);
		loadAvailableFormats(group);
		loadSelectedFormats(group);
		configurator.getSelectedElements().addListener(reportsListener);
	}

	/**
	 * Available formats are sorted by display name in the default locale, whatever order
	 * getReportFormats returns.
	 */
	private void loadAvailableFormats(T group)
	{
		configurator.getAvailableElements().clear();
		if (group == null) return;

		configurator.getAvailableElements().setAll(getReportFormats(group));
		Collections.sort(configurator.getAvailableElements(),
						 (format1, format2) -> format1.getDisplayName(Locale.getDefault()).compareTo(format2.getDisplayName(Locale.getDefault())));
	}

	/**
	 * Only stored formats that are currently available are moved across; others are skipped.
	 * Moving removes them from the available list, so a format is never in both lists.
	 */
	private void loadSelectedFormats(T group)
	{
		configurator.getSelectedElements().clear();
		if (group == null) return;

		for (IReportFormat reportFormat : setting.get().getReportFormats(group.getRecordingType(), getGroupKey(group)))
			if (configurator.getAvailableElements().contains(reportFormat))
			{
				configurator.getAvailableElements().remove(reportFormat);
				configurator.getSelectedElements().add(reportFormat);
			}
	}

	private void updateSettingsValues(T group)
	{
		if (group == null) return;

		// A new ReportFormatSetting is built from the current value and then set, so the property
		// receives a new object rather than a changed one.
		ReportFormatSetting setting = new ReportFormatSetting(this.setting.get());
		setting.updateReportFormats(group.getRecordingType(), getGroupKey(group), configurator.getSelectedElements());
		this.setting.set(setting);
	}

	private void createRecordingTypeBox()
	{
		recordingTypeBox = new ChoiceBox<>(FXCollections.observableList(SupportedRecordingTypes.getAnalyzerTypes()));
		recordingTypeBox.setId("RecordingTypeBox");
		recordingTypeBox.getStyleClass().add("recording-type-box");
		recordingTypeBox.setConverter(new EnumStringConverter<>(ERecordingType.class));
		// Switching type replaces the groups and selects the first one. If the type has no groups,
		// no group is selected here.
		recordingTypeBox.getSelectionModel().selectedItemProperty().addListener((obs, oldType, newType) -> {
			groups.setAll(getGroups(newType));
			if (!groups.isEmpty()) groupBox.setValue(groups.get(0));
		});
		recordingTypeBox.setMaxWidth(Double.MAX_VALUE);
		selectedRecordingType.bind(recordingTypeBox.valueProperty());
	}

	private void createGroupBox()
	{
		groupBox = new ChoiceBox<>(sortedGroups);
		groupBox.setId("LeadGroupBox");
		groupBox.getStyleClass().add("lead-group-box");
		groupBox.setConverter(new StringConverter<T>() {

			@Override
			public String toString(T object)
			{
				if (object == null) return null;
				return getDisplayValue(object);
			}

			@Override
			public T fromString(String string)
			{
				throw new UnsupportedOperationException();
			}

		});
		groupBox.setMaxWidth(Double.MAX_VALUE);
		// Any group change reloads the lists. The previous group's selection was already saved by
		// reportsListener on every edit.
		groupBox.getSelectionModel().selectedItemProperty().addListener((obs, oldVal, newVal) -> updateReportFormats());
		// The box is disabled while there are no groups to choose from.
		groupBox.disableProperty().bind(Bindings.size(groups).isEqualTo(0));
		selectedGroup.bindBidirectional(groupBox.valueProperty());
	}

	private void createReportsListener()
	{
		reportsListener = change -> updateSettingsValues(groupBox.getValue());
	}

	private void createConfigurator(SettingPaneBuilder builder)
	{
		configurator = new ElementConfiguratorPane<>(l -> l.getDisplayName(Locale.getDefault()));
		configurator.disableProperty().bind(builder.getDisableBinding(null, setting.getLevel()));
		configurator.getSelectedElements().addListener(reportsListener);
	}

}
