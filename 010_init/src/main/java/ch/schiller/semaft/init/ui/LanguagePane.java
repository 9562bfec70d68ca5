package ch.schiller.semaft.init.ui;

import ch.schiller.commons.I18N;
import ch.schiller.commons.TranslatedEnumComparator;
import ch.schiller.fx.components.combobox.PrefixSelectionCustomizer;
import ch.schiller.fx.components.converter.CountryStringConverter;
import ch.schiller.fx.components.converter.LanguageStringConverter;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.settings.regional.ECountry;
import ch.schiller.settings.regional.ELanguage;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

/**
 * The language pane is shown on first start up besides the device pane. It contains a combo box
 * with the available languages. After the language is selected the countries combo box is filled
 * with the related countries.
 *
 */
public class LanguagePane extends AbstractInitPane {

  private final ComboBox<ELanguage> languageBox;
  private final ComboBox<ECountry> countryBox;

  /**
   * Creates the pane with a combo box with the languages and a combo box with the countries
   */
  public LanguagePane() {
    setId("LanguagePane");
    getStyleClass().addAll("init-pane", "language-pane");

    final Label title = new Label(I18N.translate(LanguagePane.class, "LanguagePane.Title"));
    title.getStyleClass().add(TITLE_STYLE_CLASS);

    final Label hint = new Label(I18N.translate(LanguagePane.class, "LanguagePane.Hint"));
    hint.getStyleClass().add(SUB_STYLE_CLASS);

    languageBox = new ComboBox<>();
    languageBox.setId("LanguageComboBox");
    languageBox.setConverter(new LanguageStringConverter());
    languageBox.setMaxWidth(Double.MAX_VALUE);
    PrefixSelectionCustomizer.customize(languageBox);

    countryBox = new ComboBox<>();
    countryBox.setId("CountryComboBox");
    // The converter follows the selected language, so country names are shown in that language.
    countryBox.setConverter(new CountryStringConverter(languageBox.valueProperty()));
    countryBox.setMaxWidth(Double.MAX_VALUE);
    PrefixSelectionCustomizer.customize(countryBox);

    // Registered before the languages are added and selected, so the first selection below already
    // fills the country list.
    languageBox.valueProperty().addListener((final ObservableValue<? extends ELanguage> observable,
        final ELanguage oldValue, final ELanguage newValue) -> {
          final ObservableList<ECountry> items = countryBox.getItems();
          items.setAll(newValue.getCountries());
          // Countries are sorted by their names in the newly selected language's locale.
          Collections.sort(items, new TranslatedEnumComparator(newValue.getLocale()));
          // Cleared first, so no country from the previous language stays selected when the
          // default locale has no match.
          countryBox.setValue(null);

          // Select country based on systems local
          for (final ECountry region : items) {
            // The first country matching the default locale's country code, ignoring case, is
            // selected.
            if (region.getCountry().equalsIgnoreCase(Locale.getDefault().getCountry())) {
              countryBox.setValue(region);
              break;
            }
          }

        });

    final List<ELanguage> list = BootstrapSettingsProvider.LANGUAGE.getSettingValues();
    // Languages are sorted with the comparator's default ordering, before any language is chosen.
    Collections.sort(list, new TranslatedEnumComparator());
    languageBox.getItems().addAll(list);

    // Select language based on systems local
    if (BootstrapSettingsProvider.LANGUAGE.get() == null) {
      // There is no break here, so the last language matching the default locale wins. If none
      // matches, nothing is selected.
      for (final ELanguage language : languageBox.getItems()) {
        if (Objects.equals(language.getLanguage(), Locale.getDefault().getLanguage())) {
          languageBox.setValue(language);
        }
      }
    } else {
      // A stored language takes precedence over the system locale.
      languageBox.setValue(BootstrapSettingsProvider.LANGUAGE.get());
    }

    final GridPane grid = new GridPane();
    grid.getStyleClass().add("gridpane");
    grid.add(title, 0, 0);
    grid.add(hint, 0, 1);
    // Row 2 is left empty, leaving a gap between the hint and the combo boxes.
    grid.add(languageBox, 0, 3);
    grid.add(countryBox, 0, 4);
    setCenter(grid);

    // Save is enabled only when both a language and a country are selected.
    setDisableSaveBinding(languageBox.valueProperty().isNull().or(
        countryBox.valueProperty().isNull()));
  }

  /**
   * Returns the selected language.
   *
   *
   * @return The language
   */
  public ELanguage getLanguage() {
    return languageBox.getValue();
  }

  /**
   * Returns the selected country.
   *
   *
   * @return The country
   */
  public ECountry getCountry() {
    return countryBox.getValue();
  }
}
