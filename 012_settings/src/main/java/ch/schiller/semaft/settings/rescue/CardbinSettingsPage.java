/*
 * Builds the card bin settings page with one labeled row per option, each row followed by a
 * translated hint and the rows divided by separators. The format and skip check boxes are bound to
 * the support box, so they stay disabled while it is unticked. The three display names are
 * returned as search keys so a settings search can find this page.
 */
package ch.schiller.semaft.settings.rescue;

import static ch.schiller.semaft.settings.rescue.CardbinSettings.FORMAT_CARDBIN;
import static ch.schiller.semaft.settings.rescue.CardbinSettings.SKIP_SHORT_CARDBIN;
import static ch.schiller.semaft.settings.rescue.CardbinSettings.SUPPORT_CARDBIN;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Arrays;
import java.util.Collection;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;

public class CardbinSettingsPage extends AbstractSettingsPage {

    public CardbinSettingsPage() {
        super(I18N.translate(CardbinSettingsPage.class, "settings.recording.rescue.cardbin.title"), null);
    }

    @Override
    public int getPosition() {
        // The positions 100, 200, 300 and 400 of the four rescue pages follow the order in which
        // RescueSettingsProvider adds them, with this page last.
        return 400;
    }

    @Override
    public Collection<String> getSearchKeys() {
        return Arrays.asList(SUPPORT_CARDBIN.getDisplayName(), FORMAT_CARDBIN.getDisplayName(), SKIP_SHORT_CARDBIN.getDisplayName());
    }
    
    @Override
    protected Node createSettingsPageNode() {
        final SemaFTSettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());
        final CheckBox supportCheckBox = builder.createCheckBox(SUPPORT_CARDBIN);
        final CheckBox formatCheckBox = builder.createCheckBox(FORMAT_CARDBIN);
        // Binding disableProperty keeps the format box disabled whenever support is unticked and
        // enabled as soon as it is ticked; because the property is bound, a direct setDisable call
        // on this box would throw.
        formatCheckBox.disableProperty().bind(supportCheckBox.selectedProperty().not());
        final CheckBox skipCheckBox = builder.createCheckBox(SKIP_SHORT_CARDBIN);
        skipCheckBox.disableProperty().bind(supportCheckBox.selectedProperty().not());

        return builder
            .addLabeledRow(SUPPORT_CARDBIN.getDisplayName(), supportCheckBox, builder.createElevateNode(SUPPORT_CARDBIN))
            .setCssStyleClassForComponents("info-text-label")
            .addInfoTextNode(I18N.translate(CardbinSettingsPage.class, "settings.recording.rescue.cardbin.support.hint"))
            .setCssStyleClassForComponents(null)
            .addSeparator()
            .addLabeledRow(FORMAT_CARDBIN.getDisplayName(), formatCheckBox, builder.createElevateNode(FORMAT_CARDBIN))
            .setCssStyleClassForComponents("info-text-label")
            .addInfoTextNode(I18N.translate(CardbinSettingsPage.class, "settings.recording.rescue.cardbin.format.hint"))
            .setCssStyleClassForComponents(null)
            .addSeparator()
            .addLabeledRow(SKIP_SHORT_CARDBIN.getDisplayName(), skipCheckBox, builder.createElevateNode(SKIP_SHORT_CARDBIN))
            .setCssStyleClassForComponents("info-text-label")
            .addInfoTextNode(I18N.translate(CardbinSettingsPage.class, "settings.recording.rescue.cardbin.skip.hint"))
            .build();
    }
}
