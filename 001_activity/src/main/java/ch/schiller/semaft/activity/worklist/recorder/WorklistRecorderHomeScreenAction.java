/*
 * Provides the home-screen entry that opens the worklist search activity, shown with a tasks icon.
 * It offers itself only when the network bootstrap setting is on and the license has the worklist
 * option. The button is created on first request and released in dispose.
 */
package ch.schiller.semaft.activity.worklist.recorder;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.activity.homescreen.AbstractWorkflowAction;
import ch.schiller.semaft.activity.homescreen.HomeScreenButton;
import ch.schiller.semaft.activity.homescreen.IHomeScreenAction;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.settings.general.EInitialActivity;

import javafx.scene.Node;

public class WorklistRecorderHomeScreenAction extends AbstractWorkflowAction implements IHomeScreenAction {

	public static final String KEY = "WorklistWorkflowAction";
	private HomeScreenButton button;

	public WorklistRecorderHomeScreenAction() {
		super(EInitialActivity.WorklistSearch, WorklistRecorderHomeScreenAction.KEY);
	}

	/**
	 * Synchronized so two callers cannot each create a button; the same button is returned until
	 * dispose clears it.
	 */
	public synchronized Node getActionGraphic() {
		if (button == null) {
			button = new HomeScreenButton(this);
		}
		return button;
	}

	@Override
	public Node createHomeScreenGraphic() {
		return SchillerIconViewFactory.createGlyph(ESchillerIcon.TASKS);
	}

	public Node createConfigMenuGraphic() {
		return SchillerIconViewFactory.createGlyph(ESchillerIcon.TASKS);
	}

	@Override
	public boolean isAvailable() {
		// The network setting is checked first, so the license service is looked up only when
		// networking is on.
		return (BootstrapSettingsProvider.NETWORK.get() && ServiceLookup
				.lookup(ILicenseService.class).hasOption(EOption.Worklist));
	}

	@Override
	public void dispose() {
		// Setting the field to null means a later getActionGraphic call builds a new button.
		if (button != null) {
			button.dispose();
			button = null;
		}
	}

}
