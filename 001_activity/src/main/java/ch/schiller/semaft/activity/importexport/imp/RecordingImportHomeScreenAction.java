/*
 * Home screen action that opens the recording import activity, built on the workflow action base
 * with that activity type and KEY. The home screen button is created on the first request and
 * shared after that. dispose releases it, so a later request builds a new one.
 */
package ch.schiller.semaft.activity.importexport.imp;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.activity.homescreen.AbstractWorkflowAction;
import ch.schiller.semaft.activity.homescreen.HomeScreenButton;
import ch.schiller.semaft.activity.homescreen.IHomeScreenAction;
import ch.schiller.semaft.settings.general.EInitialActivity;

import javafx.scene.Node;

/**
 * Home screen and menu entry that opens the recording import activity.
 */
public class RecordingImportHomeScreenAction extends AbstractWorkflowAction implements IHomeScreenAction {

	public static final String KEY = "RecordingImportWorkflowAction";

	private HomeScreenButton button;

	public RecordingImportHomeScreenAction() {
		super(EInitialActivity.RecordingImport, KEY);
	}

	/**
	 * Synchronized so that two concurrent first calls cannot create two buttons.
	 */
	public synchronized Node getActionGraphic() {
		if (button == null) {
			button = new HomeScreenButton(this);
		}

		return button;
	}

	@Override
	public Node createHomeScreenGraphic() {
		return SchillerIconViewFactory.createGlyph(ESchillerIcon.IMPORT);
	}

	public Node createConfigMenuGraphic() {
		return SchillerIconViewFactory.createGlyph(ESchillerIcon.IMPORT);
	}

	@Override
	public void dispose() {
		if (button != null) {
			button.dispose();
			button = null;
		}
	}
}
