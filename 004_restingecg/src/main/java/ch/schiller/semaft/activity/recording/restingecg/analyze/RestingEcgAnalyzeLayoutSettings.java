/*
 * Supplies the default, globally stored layouts for the activity bar and the navigation bar of the
 * resting ECG analyze activity as XML setting properties. Both defaults are built while the class
 * initializes its static fields, so the license service looked up in getActivityDefaultConfig has
 * to be reachable by then. Element keys are view keys from ERestingEcgAnalyzeViews or action keys
 * such as UpdateRestingEcgAction.KEY.
 */
package ch.schiller.semaft.activity.recording.restingecg.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Layout settings for the resting ecg analyze activity. User defined layout for actions.
 *
 */
public class RestingEcgAnalyzeLayoutSettings extends AbstractActionLayoutSettingsProvider {

	public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL, RestingEcgAnalyzeLayoutSettings.class,
			"ui.layout.restingecganalyzeactivity.activitybar", false, RestingEcgAnalyzeLayoutSettings.getActivityDefaultConfig(), ActivityConfig.class);

	public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL, RestingEcgAnalyzeLayoutSettings.class,
			"ui.layout.restingecganalyzeactivity.navigationbar", false, RestingEcgAnalyzeLayoutSettings.getNavigationDefaultConfig(), ActivityConfig.class);

	@Override
	public String getSectionName() {
		return "ui.layout.restingecganalyzeactivity";
	}

	/**
	 * Views take consecutive rows starting at 0, and the optional visual compare entry pushes
	 * RecordingDetailView down by one. With the VisualComparison option the entries fill rows 0 to
	 * 8, without it rows 0 to 7. The PDF, print and filter actions stay at the fixed rows 11, 12
	 * and 13 in both cases.
	 */
	private static ActivityConfig getActivityDefaultConfig() {
		int rowIdx = 0;
		List<ActivityConfigElement> elements = new ArrayList<>();
		elements.add(new ActivityConfigElement(0, rowIdx++, ERestingEcgAnalyzeViews.Rhythm1xNView.getKey()));
		elements.add(new ActivityConfigElement(0, rowIdx++, ERestingEcgAnalyzeViews.Rhythm2xNView.getKey()));
		elements.add(new ActivityConfigElement(0, rowIdx++, ERestingEcgAnalyzeViews.AverageMxNPlus2View.getKey()));
		elements.add(new ActivityConfigElement(0, rowIdx++, ERestingEcgAnalyzeViews.RhythmMxNPlus2View.getKey()));
		elements.add(new ActivityConfigElement(0, rowIdx++, ERestingEcgAnalyzeViews.VectorEcgView.getKey()));
		elements.add(new ActivityConfigElement(0, rowIdx++, ERestingEcgAnalyzeViews.MeasurementsView.getKey()));
		elements.add(new ActivityConfigElement(0, rowIdx++, ERestingEcgAnalyzeViews.RemeasureView.getKey()));
		// Added only when the license lists the VisualComparison option.
		if (ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.VisualComparison)) {
			elements.add(new ActivityConfigElement(0, rowIdx++, "VisualCompareAction"));
		}
		elements.add(new ActivityConfigElement(0, rowIdx++, ERestingEcgAnalyzeViews.RecordingDetailView.getKey()));
		elements.add(new ActivityConfigElement(0, 11, "SelectPdfAction"));
		elements.add(new ActivityConfigElement(0, 12, "SelectPrintAction"));
		elements.add(new ActivityConfigElement(0, 13, "DisplayFilterAction"));

		return new ActivityConfig(elements);
	}

	private static ActivityConfig getNavigationDefaultConfig() {
		// Both entries use row 0; the back action sits at first coordinate 0 and the save action
		// at 4.
		return new ActivityConfig(Arrays.asList(new ActivityConfigElement(0, 0, "BackAction"),
				new ActivityConfigElement(4, 0, "UpdateRestingEcgAction")));
	}

}
