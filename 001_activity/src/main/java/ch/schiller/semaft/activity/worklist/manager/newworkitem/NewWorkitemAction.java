/*
 * Navigation action that opens the NewWorkitem activity through the navigator; its label is
 * translated under KEY plus ".Text".
 */
package ch.schiller.semaft.activity.worklist.manager.newworkitem;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.semaft.activity.worklist.manager.EWorklistManagerActivities;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.Navigator;

public final class NewWorkitemAction extends ActivityAction {

    public static final String KEY = "NewWorkitemAction";

    public NewWorkitemAction( Navigator navigator ) {
        super( KEY,
               I18N.translate( NewWorkitemAction.class, KEY + ".Text" ),
               ESchillerIcon.WORKITEM_ADD.createIconLabel() );

        // Uses the "navigation-action" style class, whereas InsertWorkitemAction uses
        // "navigation-default-action".
        getStyleClass().add( "navigation-action" );
        setEventHandler( e -> navigator.navigateToActivity( EWorklistManagerActivities.NewWorkitem ) );
    }

}
