/*
 * Lists the calibration workflow's single view, with a key prefixed by the enum name and a display
 * name taken from the enum translator.
 */
package ch.schiller.semaft.activity.recording.spirometry.calibration;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

/**
 * Localized names for spirometry calibration views.
 */
public enum ESpirometryCalibrationViews implements ViewType
{
    CalibrationView;

    @Override
    public String getKey()
    {
        return "ESpirometryCalibrationViews." + name();
    }

    @Override
    public String getDisplayName()
    {
        return EnumTranslator.translate(this);
    }
}
