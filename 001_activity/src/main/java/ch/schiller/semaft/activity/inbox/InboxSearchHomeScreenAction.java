/*
 * Home screen entry that opens the inbox search activity, offered only when the InboxSearch
 * license option is present. The button is created once on first request and reused until dispose
 * releases it, after which the next request builds a new one.
 */
package ch.schiller.semaft.activity.inbox;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.activity.homescreen.AbstractWorkflowAction;
import ch.schiller.semaft.activity.homescreen.HomeScreenButton;
import ch.schiller.semaft.activity.homescreen.IHomeScreenAction;
import ch.schiller.semaft.settings.general.EInitialActivity;

import javafx.scene.Node;

/**
 * Home screen workflow action which navigates to InboxSearchActivity
 */
public class InboxSearchHomeScreenAction extends AbstractWorkflowAction implements IHomeScreenAction {
	/**
	 * Workflow key passed to the base class together with the target activity.
	 */
	public static final String KEY = "InboxSearchWorkflowAction";
	private HomeScreenButton button;

	public InboxSearchHomeScreenAction() {
		super(EInitialActivity.InboxSearch, KEY);
	}

	/**
	 * Synchronized so that concurrent callers receive the same single button instance.
	 */
	public synchronized Node getActionGraphic() {
		if (button == null) {
			button = new HomeScreenButton(this);
		}
		return button;
	}

	@Override
	public Node createHomeScreenGraphic() {
		return SchillerIconViewFactory.createGlyph(ESchillerIcon.INBOX);
	}

	public Node createConfigMenuGraphic() {
		return SchillerIconViewFactory.createGlyph(ESchillerIcon.INBOX);
	}

	@Override
	public boolean isAvailable() {
		return ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.InboxSearch);
	}

	@Override
	public void dispose() {
		// Clearing the field lets getActionGraphic build a fresh button after disposal, and makes
		// repeated dispose calls do nothing.
		if (button != null) {
			button.dispose();
			button = null;
		}
	}
}
