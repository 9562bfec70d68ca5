/*
 * Lets the user choose which interpretation acronyms are whitelisted for resting ECG, SAECG or
 * spirometry text blocks. Changing the type looks up the acronym provider for it and fills the
 * available and selected lists. Each change to the selection is written back to that type's
 * whitelist setting as a comma-separated ID list. The provider found by the last load is kept in a
 * field, because the display text and the sort order of the lists both read it.
 */
package ch.schiller.semaft.settings.interpretation;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.ETextblockDocumentMimeType;
import ch.schiller.ecg.pdms.model.IAcronymProvider;
import ch.schiller.fx.components.ElementConfiguratorPane;
import ch.schiller.fx.components.combobox.EnumChoiceBox;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.services.settings.StringSettingsProperty;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.model.ESettingLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public final class InterpretationAcronymSettingsPage extends AbstractSettingsPage {

	/**
	 * Kept as a field so loadAcronyms can detach and reattach the same listener instance.
	 */
	private final ListChangeListener<Integer> acronymListener;

	private EnumChoiceBox<ETextblockDocumentMimeType> mimeTypeChoice;
	private ElementConfiguratorPane<Integer>        acronymConfigurator;
	/**
	 * Set by loadAcronyms. getAcronymText calls get() on it, so no acronym text can be shown
	 * before a successful load.
	 */
	private Optional<? extends IAcronymProvider>    acronymProvider;

	public InterpretationAcronymSettingsPage() {

		super(I18N.translate(InterpretationAcronymSettingsPage.class, "settings.interpretation.acronym.title"), null);
		// Each change to the selected list writes the whole selection to the current type's
		// setting.
		this.acronymListener = (c) -> updateSetting();
	}

	@Override
	public int getPosition() {

		return 150;
	}

	@Override
	public Collection<String> getSearchKeys() {

		return Arrays.asList(I18N.translate(InterpretationAcronymSettingsPage.class, "InterpretationAcronymSettingsPage.Acronyms")
		);
	}

	@Override
	public void onDisplay() {

		// mimeTypeChoice and acronymConfigurator are only assigned in createSettingsPageNode, so
		// this relies on the node having been built first.
		loadAcronyms(mimeTypeChoice.getValue());
		super.onDisplay();
	}

	@Override
	protected Node createSettingsPageNode() {

		SemaFTSettingPaneBuilder pageBuilder = new SemaFTSettingPaneBuilder(lockedProperty());

		mimeTypeChoice = new EnumChoiceBox<ETextblockDocumentMimeType>(ETextblockDocumentMimeType.class, false, null,
			ETextblockDocumentMimeType.RECG, ETextblockDocumentMimeType.RECG, ETextblockDocumentMimeType.SAECG, ETextblockDocumentMimeType.SPIROMETRY);
		mimeTypeChoice.setMaxWidth(Integer.MAX_VALUE);
		mimeTypeChoice.setId("MimeTypeChoice");
		GridPane.setHgrow(mimeTypeChoice, Priority.ALWAYS);
		mimeTypeChoice.valueProperty().addListener((obs, oldValue, newValue) -> loadAcronyms(newValue));

		// Sorts acronym IDs by their display text, ignoring case. Both lists use it, which also
		// requires a loaded provider.
		Comparator<Integer> nameComparator = (left, right) -> getAcronymText(left).compareToIgnoreCase(getAcronymText(right));

		acronymConfigurator = new ElementConfiguratorPane<Integer>((acronymId) -> getAcronymText(acronymId));
		acronymConfigurator.orderableProperty().set(false);
		acronymConfigurator.setAvailableListComparator(nameComparator);
		acronymConfigurator.setSelectedListComparator(nameComparator);

		acronymConfigurator.getSelectedElements().addListener(acronymListener);
		// Editing is tied to the builder's disable binding for the global setting level.
		acronymConfigurator.disableProperty().bind(pageBuilder.getDisableBinding(null, ESettingLevel.GLOBAL));

		return pageBuilder
			.addLabeledRow(I18N.translate(InterpretationAcronymSettingsPage.class, "InterpretationAcronymSettingsPage.Type"),
				mimeTypeChoice, pageBuilder.createElevateNode(getSettingForMimeType(ETextblockDocumentMimeType.RECG)))
			.addSeparator()
			.addLabeledRow(
				I18N.translate(InterpretationAcronymSettingsPage.class, "InterpretationAcronymSettingsPage.Acronyms"), acronymConfigurator)
			.build();
	}

	/**
	 * Detaches the listener first so that the two setAll calls below don't trigger updateSetting
	 * and rewrite the stored setting while it is only being loaded. The finally block reattaches
	 * it even when no provider is found and the IllegalStateException escapes.
	 */
	private void loadAcronyms(ETextblockDocumentMimeType mimeType) {

		try {
			acronymConfigurator.getSelectedElements().removeListener(acronymListener);

			List<Integer> acronyms = new ArrayList<Integer>();

			// Takes the first registered provider whose mime type equals the requested one.
			acronymProvider = ServiceLookup.lookupAll(IAcronymProvider.class).stream().filter((s) -> mimeType == s.getMimeType()).findFirst();

			if(!acronymProvider.isPresent()) {
				throw new IllegalStateException("No acronym provider for mimetype " + mimeType + " found");
			}

			acronyms.addAll(acronymProvider.get().getTextBlockMap(Locale.getDefault()).keySet());

			List<Integer> selectedAcronyms = InterpretationSettings.getSelectedAcronyms(getSettingForMimeType(mimeType), mimeType);
			// Removes the already selected IDs so no acronym appears in both lists. For example,
			// provider keys {1, 2, 3} with [2] selected leave [1, 3] available.
			acronyms.removeAll(selectedAcronyms);

			acronymConfigurator.getAvailableElements().setAll(acronyms);
			acronymConfigurator.getSelectedElements().setAll(selectedAcronyms);
		}
		finally {
			acronymConfigurator.getSelectedElements().addListener(acronymListener);
		}
	}

	private void updateSetting() {

		StringSettingsProperty setting = getSettingForMimeType(mimeTypeChoice.getValue());

		// An empty selection is stored as "NONE" rather than an empty string.
		if(acronymConfigurator.getSelectedElements().isEmpty()) {
			setting.set("NONE");
		}
		else {
			// For example, selected IDs [3, 7] are stored as "3,7".
			setting.set(Strings.join(
				acronymConfigurator.getSelectedElements().stream().map(String::valueOf).collect(Collectors.toList()),
				",")
			);
		}
	}

	private StringSettingsProperty getSettingForMimeType(ETextblockDocumentMimeType mimeType) {

		// Only RECG, SAECG and SPIROMETRY have a whitelist setting. Any other type throws
		// UnsupportedOperationException.
		switch(mimeType) {
			case RECG:
				return InterpretationSettings.RECG_ACRONYMS_WHITELIST;
			case SAECG:
				return InterpretationSettings.SAECG_ACRONYMS_WHITELIST;
			case SPIROMETRY:
				return InterpretationSettings.SPIROMETRY_ACRONYMS_WHITELIST;
			default:
				throw new UnsupportedOperationException("Unsupported mimetype: " + mimeType);
		}
	}

	private String getAcronymText(int acronymId) {

		// Reads the provider's map for the default locale on every call and unescapes XML entities
		// in the text.
		return Strings.unescapeXml(acronymProvider.get().getTextBlockMap(Locale.getDefault()).get(acronymId));
	}
}
