/*
 * Provides a three-state toolbar action for rhythm ECG recording: start when idle, cancel while
 * the recorded length is not yet valid, and stop once it is. handleEvent picks the step from the
 * controller's running and length-valid flags, optionally after a start dialog that edits the
 * duration setting. updateStyleAndText shows the same three states in style, text and icon.
 * Listeners on the controller and on the duration setting are attached in onResume and detached in
 * onPause, so the label tracks them only between those calls. When the controller reports it has
 * finished, the recording is copied into the data model and the rhythm ECG review opens.
 */
package ch.schiller.semaft.activity.recording.restingecg.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.FTBindings;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.rhythmecg.RhythmEcgDataController;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.semaft.settings.rhythmecg.RhythmEcgGeneralSettings;
import ch.schiller.semaft.settings.rhythmecg.RhythmEcgGeneralSettingsPage;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.settings.SettingPaneBuilder;
import ch.schiller.ui.FTDialog;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.usermanagement.model.EPrivilege;

import java.time.Duration;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;

public final class AcquireRhythmEcgAction extends ActivityAction
    implements ILifecycleComponent
{
    public static final String KEY = "AcquireRhythmEcgAction";
    private static final String STYLE_RHYTHM = "navigation-rhythmecg-action";
    private static final String STYLE_CANCELLABLE = "navigation-cancel-action";

    /**
     * True only while the start dialog is on screen, as set by its shown and hidden handlers, and
     * read through isDialogShown.
     */
    private final BooleanProperty dialogShown = new SimpleBooleanProperty();
    private final RhythmEcgDataController rhythmController;
    private final RestingRecorderModel dataModel;
    private final Navigator navigator;

    /**
     * Kept as fields so that onPause can remove the very listener instances onResume added. Both
     * listeners only refresh style and text.
     */
    private final ChangeListener<Boolean> styleListener = ( aObservable, aOldValue, aNewValue ) -> updateStyleAndText();
    private final ChangeListener<Number> durationListener = ( aObservable, aOldValue, aNewValue ) -> updateStyleAndText();
    /**
     * Bound to the controller's duration only between onResume and onPause. Its listener, added in
     * the constructor, refreshes the label whenever the bound value changes.
     */
    private final IntegerProperty duration = new SimpleIntegerProperty();

    public AcquireRhythmEcgAction( RhythmEcgDataController aRhythmController, RestingRecorderModel aDataModel, Navigator aNavigator )
    {
        super( KEY, I18N.translate( AcquireRhythmEcgAction.class, "AcquireRhythmEcgAction.Text" ), null );

        rhythmController = aRhythmController;
        dataModel = aDataModel;
        navigator = aNavigator;

        getStyleClass().add( STYLE_RHYTHM );
        // Called before any controller listener is attached, so the first label reflects the
        // controller state at construction.
        updateStyleAndText();
        rhythmController.setOnFinished( this::onFinished );

        setEventHandler( aEvent -> handleEvent() );
        duration.addListener( durationListener );
    }

    @Override
    public void onResume()
    {
        rhythmController.runningProperty().addListener( styleListener );
        rhythmController.recordingLengthValid().addListener( styleListener );
        RhythmEcgGeneralSettings.RHYTHM_ECG_RECORDING_DURATION.addListener( durationListener );
        // Binding pulls in the controller's current duration; if that differs from the previous
        // value, durationListener refreshes the label at once.
        duration.bind( rhythmController.durationProperty() );
    }

    @Override
    public void onPause()
    {
        // Unbinding first stops controller duration changes from reaching the label while paused,
        // and the property keeps its last value.
        duration.unbind();
        rhythmController.runningProperty().removeListener( styleListener );
        rhythmController.recordingLengthValid().removeListener( styleListener );
        RhythmEcgGeneralSettings.RHYTHM_ECG_RECORDING_DURATION.removeListener( durationListener );
    }

    public boolean isDialogShown()
    {
        return dialogShown.get();
    }

    private void handleEvent()
    {
        if ( !rhythmController.isRunning() )
        {
            // With the dialog setting off, recording starts at once with the stored duration.
            // Otherwise it starts only if the dialog's start button is chosen.
            if ( RhythmEcgGeneralSettings.SHOW_RHYTHM_ECG_TIME_DIALOG.get() )
            {
                showRhythmStartDialog();
            }
            else
            {
                acquireRhythmEcg();
            }
        }
        else if ( !rhythmController.recordingLengthValid().get() )
        {
            cancelRhythmEcg();
        }
        else
        {
            endRhythmEcg();
        }
    }

    private void updateStyleAndText()
    {
        // The branches are checked in the same order as in handleEvent, so the label names what
        // the next click will do.
        if ( rhythmController.isRunning() && !rhythmController.recordingLengthValid().get() )
        {
            getStyleClass().setAll( STYLE_CANCELLABLE );
            setText( I18N.translate( AcquireRhythmEcgAction.class, "AcquireRhythmEcgAction.CancelRhythmAction.Text" )
                         );
            setGraphic( SchillerIconViewFactory.createGlyph( ESchillerIcon.TIMES ) );
        }
        else if ( rhythmController.isRunning() )
        {
            getStyleClass().setAll( STYLE_CANCELLABLE );
            setText( I18N.translate( AcquireRhythmEcgAction.class, "AcquireRhythmEcgAction.StopRhythmAction.Text" ) );
            setGraphic( SchillerIconViewFactory.createGlyph( ESchillerIcon.ISO_STOP ) );
        }
        else
        {
            getStyleClass().setAll( STYLE_RHYTHM );
            // For example, a stored value of 90 becomes Duration.ofSeconds(90). The settings page
            // converter formats it, and the result is substituted into the translated start text.
            final int durationInSeconds = RhythmEcgGeneralSettings.RHYTHM_ECG_RECORDING_DURATION.get();
            final String durationText = new RhythmEcgGeneralSettingsPage.RhythmDurationStringConverter().toString(
                    Duration.ofSeconds( durationInSeconds ) );
            setText( I18N.translate( AcquireRhythmEcgAction.class, "AcquireRhythmEcgAction.Text", durationText ) );
            setGraphic( SchillerIconViewFactory.createGlyph( ESchillerIcon.RHYTHM_ECG ) );
        }
    }

    private void acquireRhythmEcg()
    {
        dataModel.workitemStateLockedProperty().set( true );
        // The maximum is set after the reset and before startRecording; for example, a setting of
        // 120 gives 120000.
        rhythmController.reset();
        // setting is in seconds, controller expects milliseconds
        rhythmController.maxDurationProperty().set( RhythmEcgGeneralSettings.RHYTHM_ECG_RECORDING_DURATION.get() * 1000 );
        rhythmController.startRecording();
    }

    private void cancelRhythmEcg()
    {
        // Unlocks the work item that acquireRhythmEcg locked. endRhythmEcg does not touch the
        // lock.
        dataModel.workitemStateLockedProperty().set( false );
        rhythmController.cancelRecording();
    }

    private void endRhythmEcg()
    {
        rhythmController.stopRecording();
    }

    private void onFinished()
    {
        // The model is updated before navigating, so the review activity finds the recording in
        // the data model.
        rhythmController.updateDataModel( dataModel.getRhythmEcgModel() );
        navigator.navigateToActivity( ERecorderActivities.ReviewRhythmEcg );
    }

    private void showRhythmStartDialog()
    {
        final FTDialog startDialog = new FTDialog( I18N.translate( AcquireRhythmEcgAction.class,
                                                                   "RestingRhythmStartDialog.Title" ), ESchillerIcon.RHYTHM_ECG.createIconLabel(), "RestingRhythmStartDialog" );

        startDialog.getDialogPane().setContent( createRhythmStartDialogPane() );

        final ButtonType okButton =
                new ButtonType( I18N.translate( AcquireRhythmEcgAction.class, "RestingRhythmStartDialog.StartButton.Text"
                                ),
                                ButtonBar.ButtonData.OK_DONE );
        final ButtonType cancelButton = new ButtonType(
                I18N.translate( AcquireRhythmEcgAction.class, "RestingRhythmStartDialog.CancelButton.Text" ),
                ButtonBar.ButtonData.CANCEL_CLOSE );

        // These handlers keep dialogShown in step with the dialog's visibility, however the dialog
        // is closed.
        startDialog.setOnShown( aEvent -> dialogShown.set( true ) );
        startDialog.setOnHidden( aEvent -> dialogShown.set( false ) );

        startDialog.addButton( okButton, "OkButton" );
        startDialog.addButton( cancelButton, "CancelButton" );

        // showAndWait blocks until the dialog closes. Only the start button, compared by identity,
        // begins recording; the cancel button or closing the window does nothing.
        startDialog.showAndWait().filter( aResponse -> aResponse == okButton ).ifPresent( aResponse ->
                                                                                                  acquireRhythmEcg() );
    }

    private Node createRhythmStartDialogPane()
    {
        // Each privilege is looked up separately from the service registry and handed to the
        // builder as an observable value.
        final SettingPaneBuilder paneBuilder = new SettingPaneBuilder( new SimpleBooleanProperty( false ),
                                                                       ServiceLookup.lookup( ObservablePrivileges.class ).get( EPrivilege.AdjustUserSettings ),
                                                                       ServiceLookup.lookup( ObservablePrivileges.class ).get( EPrivilege.AdjustSystemSettings ),
                                                                       ServiceLookup.lookup( ObservablePrivileges.class ).get( EPrivilege.ElevateSettings ),
                                                                       SemaRegionalSettings.TIME_FORMAT, false, false );

        paneBuilder.setUseStartEndSeparator( false );

        final SpinnerValueFactory.ListSpinnerValueFactory<Duration> durationValueFactory =
                new SpinnerValueFactory.ListSpinnerValueFactory<>( createDurationList() );

        durationValueFactory.setConverter( new RhythmEcgGeneralSettingsPage.RhythmDurationStringConverter() );
        // The spinner value is tied to the duration setting through a mapper between Duration and
        // seconds.
        FTBindings.bind( durationValueFactory.valueProperty(), RhythmEcgGeneralSettings.RHYTHM_ECG_RECORDING_DURATION,
              new RhythmEcgGeneralSettingsPage.DurationToSecondsMapper() );

        final Spinner<Duration> rhythmDuration = new Spinner<>( durationValueFactory );
        rhythmDuration.setId( "RhythmDuration" );

        rhythmDuration.getStyleClass().add( "split-arrows-horizontal" );

        paneBuilder.addLabeledRow( RhythmEcgGeneralSettings.RHYTHM_ECG_RECORDING_DURATION.getDisplayName(), rhythmDuration );

        // Adds the setting that handleEvent reads to decide whether this dialog appears at all.
        paneBuilder.addSetting( RhythmEcgGeneralSettings.SHOW_RHYTHM_ECG_TIME_DIALOG );
        return paneBuilder.build();
    }

    private ObservableList<Duration> createDurationList()
    {
        // Returns the shared static list itself, so the spinner offers exactly the durations
        // defined on the settings page.
        return RhythmEcgGeneralSettingsPage.DURATIONS_IN_SECONDS;
    }

}
