package ch.schiller.semaft.activity.recorder;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

/**
 * The view types / views used by the RecorderActivity.
 * 
 */
public enum ERecorderViews implements ViewType
{
    /** The patient data view. */
    PatientDataView;

    @Override
    public String getKey()
    {
        // This yields "ERecorderViews.PatientDataView". The layout settings refer to the view by
        // this key, so renaming the class or constant changes it.
        return getClass().getSimpleName() + "." + name(); //$NON-NLS-1$
    }
    
    public String getDisplayName()
    {
        return EnumTranslator.translate(this);
    }
}
