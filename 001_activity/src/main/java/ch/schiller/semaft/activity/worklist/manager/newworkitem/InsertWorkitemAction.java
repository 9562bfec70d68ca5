/*
 * Save action for a new work item: it runs a fresh WorkitemInserter on the model and navigates
 * back only when the insert returns true, so a failed insert keeps the form open.
 */
package ch.schiller.semaft.activity.worklist.manager.newworkitem;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.Navigator;

public final class InsertWorkitemAction extends ActivityAction {

    /**
     * Also serves as the translation key prefix and the navigation bar layout id.
     */
    public static final String KEY = "InsertWorkitemAction";

    public InsertWorkitemAction( NewWorkitemModel dataModel, Navigator navigator ) {
        super( KEY,
               I18N.translate( InsertWorkitemAction.class, KEY + ".Text" ),
               ESchillerIcon.SAVE.createIconLabel() );

        getStyleClass().add( "navigation-default-action" );
        setEventHandler( e -> insertWorkitem( dataModel, navigator ) );
    }

    private void insertWorkitem( NewWorkitemModel dataModel, Navigator navigator ) {
        if ( new WorkitemInserter().insertWorkitem( dataModel ) ) {
            navigator.navigateBack();
        }
    }
}
