/*
 * Workflow activity registered under EInitialActivity.ParameterStart for ParameterStartModel,
 * whose onCreate only delegates to the base Activity.
 */
package ch.schiller.semaft.activity.parameterstart;

import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.Navigator;

public class ParameterStartActivity extends Activity<ParameterStartModel> {

    public ParameterStartActivity() {
        super(null, EInitialActivity.ParameterStart);
    }

    @Override
    public void onCreate(ParameterStartModel dataModel, Navigator navigator) {
        super.onCreate(dataModel, navigator);
    }
}
