/*
 * Drives a single toolbar action that starts a resting ECG acquisition and, while one runs,
 * cancels it. A click reads recordingRunning to choose between the two. Starting locks the work
 * item, wakes the ECG device and restarts the recording service. The cancelled, failed and
 * succeeded callbacks registered in the constructor put the style back. Text and icon are bound to
 * recordingRunning, while the style class is switched by hand between the resting and cancel
 * styles. Success clears the reinterpretation reasons and moves on to the resting ECG review.
 */
package ch.schiller.semaft.activity.recording.restingecg.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.recg.RecgRecordingService;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.Navigator;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AcquireRestingEcgAction extends ActivityAction {

    public static final String KEY = "AcquireRecgAction";

    private static final Logger LOG = LoggerFactory.getLogger( AcquireRestingEcgAction.class );

    private static final String STYLE_RESTING = "navigation-restingecg-action";
    private static final String STYLE_CANCELLABLE = "navigation-cancel-action";

    /**
     * Drives the label, icon and click behaviour. The class only reads it, so its value comes from
     * whoever sets or binds it through recordingRunningProperty.
     */
    private final BooleanProperty recordingRunning = new SimpleBooleanProperty();

    private final RecgRecordingService recgRecordingService;
    private final Navigator navigator;
    private final RestingRecorderModel dataModel;

    public AcquireRestingEcgAction( final RecgRecordingService aRecgRecordingService, final RestingRecorderModel aDataModel, final Navigator aNavigator )
    {
        super( KEY, null, null );

        recgRecordingService = aRecgRecordingService;
        navigator = aNavigator;
        dataModel = aDataModel;
        configureAction();

        // Cancelling only restores the style here, because acquireRestingEcg already unlocked the
        // work item before it called cancel.
        recgRecordingService.setOnCancelled( aEvent -> getStyleClass().setAll( STYLE_RESTING ) );
        recgRecordingService.setOnFailed( aEvent -> acquisitionFailed() );
        recgRecordingService.setOnSucceeded( aEvent -> acquisitionSuccess() );

    }

    public BooleanProperty recordingRunningProperty()
    {
        return recordingRunning;
    }

    private void configureAction()
    {
        // Both translated strings are looked up once, so the bound text switches between two fixed
        // values rather than translating again on each change.
        textProperty().bind(
                Bindings.when( recordingRunning ).
                then( I18N.translate( AcquireRestingEcgAction.class, "restingrecorder.cancelrestingecg.text" ) ).
                otherwise( I18N.translate( AcquireRestingEcgAction.class, "restingrecorder.acquirerestingecgaction.text" ) ) );

        graphicProperty().bind(
                Bindings.when( recordingRunning ).
                then( SchillerIconViewFactory.createGlyph( ESchillerIcon.TIMES ) ).
                otherwise( SchillerIconViewFactory.createGlyph( ESchillerIcon.RESTING_ECG ) ) );

        getStyleClass().add( AcquireRestingEcgAction.STYLE_RESTING );

        setEventHandler( aEvent -> acquireRestingEcg() );
    }

    private void acquireRestingEcg()
    {
        // The lock is changed before the service call: it is released before cancelling, and it is
        // set before the restart so the work item is locked from the moment acquisition begins.
        if ( recordingRunning.get() )
        {
            dataModel.workitemStateLockedProperty().set( false );
            recgRecordingService.cancel();
        }
        else
        {
            dataModel.workitemStateLockedProperty().set( true );
            DataDevices.getInstance().getEcgDevice().wakeUp();
            recgRecordingService.restart();

            getStyleClass().setAll( STYLE_CANCELLABLE );
        }
    }

    private void acquisitionSuccess()
    {
        recgRecordingService.getRecgModel().getReinterpretationReasons().clear();
        getStyleClass().setAll( STYLE_RESTING );
        // Navigation is deferred with runLater so it runs on the FX thread after this callback
        // returns, once the reasons and style are already reset.
        Platform.runLater( () -> navigator.navigateToActivity( ERecorderActivities.ReviewRestingEcg ) );
    }

    private void acquisitionFailed()
    {
        // The message has one placeholder, so SLF4J fills it with the state and logs the trailing
        // exception as the throwable with its stack trace.
        LOG.error( "Acquisition done: {}", recgRecordingService.getState(), recgRecordingService.getException() );
        dataModel.workitemStateLockedProperty().set( false );
        getStyleClass().setAll( STYLE_RESTING );
    }

}
