package ch.schiller.semaft.activity.help;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.semaft.settings.general.SupportSetting;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Button;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays buttons for support system executables.
 *
 */
public final class SupportView extends ActivityView {

	private static final Logger LOG = LoggerFactory.getLogger(SupportView.class);

	private final ObjectProperty<SupportSetting> supportSetting = new SimpleObjectProperty<>();

	private final GridPane view = new GridPane();

	public SupportView(Navigator navigator) {
		super(navigator, EHelpViews.Support, ESchillerIcon.WRENCH.createIconLabel());
		// Each new setting rebuilds the grid from its executables.
		supportSetting.addListener((obs, oldValue, newValue) -> rebuildView(newValue.getExecutables()));
		// The whole view is disabled while the setting lists no executables.
		disableProperty().bind(
				Bindings.createBooleanBinding(() -> supportSetting.get().getExecutables().isEmpty(), supportSetting));
	}

	@Override
	protected Region onCreate() {
		view.getStyleClass().add("support-view");
		// Two equal columns to match the two-column placement in rebuildView.
		view.getColumnConstraints().addAll(UIUtils.newColConstraint(50), UIUtils.newColConstraint(50));
		return view;
	}

	/**
	 * Rebuilds the view depending on the given list of executables from the settings.
	 */
	private void rebuildView(List<SupportSetting.Executable> executables) {
		view.getRowConstraints().clear();
		view.getChildren().clear();

		// Sort by name
		Collections.sort(executables, (e1, e2) -> e1.getName().compareTo(e2.getName()));

		int rowIdx = 0;
		for (int idx = 0; idx < executables.size(); idx++) {
			// Even indices go to the left column and odd ones to the right, and the row advances
			// after each right-hand cell. For example, 5 executables fill rows 0, 0, 1, 1, 2.
			int colIdx = (idx % 2 == 0) ? 0 : 1;
			view.add(createButton(executables.get(idx)), colIdx, rowIdx);
			if (colIdx == 1) {
				rowIdx++;
			}
		}
		// Below 8 executables there are always 4 rows, so buttons keep the same height. For
		// example, 3 executables give 4 rows of 25 each. With 9, there are (9+1)/2 = 5 rows of 20.
		int rows = (executables.size() < 8) ? 4 : (executables.size() + 1) / 2;

		for (int idx = 0; idx < rows; idx++) {
			view.getRowConstraints().add(UIUtils.newRowConstraint(100d / rows));
		}
	}

	/**
	 * Creates one button.
	 */
	private Button createButton(SupportSetting.Executable executable) {
		Button button = new Button(executable.getName());
		// Disable if no executable is configured or the concrete path does not exist
		button.setDisable(
				Strings.isBlank(executable.getPath()) || Files.notExists(Paths.get(executable.getPath())));
		button.setOnAction(e -> {
			try {
				// The path is the whole command, with no arguments and no splitting on spaces. The
				// started process is not waited on, and its output goes to this application's streams.
				new ProcessBuilder(executable.getPath())
						.redirectOutput(ProcessBuilder.Redirect.INHERIT)
						.redirectError(ProcessBuilder.Redirect.INHERIT)
						.start();
			} catch (IOException ex) {
				LOG.error("Failed to start executable", ex);
				Dialogs.showError(
						I18N.translate(SupportView.class, "SupportView.StartExecutableFailedDialog.Title"), //
						I18N.translate(SupportView.class, "SupportView.StartExecutableFailedDialog.Text"),
						"StartExecutableFailedDialog");
			}
		});
		return button;
	}

	public ObjectProperty<SupportSetting> supportSettingProperty() {
		return supportSetting;
	}
}
