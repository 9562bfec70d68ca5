/*
 * Fills the recorder activity when the framework calls onCreate with its model and navigator: a
 * patient info node, the patient data view and a set of actions whose disabled state follows the
 * model and the user's DoRecording privilege. The clear and reuse actions are added on every call,
 * while each of the four start-recorder actions is added only when the license service reports its
 * matching option. Every action's disabled property is tied to a binding through
 * bindWhenDisplayed, and the bar layouts come from RecorderLayoutSettings. A confirmed clear hands
 * focus back to the patient data view through the callback given to ClearDataAction.
 */
package ch.schiller.semaft.activity.recorder;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.recording.PatientInfoNode;
import ch.schiller.semaft.settings.exerciseecg.BicycleDeviceSettings;
import ch.schiller.semaft.settings.exerciseecg.TreadmillDeviceSettings;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.usermanagement.model.EPrivilege;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.Property;
import javafx.beans.value.ObservableValue;

/**
 * This activity creates a {@link PatientInfoNode}, the
 * {@link PatientDataView PDV} and additional {@link Action actions}. Some of the
 * action are managed via the {@link ActivityBar ActivityBar} while others are
 * managed via the {@link NavigationBar NavigationBar}.
 * 
 */
public final class RecorderActivity extends Activity<RecorderModel>
{
    /**
     * Constructs a new {@link RecorderActivity}.
     */
    public RecorderActivity()
    {
        // Passes the same EInitialActivity.Recorder constant that RecorderHomeScreenAction gives
        // its superclass, along with the patient icon.
        super(ESchillerIcon.PATIENT.createIconLabel(), EInitialActivity.Recorder);
    }

    @Override
    protected void onCreate(final RecorderModel dataModel, final Navigator navigator)
    {
        // The base setup runs before anything below fills infoNode, activityViews or
        // activityActions.
        super.onCreate(dataModel, navigator);
        
        // info node
        PatientInfoNode patientInfoNode = new PatientInfoNode(dataModel);
        infoNode.set(patientInfoNode);
        register(patientInfoNode);
        
        // views
        PatientDataView patientDataView = new PatientDataView(navigator, dataModel);
        activityViews.add(patientDataView);
        
        // actions
        ClearDataAction clearDataAction = new ClearDataAction(dataModel, patientDataView::setFocus);
        // The clear action gets patientDataView::setFocus as its callback, so focus returns to the
        // view after the user confirms the reset; the button stays disabled while
        // isPatientDataEmpty() is true.
        bindWhenDisplayed((Property) clearDataAction.disabledProperty(),
                (ObservableValue) createClearDataDisableBinding(dataModel));
        activityActions.add(clearDataAction);
        
        ReusePreviousPatientAction reusePreviousPatientAction = new ReusePreviousPatientAction(dataModel);
        // The reuse action is disabled whenever the model reports no previous patient data; see
        // createReusePreviousPatientDisableBinding.
        bindWhenDisplayed((Property) reusePreviousPatientAction.disabledProperty(),
                (ObservableValue) createReusePreviousPatientDisableBinding(dataModel));
        activityActions.add(reusePreviousPatientAction);
        
        // optional actions (based on license)
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder))
        {
            StartRestingRecorderAction startAction = new StartRestingRecorderAction(navigator, dataModel);
            // The resting recorder needs only the DoRecording privilege; unlike the other start
            // actions, an empty patient id does not disable it.
            bindWhenDisplayed((Property) startAction.disabledProperty(),
                    (ObservableValue) ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.DoRecording).not());
            activityActions.add(startAction);
        }
        
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder))
        {
            StartExerciseRecorderAction startAction = new StartExerciseRecorderAction(navigator, dataModel);
            // Disabled if the privilege is missing, the patient id is empty, or both device
            // settings are FALSE. For example, bicycle FALSE and treadmill TRUE leaves it enabled,
            // given the privilege and an id.
            bindWhenDisplayed((Property) startAction.disabledProperty(),
                    (ObservableValue) ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.DoRecording)
                            .not()
                            .or(dataModel.patientIdProperty().isEmpty())
                            .or(BicycleDeviceSettings.ACTIVE.isEqualTo(Boolean.FALSE).and(TreadmillDeviceSettings.ACTIVE.isEqualTo(Boolean.FALSE))));
            activityActions.add(startAction);
        }
        
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder))
        {
            StartSpirometryRecorderAction startAction = new StartSpirometryRecorderAction(navigator, dataModel);
            // The spirometry action needs the DoRecording privilege and a non-empty patient id.
            bindWhenDisplayed((Property) startAction.disabledProperty(),
                    (ObservableValue) ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.DoRecording)
                            .not()
                            .or(dataModel.patientIdProperty().isEmpty()));
            activityActions.add(startAction);
        }
        
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExternalRecorder))
        {
            StartExternalRecorderAction externalAction = new StartExternalRecorderAction(navigator, dataModel);
            // The external action is registered with the activity, as the info node is above.
            register(externalAction);
            // Disabled without the privilege, when the patient id and the visit id are both empty,
            // or when no external recorders are available. A visit id alone is enough to satisfy
            // the id check.
            bindWhenDisplayed((Property) externalAction.disabledProperty(),
                    (ObservableValue) ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.DoRecording)
                            .not()
                            .or(dataModel.patientIdProperty().isEmpty().and(dataModel.visitIdProperty().isEmpty()))
                            .or(Bindings.isEmpty(externalAction.getAvailableRecorders())));
            activityActions.add(externalAction);
        }
    }

    /**
     * @return a property setting which contains the layout of the
     *         {@link ActivityBar}
     */
    @Override
    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting()
    {
        return RecorderLayoutSettings.ACTIVITYBAR_LAYOUT;
    }

    /**
     * @return a property setting which contains the layout of the
     *         {@link NavigationBar}
     */
    @Override
    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting()
    {
        return RecorderLayoutSettings.NAVIGATIONBAR_LAYOUT;
    }
    
    /**
     * Creates binding for disable property of the "ClearDataAction".
     * Disable is bound to isPatientDataEmpty().
     * 
     * That method accesses many properties of the recorderModel.
     * Therefore we need to add all those properties to the binding.
     * 
     * @param model The recorderModel
     * @return a binding that will be fired whenever the disable property should be updated.
     * @see RecorderModel#isPatientDataEmpty()
     */
    private BooleanBinding createClearDataDisableBinding(final RecorderModel model)
    {
        // The binding recomputes isPatientDataEmpty() only when one of the listed observables
        // fires. A model field read by that method but missing here would leave the button state
        // stale. getMedications() is passed as an Observable itself, so changes to it also trigger
        // a recomputation.
        return Bindings.createBooleanBinding(model::isPatientDataEmpty,
            new Observable[] {
            model.patientIdProperty(),
            model.lastnameProperty(),
            model.firstnameProperty(),
            
            model.dateOfBirthProperty(),
            
            model.genderProperty(),
            model.ethnicityProperty(),
            
            model.recordingHeightProperty(),
            model.recordingWeightProperty(),
            model.recordingPacemakerProperty(),
            
            model.visitIdProperty(),
            model.locationProperty(),
            model.referringPhysicianProperty(),
            model.attendingPhysicianProperty(),
            model.roomProperty(),
            
            model.getMedications(),
            
            model.indicationProperty(),
            model.recordingCommentProperty(),
            
            model.genericData1Property(),
            model.genericData2Property(),
            model.genericData3Property() });
    }
    
    /** Creates binding for disable property of {@link ReusePreviousPatientAction}. */
    private BooleanBinding createReusePreviousPatientDisableBinding(final RecorderModel model)
    {
        // The result is the negation of hasPreviousPatientData(), recomputed when any of the three
        // previous-* properties changes.
        return Bindings.createBooleanBinding(() -> !model.hasPreviousPatientData(),
                new Observable[] {
                model.previousPatientProperty(),
                model.previousVisitProperty(),
                model.previousRecordingProperty() });
    }
}
