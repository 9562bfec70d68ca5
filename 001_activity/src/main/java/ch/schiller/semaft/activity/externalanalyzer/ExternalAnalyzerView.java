/*
 * Provides the external analyzer activity's single view: a BorderPane with a translated label in
 * its center, shown while the external program runs.
 */
package ch.schiller.semaft.activity.externalanalyzer;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;

public final class ExternalAnalyzerView extends ActivityView {

    public ExternalAnalyzerView(final Navigator navigator) {
        super(navigator, EExternalAnalyzerViews.AnalyzerView, ESchillerIcon.RECORDING_EXTERNAL.createIconLabel());
    }

    @Override
    protected Region onCreate() {
        final BorderPane view = new BorderPane(
                new Label(I18N.translate(ExternalAnalyzerView.class, "ExternalAnalyzerView.Text")));
        // The fixed id makes the view's root addressable for styling and lookup.
        view.setId("ExternalAnalyzerView");
        return view;
    }
}
