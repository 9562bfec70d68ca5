/*
 * Declares the general ECG settings: lead order, electrode coding, the default resting lead
 * configuration and three default rhythm lead selections. Enum properties hold the first three.
 * The rhythm defaults are XML properties of DefaultLeadConfig, each starting with one default lead
 * set by a private factory method. Static fields initialize in textual order, so the
 * supported-configuration list is built before the resting setting reads it.
 */
package ch.schiller.semaft.settings.ecg;

import ch.schiller.ecg.EElectrodeCodingSchema;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.fx.components.leadconfig.DefaultLeadConfig;
import ch.schiller.fx.components.leadconfig.DefaultLeadConfigItem;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * General ECG settings: lead order, electrode coding, default resting lead configuration and default rhythm leads.
 */
public class EcgGeneralSettings extends AbstractSettingsProvider {

    /**
     * Seven configurations for the default resting lead configuration, held in an unmodifiable
     * list. It must stay declared above DEFAULT_RESTING_LEAD_CONFIG, because a later declaration
     * would still be null when that initializer calls toArray.
     */
    public static final List<ELeadConfiguration> SUPPORTED_LEAD_CONFIGURATIONS = 
    		Collections.unmodifiableList(Arrays.asList(new ELeadConfiguration[] {
    				ELeadConfiguration.Standard12,
    				ELeadConfiguration.Pediatric,
    				ELeadConfiguration.Balanced,
    				ELeadConfiguration.Right_Precordials,
    				ELeadConfiguration.Standard12_with_C4r,
    				ELeadConfiguration.Left_Posterior,
    				ELeadConfiguration.Nehb_Chest }));

    public static final EnumSettingsProperty<ELeadOrder> LEAD_ORDER =
            enumSetting(ESettingLevel.USER, EcgGeneralSettings.class, "settings.ecg.general.leadorder",
                    false, ELeadOrder.class, ELeadOrder.STANDARD);

    public static final EnumSettingsProperty<EElectrodeCodingSchema> ELECTRODE_CODING =
            enumSetting(ESettingLevel.USER, EcgGeneralSettings.class, "settings.ecg.general.coding",
                    false, EElectrodeCodingSchema.class, EElectrodeCodingSchema.IEC);

    /**
     * Default Standard12. The trailing array is a typed copy of the supported list, passed as an
     * extra argument to enumSetting, which no other enum setting here does.
     */
    public static final EnumSettingsProperty<ELeadConfiguration> DEFAULT_RESTING_LEAD_CONFIG =
            enumSetting(ESettingLevel.USER, EcgGeneralSettings.class, "settings.ecg.general.defaultrestingleadconfig",
                    false, ELeadConfiguration.class, ELeadConfiguration.Standard12, SUPPORTED_LEAD_CONFIGURATIONS.toArray(new ELeadConfiguration[0]));

    /**
     * Defaults: rhythm 1 uses lead I, rhythm 2 lead II and rhythm 3 lead III. DefaultLeadConfig
     * and DefaultLeadConfigItem are the classes given for the XML form.
     */
    public static final XMLSettingsProperty<DefaultLeadConfig> RHYTHM1_SETTING = 
    		xmlSetting(ESettingLevel.USER, 
    				   EcgGeneralSettings.class, 
    				   "settings.ecg.general.defaultrhythm1", 
    				   false, 
    				   getRhythm1Default(), 
    				   DefaultLeadConfig.class, DefaultLeadConfigItem.class);
    
    public static final XMLSettingsProperty<DefaultLeadConfig> RHYTHM2_SETTING = 
    		xmlSetting(ESettingLevel.USER, 
    				   EcgGeneralSettings.class, 
    				   "settings.ecg.general.defaultrhythm2", 
    				   false, 
    				   getRhythm2Default(), 
    				   DefaultLeadConfig.class, DefaultLeadConfigItem.class);
    
    public static final XMLSettingsProperty<DefaultLeadConfig> RHYTHM3_SETTING = 
    		xmlSetting(ESettingLevel.USER, 
    				   EcgGeneralSettings.class, 
    				   "settings.ecg.general.defaultrhythm3", 
    				   false, 
    				   getRhythm3Default(), 
    				   DefaultLeadConfig.class, DefaultLeadConfigItem.class);

    @Override
    public String getSectionName() {
        // Section name; every key above starts with it.
        return "settings.ecg.general";
    }
    
    /**
     * Builds a new DefaultLeadConfig on each call, so the three rhythm settings share no default
     * object. It reads no static field, so calling it during static initialization depends on no
     * declaration order.
     */
    private static DefaultLeadConfig getRhythm1Default() {
    	DefaultLeadConfig dlc = new DefaultLeadConfig();
    	dlc.setDefaultLead(EECGSignal.ECG_I);
    	
    	return dlc;
    }
    
    private static DefaultLeadConfig getRhythm2Default() {
    	DefaultLeadConfig dlc = new DefaultLeadConfig();
    	dlc.setDefaultLead(EECGSignal.ECG_II);
    	
    	return dlc;
    }
    
    private static DefaultLeadConfig getRhythm3Default() {
    	DefaultLeadConfig dlc = new DefaultLeadConfig();
    	dlc.setDefaultLead(EECGSignal.ECG_III);
    	
    	return dlc;
    }
    
}
