/*
 * Builds the settings page that edits the three custom fields. Each field gets a translated
 * heading, its label and value controls and a separator, and three info texts follow at the end.
 * The same three heading translations are returned as search keys, so a search on a heading finds
 * this page.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Arrays;
import java.util.Collection;

import javafx.scene.Node;

public class CustomFieldsSettingsPage extends AbstractSettingsPage {

    public CustomFieldsSettingsPage() {
        super(I18N.translate(CustomFieldsSettingsPage.class, "settings.generalsettings.customfields.title"), null);
    }

    @Override
    public int getPosition() {
        return 700;
    }

    @Override
    public Collection<String> getSearchKeys() {
        return Arrays.asList(
                I18N.translate(CustomFieldsSettingsPage.class, "CustomFieldsSettingsPage.CustomField1.Title"),
                I18N.translate(CustomFieldsSettingsPage.class, "CustomFieldsSettingsPage.CustomField2.Title"),
                I18N.translate(CustomFieldsSettingsPage.class, "CustomFieldsSettingsPage.CustomField3.Title"));
    }

    @Override
    protected Node createSettingsPageNode() {

        // The style class is set before each group of components: headings are added under
        // title-text-label, then the class is reset to null so the label and value controls get no
        // extra style, and the closing info texts use info-text-label. Dropping a reset would
        // carry the previous class onto the next setting controls.
        return new SemaFTSettingPaneBuilder(lockedProperty())
                .setCssStyleClassForComponents("title-text-label")
                .addTextNodes(I18N.translate(CustomFieldsSettingsPage.class, "CustomFieldsSettingsPage.CustomField1.Title"))
                .setCssStyleClassForComponents(null)
                .addSetting(CustomFieldsSettings.FIELD1_LABEL)
                .addSetting(CustomFieldsSettings.FIELD1_VALUE)
                .addSeparator()
                .setCssStyleClassForComponents("title-text-label")
                .addTextNodes(I18N.translate(CustomFieldsSettingsPage.class, "CustomFieldsSettingsPage.CustomField2.Title"))
                .setCssStyleClassForComponents(null)
                .addSetting(CustomFieldsSettings.FIELD2_LABEL)
                .addSetting(CustomFieldsSettings.FIELD2_VALUE)
                .addSeparator()
                .setCssStyleClassForComponents("title-text-label")
                .addTextNodes(I18N.translate(CustomFieldsSettingsPage.class, "CustomFieldsSettingsPage.CustomField3.Title"))
                .setCssStyleClassForComponents(null)
                .addSetting(CustomFieldsSettings.FIELD3_LABEL)
                .addSetting(CustomFieldsSettings.FIELD3_VALUE)
                .addSeparator()
                .setCssStyleClassForComponents("info-text-label")
                .addInfoTextNode(I18N.translate(CustomFieldsSettingsPage.class, "CustomFieldsSettingsPage.CustomField.Info1"))
                .addInfoTextNode(I18N.translate(CustomFieldsSettingsPage.class, "CustomFieldsSettingsPage.CustomField.Info2"))
                .addInfoTextNode(I18N.translate(CustomFieldsSettingsPage.class, "CustomFieldsSettingsPage.CustomField.Info3"))
                .build();
    }



}
