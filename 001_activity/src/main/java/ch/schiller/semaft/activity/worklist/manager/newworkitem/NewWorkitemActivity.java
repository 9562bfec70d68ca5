/*
 * Activity for creating a work item: onCreate wires a patient info node, one NewWorkitemView and
 * the back and insert actions to the shared NewWorkitemModel. The info node shows only while a
 * patient is selected, and insert stays disabled until a visit is selected. saveChanges also
 * inserts through WorkitemInserter, but it ignores the result and does not navigate. Both layout
 * getters return settings from NewWorkitemLayoutSettings.
 */
package ch.schiller.semaft.activity.worklist.manager.newworkitem;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.PatientInfoNode;
import ch.schiller.semaft.activity.BackAction;
import ch.schiller.semaft.activity.DirtyActivity;
import ch.schiller.semaft.activity.worklist.manager.EWorklistManagerActivities;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.workflow.Navigator;

public final class NewWorkitemActivity extends DirtyActivity<NewWorkitemModel> {
    
    
    public NewWorkitemActivity(  ) {
        super( ESchillerIcon.WORKITEM_ADD.createIconLabel(), EWorklistManagerActivities.NewWorkitem );
    }
    
    @Override
    protected void onCreate( NewWorkitemModel dataModel, Navigator navigator ) {
        
        // The superclass setup runs first; this method then fills the inherited infoNode,
        // activityViews and activityActions.
        super.onCreate( dataModel, navigator );
        
        //Create the Info Node.
        PatientInfoNode patientInfoNode = new PatientInfoNode( dataModel );
        register( patientInfoNode );
        bindWhenDisplayed( patientInfoNode.visibleProperty(), dataModel.selectedPatientProperty().isNotNull() );
        infoNode.set( patientInfoNode );
        
        //Add views
        activityViews.add( new NewWorkitemView( dataModel, navigator ) );
        
        //Add actions
        activityActions.add( new BackAction( navigator, true ) );
        InsertWorkitemAction insertAction = new InsertWorkitemAction( dataModel, navigator );
        // Disabled while selectedVisit is null, so an insert can start only once a visit is
        // chosen.
        bindWhenDisplayed( insertAction.disabledProperty(), dataModel.selectedVisitProperty().isNull() );
        activityActions.add( insertAction );
    }
    
    @Override
    public void saveChanges() {
        // Unlike InsertWorkitemAction, this path discards the boolean result.
        new WorkitemInserter().insertWorkitem( getDataModel() );
    }
    
    /**
     * @see ch.schiller.ui.workflow.Activity
     * @return the setting to get the layout of the ActivityBar.
     */
    @Override
    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
        return NewWorkitemLayoutSettings.ACTIVITYBAR_LAYOUT;
    }
    
    /**
     * @see ch.schiller.ui.workflow.Activity
     * @return the setting to get the layout of the NavigationBar.
     */
    @Override
    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
        return NewWorkitemLayoutSettings.NAVIGATIONBAR_LAYOUT;
    }
}
