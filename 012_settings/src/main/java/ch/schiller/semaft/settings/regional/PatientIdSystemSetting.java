/*
 * Declares the patient id system choice as one global enum setting in the regionalsettings
 * section, defaulting to EPatientIdSystem.None, which PatientIdSystemSettingsPage displays.
 */
package ch.schiller.semaft.settings.regional;

import ch.schiller.ecg.pdms.model.idsystem.EPatientIdSystem;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

public class PatientIdSystemSetting extends AbstractSettingsProvider {

    public static final EnumSettingsProperty<EPatientIdSystem> PATIENT_ID_SYSTEM =
            enumSetting(ESettingLevel.GLOBAL, PatientIdSystemSetting.class, "regionalsettings.patient_id_system", false, EPatientIdSystem.class, EPatientIdSystem.None);


    @Override
    public String getSectionName() {
        // Same section name as SemaRegionalSettings uses.
        return "regionalsettings";
    }
}
