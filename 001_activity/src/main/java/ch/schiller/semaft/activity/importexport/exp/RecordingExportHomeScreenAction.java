/*
 * Offers the recording export activity as a home screen action and shows the export glyph both on
 * the home screen and in the config menu. The home screen button is created on the first request
 * and reused until dispose releases it.
 */
package ch.schiller.semaft.activity.importexport.exp;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.activity.homescreen.AbstractWorkflowAction;
import ch.schiller.semaft.activity.homescreen.HomeScreenButton;
import ch.schiller.semaft.activity.homescreen.IHomeScreenAction;
import ch.schiller.semaft.settings.general.EInitialActivity;

import javafx.scene.Node;

public class RecordingExportHomeScreenAction extends AbstractWorkflowAction implements IHomeScreenAction {

	public static final String KEY = "RecordingExportWorkflowAction";

	private HomeScreenButton button;

	public RecordingExportHomeScreenAction() {
		super(EInitialActivity.RecordingExport, KEY);
	}

	/**
	 * synchronized, so calls that overlap on the first request still create a single button.
	 */
	public synchronized Node getActionGraphic() {
		if (button == null) {
			button = new HomeScreenButton(this);
		}

		return button;
	}

	@Override
	public Node createHomeScreenGraphic() {
		return SchillerIconViewFactory.createGlyph(ESchillerIcon.EXPORT);
	}
	
	public Node createConfigMenuGraphic() {
		return SchillerIconViewFactory.createGlyph(ESchillerIcon.EXPORT);
	}

	@Override
	public void dispose() {
		if (button != null) {
			button.dispose();
			// With the field cleared, a later getActionGraphic call builds a fresh button.
			button = null;
		}
	}
}
