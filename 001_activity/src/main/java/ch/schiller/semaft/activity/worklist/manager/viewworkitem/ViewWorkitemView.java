/*
 * Body of the view-workitem screen: onCreate puts a WorkitemDetailPane bound to the shared
 * FullWorkitemModel inside a styled BorderPane and wraps it in a ScrollPane that scrolls only
 * vertically.
 */
package ch.schiller.semaft.activity.worklist.manager.viewworkitem;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.model.FullWorkitemModel;
import ch.schiller.semaft.activity.worklist.manager.EWorklistManagerViews;
import ch.schiller.semaft.activity.worklist.manager.WorkitemDetailPane;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;

public final class ViewWorkitemView extends ActivityView {

	private final FullWorkitemModel dataModel;

	public ViewWorkitemView(FullWorkitemModel dataModel, Navigator navigator) {
		super(navigator, EWorklistManagerViews.ViewWorkitem, ESchillerIcon.WORKITEM_EDIT.createIconLabel());
		this.dataModel = dataModel;
	}

	protected Region onCreate() {
		// The detail pane edits the same model instance the activity's dirty binding and save
		// action use, so changes made here become visible to them; it is registered with this
		// view.
		WorkitemDetailPane<FullWorkitemModel> workitemDetailPane = new WorkitemDetailPane<>(dataModel, false);
		register(workitemDetailPane);
		BorderPane view = new BorderPane(workitemDetailPane);
		view.getStyleClass().add("workitem-view");

		ScrollPane pane = new ScrollPane(view);
		pane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
		pane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
		// Fitting to width and height stretches the content to fill the viewport, so together with
		// the disabled horizontal bar the pane only ever scrolls vertically when its content is
		// taller than the viewport.
		pane.setFitToHeight(true);
		pane.setFitToWidth(true);
		return pane;
	}
}
