/*
 * Home-screen entry for the recorder activity, tied to it through EInitialActivity.Recorder and
 * KEY. It builds one HomeScreenButton lazily and shows the patient glyph. It reports itself
 * available when the license holds the resting, exercise or spirometry option. dispose releases
 * the button, so the next getActionGraphic call builds a new one.
 */
package ch.schiller.semaft.activity.recorder;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.activity.homescreen.AbstractWorkflowAction;
import ch.schiller.semaft.activity.homescreen.HomeScreenButton;
import ch.schiller.semaft.activity.homescreen.IHomeScreenAction;
import ch.schiller.semaft.settings.general.EInitialActivity;

import javafx.scene.Node;

/**
 * Simple Activity Action that is associated with the Recorder activity. 
 * 
 */
public final class RecorderHomeScreenAction extends AbstractWorkflowAction implements IHomeScreenAction
{
    /** The unique key of this action. */
    public static final String KEY = "RecorderWorkflowAction"; //$NON-NLS-1$
    
    /** The button representation of this action. */
    private HomeScreenButton button;
    
    /**
     * Constructs a new {@link RecorderHomeScreenAction}.
     */
    public RecorderHomeScreenAction()
    {
        super(EInitialActivity.Recorder, KEY);
    }

    /**
     * Synchronized so that concurrent first calls share one button; later calls return the cached
     * instance.
     */
    public synchronized Node getActionGraphic()
    {
        if (button == null)
        {
            button = new HomeScreenButton(this);
        }
        return button;
    }
    
    @Override
    public Node createHomeScreenGraphic()
    {
        return SchillerIconViewFactory.createGlyph(ESchillerIcon.PATIENT);
    }
    
    /**
     * Uses the same patient glyph as the home screen, requesting a new node from the factory on
     * each call.
     */
    public Node createConfigMenuGraphic()
    {
        return SchillerIconViewFactory.createGlyph(ESchillerIcon.PATIENT);
    }
    
    @Override
    public boolean isAvailable()
    {
        // ExternalRecorder is not checked, so a license holding only that option reports the
        // action as unavailable.
        return ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder)
                || ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder)
                || ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder);
    }
    
    @Override
    public void dispose()
    {
        if (button != null)
        {
            // The field is set to null after disposal so that getActionGraphic creates a fresh
            // button instead of returning the disposed one.
            button.dispose();
            button = null;
        }
    }
}
