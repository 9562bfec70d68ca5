/*
 * Builds the general ECG settings page: lead order, three default rhythm selectors with a hint
 * text, and, under a license condition, electrode coding and the default resting lead
 * configuration. The rhythm selectors are not bound to their settings. Instead, onDisplay copies
 * each stored DefaultLeadConfig into its selector and onHide writes the selector values back. Both
 * hooks use the selector fields that createSettingsPageNode assigns, so it has to run first.
 * getSearchKeys applies the same license test as the layout, so settings that are not shown are
 * not offered in search.
 */
package ch.schiller.semaft.settings.ecg;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.fx.components.leadconfig.DefaultRhythmSelector;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class EcgGeneralSettingsPage extends AbstractSettingsPage {
	
	/**
	 * Twenty-two lead configurations offered by every rhythm selector, a wider set than the seven
	 * in SUPPORTED_LEAD_CONFIGURATIONS. This one static list is shared by all three selectors and
	 * by every page instance.
	 */
	private static final ObservableList<ELeadConfiguration> AVAILABLE_LEAD_CONFIGS = 
			FXCollections.observableArrayList(
			ELeadConfiguration.Standard12,
			ELeadConfiguration.Nehb_Chest,
			ELeadConfiguration.XYZ_Frank_Bipolar,
			ELeadConfiguration.XYZ_Frank_Orthogonal,
			ELeadConfiguration.Standard12_XYZ_Derived,
			ELeadConfiguration.Standard12_XYZ_Frank_Bipolar,
			ELeadConfiguration.Standard12_XYZ_Frank_Orthogonal,
			ELeadConfiguration.Standard_Nehb,
			ELeadConfiguration.Standard12_Right_Precordials,
			ELeadConfiguration.Standard12_Pediatric,
			ELeadConfiguration.Standard12_Left_Posterior,
			ELeadConfiguration.Standard12_Balanced,
			ELeadConfiguration.Standard12_Nehb_EX4,
			ELeadConfiguration.Standard12_Right_Precordials_EX4,
			ELeadConfiguration.Standard12_Pediatric_EX4,
			ELeadConfiguration.Standard12_Left_Posterior_EX4,
			ELeadConfiguration.Standard12_with_C4r,
			ELeadConfiguration.Pediatric,
			ELeadConfiguration.Balanced,
			ELeadConfiguration.Right_Precordials,
			ELeadConfiguration.Left_Posterior,
			ELeadConfiguration.Standard12_Right_PrecordialsFull
			);
    
    /**
     * Assigned in createSettingsPageNode and null before it; onDisplay and onHide read all three.
     */
    private DefaultRhythmSelector rhythmSelector1;
    private DefaultRhythmSelector rhythmSelector2;
    private DefaultRhythmSelector rhythmSelector3;

    public EcgGeneralSettingsPage() {
        super(I18N.translate(EcgGeneralSettingsPage.class, "settings.ecg.general.title"), null);
    }

    @Override
    public int getPosition() {
        // Lowest position value of the ECG pages here, against 250 and 400.
        return 100;
    }

    @Override
    public Collection<String> getSearchKeys() {
        // Copied into an ArrayList because the fixed-size list from Arrays.asList would throw on
        // add below.
        List<String> keys = new ArrayList<>(Arrays.asList(
        		EcgGeneralSettings.LEAD_ORDER.getDisplayName(),
                EcgGeneralSettings.RHYTHM1_SETTING.getDisplayName(),
                EcgGeneralSettings.RHYTHM2_SETTING.getDisplayName(),
                EcgGeneralSettings.RHYTHM3_SETTING.getDisplayName()));
        
        // Must match the test in createSettingsPageNode, or search would list settings the page
        // does not show.
        if (
                ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder) ||
                ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder)) {
			keys.add(EcgGeneralSettings.ELECTRODE_CODING.getDisplayName());
			keys.add(EcgGeneralSettings.DEFAULT_RESTING_LEAD_CONFIG.getDisplayName());
		}
        return keys;
	}

    @Override
    protected Node createSettingsPageNode() {
    	rhythmSelector1 = new DefaultRhythmSelector(AVAILABLE_LEAD_CONFIGS);
    	// The raw cast skips the generic type check of bind; each selector's disable state then
    	// follows the page's locked property.
    	rhythmSelector1.disableProperty().bind((ObservableValue) this.lockedProperty());
    	rhythmSelector2 = new DefaultRhythmSelector(AVAILABLE_LEAD_CONFIGS);
    	rhythmSelector2.disableProperty().bind((ObservableValue) this.lockedProperty());
    	rhythmSelector3 = new DefaultRhythmSelector(AVAILABLE_LEAD_CONFIGS);
    	rhythmSelector3.disableProperty().bind((ObservableValue) this.lockedProperty());
    	
    	SettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());
        
    	// Align labels to the top, since the rhythm selectors can be tall
    	Label rhythm1Label = builder.createLabel(EcgGeneralSettings.RHYTHM1_SETTING.getDisplayName());
    	GridPane.setValignment(rhythm1Label, VPos.TOP);
    	Label rhythm2Label = builder.createLabel(EcgGeneralSettings.RHYTHM2_SETTING.getDisplayName());
    	GridPane.setValignment(rhythm2Label, VPos.TOP);
    	Label rhythm3Label = builder.createLabel(EcgGeneralSettings.RHYTHM3_SETTING.getDisplayName());
    	GridPane.setValignment(rhythm3Label, VPos.TOP);
    	
        builder.addSetting(EcgGeneralSettings.LEAD_ORDER)
               .addSeparator()
               .addNodes(rhythm1Label, rhythmSelector1, builder.createElevateNode(EcgGeneralSettings.RHYTHM1_SETTING))
               .addNodes(rhythm2Label, rhythmSelector2, builder.createElevateNode(EcgGeneralSettings.RHYTHM2_SETTING))
               .addNodes(rhythm3Label, rhythmSelector3, builder.createElevateNode(EcgGeneralSettings.RHYTHM3_SETTING))
               .setCssStyleClassForComponents("info-text-label")
               .addInfoTextNode(I18N.translate(EcgGeneralSettingsPage.class, "EcgGeneralSettingsPage.Rhythm.Hint"))
               .setCssStyleClassForComponents(null);
        
        // With neither RestingRecorder nor ExerciseRecorder, the page shows only lead order and
        // the rhythm selectors.
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder) ||
            ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder)) {
            builder.addSeparator();
            builder.addSetting(EcgGeneralSettings.ELECTRODE_CODING);
            builder.addSetting(EcgGeneralSettings.DEFAULT_RESTING_LEAD_CONFIG);
        }

        return builder.build();
    }
    
    @Override
    public void onDisplay() {
    	super.onDisplay();
    	// Reloads the stored values each time the page is shown, replacing whatever the selectors
    	// held before.
    	rhythmSelector1.setSettingValue(EcgGeneralSettings.RHYTHM1_SETTING.get());
    	rhythmSelector2.setSettingValue(EcgGeneralSettings.RHYTHM2_SETTING.get());
    	rhythmSelector3.setSettingValue(EcgGeneralSettings.RHYTHM3_SETTING.get());
    }
    
    @Override
    public void onHide() {
    	super.onHide();
    	// Stores each selector's value on every hide, whether or not it changed.
    	EcgGeneralSettings.RHYTHM1_SETTING.set(rhythmSelector1.getSettingValue());
    	EcgGeneralSettings.RHYTHM2_SETTING.set(rhythmSelector2.getSettingValue());
    	EcgGeneralSettings.RHYTHM3_SETTING.set(rhythmSelector3.getSettingValue());
    }
}
