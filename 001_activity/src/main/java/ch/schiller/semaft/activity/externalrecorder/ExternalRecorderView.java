/*
 * Shows a placeholder activity view for the external recorder: a border pane with one translated
 * label in its centre, registered under the RecorderView view type with the start icon.
 */
package ch.schiller.semaft.activity.externalrecorder;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;

public final class ExternalRecorderView extends ActivityView {

	public ExternalRecorderView(Navigator navigator) {
		super(navigator, EExternalRecorderViews.RecorderView, ESchillerIcon.ISO_START.createIconLabel());
	}

	@Override
	protected Region onCreate() {
		BorderPane view = new BorderPane(new Label(I18N.translate(ExternalRecorderView.class,
				"ExternalRecorderView.Text")));
		view.setId("ExternalRecorderView");
		return view;
	}
}
