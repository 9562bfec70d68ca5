/*
 * Settings page with a single standard row for PATIENT_ID_SYSTEM, found in search by that
 * setting's display name. It reports position 400, the highest of the four regional pages.
 */
package ch.schiller.semaft.settings.regional;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Collection;
import java.util.Collections;

import javafx.scene.Node;

public final class PatientIdSystemSettingsPage extends AbstractSettingsPage {

    public PatientIdSystemSettingsPage() {
        super(I18N.translate(PatientIdSystemSettingsPage.class, "settings.regionalsettings.pidsystem.title"), null);
    }

    @Override
    public Collection<String> getSearchKeys() {
        // singleton yields an immutable one-element collection.
        return Collections.singleton(PatientIdSystemSetting.PATIENT_ID_SYSTEM.getDisplayName());
    }

    @Override
    public int getPosition() {
        return 400;
    }

    @Override
    protected Node createSettingsPageNode() {
        return new SemaFTSettingPaneBuilder(lockedProperty())
                .addSetting(PatientIdSystemSetting.PATIENT_ID_SYSTEM)
                .build();
    }
}
