/*
 * Lets the user pick the application language and country stored in BootstrapSettingsProvider,
 * with the country choices depending on the chosen language. Both choice boxes are unbound from
 * their settings after creation: onDisplay copies the stored values in, and onHide writes the
 * selection back. A listener on the language box refills and sorts the country list and clears the
 * country whenever the language changes. Country names are rendered through a converter that reads
 * the current language.
 */
package ch.schiller.semaft.settings.regional;

import ch.schiller.commons.I18N;
import ch.schiller.commons.TranslatedEnumComparator;
import ch.schiller.fx.components.converter.CountryStringConverter;
import ch.schiller.fx.components.converter.LanguageStringConverter;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;
import ch.schiller.settings.regional.ECountry;
import ch.schiller.settings.regional.ELanguage;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;

public class LanguageSettingsPage extends AbstractSettingsPage {

    private ChoiceBox<ELanguage> languageBox;
    private ChoiceBox<ECountry> countryBox;

    public LanguageSettingsPage() {
        super(I18N.translate(LanguageSettingsPage.class, "settings.regionalsettings.language.title"), null);
    }

    @Override
    public int getPosition() {
        return 200;
    }

    @Override
    public Collection<String> getSearchKeys() {
        // The fixed word Language is added untranslated, so it matches a search alongside the
        // translated display names.
        return Arrays.asList(BootstrapSettingsProvider.LANGUAGE.getDisplayName(), BootstrapSettingsProvider.COUNTRY.getDisplayName(), "Language");
    }

    @Override
    protected Node createSettingsPageNode() {
        SettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());

        languageBox = builder.createChoice(BootstrapSettingsProvider.LANGUAGE);
        languageBox.valueProperty().unbindBidirectional(BootstrapSettingsProvider.LANGUAGE); //we bind manually to be able to customize conversion
        languageBox.setConverter(new LanguageStringConverter());
        // Collections.sort reorders the list returned by getSettingValues in place before it is
        // copied into the box.
        List<ELanguage> languageList = BootstrapSettingsProvider.LANGUAGE.getSettingValues();
        Collections.sort(languageList, new TranslatedEnumComparator<>());
        languageBox.setItems(FXCollections.observableArrayList(languageList));

        countryBox = builder.createChoice(BootstrapSettingsProvider.COUNTRY);
        countryBox.valueProperty().unbindBidirectional(BootstrapSettingsProvider.COUNTRY); //we bind manually to be able to customize conversion
        countryBox.setConverter(new CountryStringConverter(languageBox.valueProperty())); //inject current language, to translate correctly according to language!
        languageBox.valueProperty().addListener((ChangeListener<ELanguage>) (observable, oldValue, newValue) -> {
            ObservableList<ECountry> items = countryBox.getItems();
            // setAll replaces the countries with those of the new language, then the list is
            // sorted in place by translated name.
            items.setAll(newValue.getCountries());
            Collections.sort(items, new TranslatedEnumComparator<>());
            countryBox.setValue(null); //deselect country. to give user the choice of country with the new selected language.
        });

        //@formatter:off
        return builder.addLabeledRow(BootstrapSettingsProvider.LANGUAGE.getDisplayName(), languageBox, builder.createElevateNode(BootstrapSettingsProvider.LANGUAGE))
                .addLabeledRow(BootstrapSettingsProvider.COUNTRY.getDisplayName(), countryBox, builder.createElevateNode(BootstrapSettingsProvider.COUNTRY))
                .setCssStyleClassForComponents("info-text-label")
                .addInfoTextNode(I18N.translate(LanguageSettingsPage.class,"settings.regionalsettings.language.info"))
                .build();
        //@formatter:on
    }

    @Override
    public void onDisplay() {
        super.onDisplay();

        // The language is set before the country because a language change makes the listener
        // refill the country items and clear the country; in the reverse order the stored country
        // would be reset to null.
        languageBox.setValue(BootstrapSettingsProvider.LANGUAGE.get());
        countryBox.setValue(BootstrapSettingsProvider.COUNTRY.get());
    }

    @Override
    public void onHide() {
        // Both values are written back unconditionally; the country is null if the language was
        // changed and no country was picked afterwards.
        BootstrapSettingsProvider.LANGUAGE.set(languageBox.getValue());
        BootstrapSettingsProvider.COUNTRY.set(countryBox.getValue());
        super.onHide();
    }
}
