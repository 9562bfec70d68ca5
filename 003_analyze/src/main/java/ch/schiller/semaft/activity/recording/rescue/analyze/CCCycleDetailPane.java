/*
 * Shows the analysis of one compression cycle as a pie chart of time categories beside three bars
 * for depth, rate and recoil. Giving the cycle property a new value fires two listeners: one
 * refills the pie chart and the other the bars from that cycle, or both reset them when the value
 * becomes null. onResume ties the depth and rate bars' limits to the rescue settings and onPause
 * detaches them again, so the two calls are meant to come in pairs.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.recording.rescue.analyze.CCCycleAnalyzer;
import ch.schiller.recording.rescue.analyze.CCIntervention;
import ch.schiller.recording.rescue.analyze.ICCCycle;
import ch.schiller.semaft.settings.rescue.RescueGeneralSettings;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.time.Duration;
import java.util.Arrays;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

/**
 * A pane containing a pie chart and bar charts about compression properties.
 */
public final class CCCycleDetailPane extends GridPane implements ILifecycleComponent {

    /**
     * The depth and rate bars split into too-low, ok and too-high shares, while recoil has only ok
     * and not-ok; every label comes from a translation key scoped to this class.
     */
    private final TriStateBar compDepthBar = new TriStateBar(I18N.translate(CCCycleDetailPane.class, "CCCycleDetailPane.CompressionDepth"));
    private final TriStateBar compRateBar = new TriStateBar(I18N.translate(CCCycleDetailPane.class, "CCCycleDetailPane.CompressionRate"));
    private final TwoStateBar recoilBar = new TwoStateBar(I18N.translate(CCCycleDetailPane.class, "CCCycleDetailPane.Recoil"));

    private final ObjectProperty<ICCCycle> ccCycleData = new SimpleObjectProperty<>();
    private final CCAnalysisPieChart ccAnalysisPieChart = new CCAnalysisPieChart();

    public CCCycleDetailPane() {
        getStyleClass().add("cccycle-detail-pane");

        // One row holds the chart and the three bars in columns 0, 2, 4 and 6, with empty Regions
        // in between as spacers.
        addRow(0, ccAnalysisPieChart, new Region(), compDepthBar, new Region(), compRateBar, new Region(), recoilBar);
        // The seven constraints match the seven cells; only the spacer columns grow, so extra
        // width spreads the items apart instead of stretching them.
        getColumnConstraints().addAll(UIUtils.newColConstraint(Priority.NEVER),
                UIUtils.newColConstraint(Priority.ALWAYS),
                UIUtils.newColConstraint(Priority.NEVER),
                UIUtils.newColConstraint(Priority.ALWAYS),
                UIUtils.newColConstraint(Priority.NEVER),
                UIUtils.newColConstraint(Priority.ALWAYS),
                UIUtils.newColConstraint(Priority.NEVER)
        );

        // Each listener runs on any change of the property, including a change to null, so both
        // views always follow the same cycle.
        ccCycleData.addListener((observable, oldValue, newValue) -> updatePieChartProperties());
        ccCycleData.addListener((observable, oldValue, newValue) -> updateBarChartProperties());

        // Tying managed to visible makes a hidden bar drop out of the layout instead of leaving an
        // empty slot.
        compDepthBar.managedProperty().bind(compDepthBar.visibleProperty());
        compRateBar.managedProperty().bind(compRateBar.visibleProperty());
        recoilBar.managedProperty().bind(recoilBar.visibleProperty());
    }

    public ObjectProperty<ICCCycle> ccCycleProperty() {
        return ccCycleData;
    }

    private void updatePieChartProperties() {
        // With no cycle, all seven pie values are cleared to null.
        if (ccCycleData.get() == null) {
            ccAnalysisPieChart.adequateCompressionProperty().set(null);
            ccAnalysisPieChart.inaccurateCompressionProperty().set(null);
            ccAnalysisPieChart.badCompressionProperty().set(null);
            ccAnalysisPieChart.noCompressionProperty().set(null);
            ccAnalysisPieChart.analysisProperty().set(null);
            ccAnalysisPieChart.electrodeDisconnectedProperty().set(null);
            ccAnalysisPieChart.totalDurationProperty().set(null);
        } else {
            // A fresh analyzer runs over an intervention built from just this cycle plus the
            // parent intervention's resuscitation intervals, so the adequate, inaccurate and bad
            // durations cover only the selected cycle.
            CCCycleAnalyzer analyzer = new CCCycleAnalyzer();
            analyzer.analyze(new CCIntervention(Arrays.asList(ccCycleData.get()), ccCycleData.get().getCCIntervention().getResuscitationIntervals()));

            // The resuscitation duration is used when it is positive, otherwise the cycle's own
            // duration; for example, a resuscitation duration of 0 and a cycle duration of 30000
            // give 30 seconds.
            ccAnalysisPieChart.totalDurationProperty().set(Duration.ofMillis(
                    ccCycleData.get().getResuscitationDuration() > 0 ? (long)ccCycleData.get().getResuscitationDuration() : ccCycleData.get().getDuration()));
            ccAnalysisPieChart.adequateCompressionProperty().set(analyzer.getAdequateCompressionDuration());
            ccAnalysisPieChart.inaccurateCompressionProperty().set(analyzer.getInaccurateCompressionDuration());
            ccAnalysisPieChart.badCompressionProperty().set(analyzer.getBadCompressionDuration());
            ccAnalysisPieChart.noCompressionProperty().set(Duration.ofMillis(ccCycleData.get().getNoCompressionDuration()));
            // Without an analyze interval the chart gets a zero duration rather than null.
            if(ccCycleData.get().getAnalyzeInterval().isPresent()) {
                ccAnalysisPieChart.analysisProperty().set(Duration.ofMillis(ccCycleData.get().getAnalyzeInterval().get().getDuration()));
            } else {
                ccAnalysisPieChart.analysisProperty().set(Duration.ofMillis(0));
            }
            ccAnalysisPieChart.electrodeDisconnectedProperty().set(Duration.ofMillis(ccCycleData.get().getElectrodeDisconnectedDuration()));
        }
    }

    private void updateBarChartProperties() {
        // Clearing only zeroes the factors; each bar keeps whatever visibility the previous cycle
        // gave it.
        if (ccCycleData.get() == null) {
            compDepthBar.tooSmallFactorProperty().set(0);
            compDepthBar.okFactorProperty().set(0);
            compDepthBar.tooBigFactorProperty().set(0);

            compRateBar.tooSmallFactorProperty().set(0);
            compRateBar.okFactorProperty().set(0);
            compRateBar.tooBigFactorProperty().set(0);

            recoilBar.okFactorProperty().set(0);
            recoilBar.notOkFactorProperty().set(0);
        } else {
            // A bar is shown when at least one of its factors is present.
            compDepthBar.visibleProperty().set(
                    ccCycleData.get().getCcDepthTooLowFactor().isPresent() ||
                    ccCycleData.get().getCcDepthOkFactor().isPresent() ||
                    ccCycleData.get().getCcDepthTooHighFactor().isPresent());

            compRateBar.visibleProperty().set(
                    ccCycleData.get().getCcRateTooLowFactor().isPresent() ||
                    ccCycleData.get().getCcRateOkFactor().isPresent() ||
                    ccCycleData.get().getCcRateTooHighFactor().isPresent());

            recoilBar.visibleProperty().set(
                    ccCycleData.get().getRecoilOkFactor().isPresent() ||
                    ccCycleData.get().getRecoilNotOkFactor().isPresent());

            // Missing factors become 0; for example, only an ok depth factor of 0.8 gives 0, 0.8
            // and 0.
            compDepthBar.tooSmallFactorProperty().set(ccCycleData.get().getCcDepthTooLowFactor().orElse(0));
            compDepthBar.okFactorProperty().set(ccCycleData.get().getCcDepthOkFactor().orElse(0));
            compDepthBar.tooBigFactorProperty().set(ccCycleData.get().getCcDepthTooHighFactor().orElse(0));

            compRateBar.tooSmallFactorProperty().set(ccCycleData.get().getCcRateTooLowFactor().orElse(0));
            compRateBar.okFactorProperty().set(ccCycleData.get().getCcRateOkFactor().orElse(0));
            compRateBar.tooBigFactorProperty().set(ccCycleData.get().getCcRateTooHighFactor().orElse(0));

            recoilBar.okFactorProperty().set(ccCycleData.get().getRecoilOkFactor().orElse(0));
            recoilBar.notOkFactorProperty().set(ccCycleData.get().getRecoilNotOkFactor().orElse(0));
        }
    }

    @Override
    public void onResume() {
        // Depth thresholds are divided by 10 before reaching the bar, so a stored 50 becomes 5.0,
        // and the binding recomputes whenever the setting changes.
        compDepthBar.lowerBoundProperty().bind(Bindings.createDoubleBinding(() ->
                RescueGeneralSettings.MIN_COMP_DEPTH_THRESHOLD.get() / 10.0, RescueGeneralSettings.MIN_COMP_DEPTH_THRESHOLD));
        compDepthBar.higherBoundProperty().bind(Bindings.createDoubleBinding(() ->
                RescueGeneralSettings.MAX_COMP_DEPTH_THRESHOLD.get() / 10.0, RescueGeneralSettings.MAX_COMP_DEPTH_THRESHOLD));

        // Rate thresholds are bound directly, without scaling.
        compRateBar.lowerBoundProperty().bind(RescueGeneralSettings.MIN_COMP_RATE_THRESHOLD);
        compRateBar.higherBoundProperty().bind(RescueGeneralSettings.MAX_COMP_RATE_THRESHOLD);
    }

    @Override
    public void onPause() {
        // Unbinding leaves the last bound values on the bars; while bound, those properties cannot
        // be set by hand.
        compDepthBar.lowerBoundProperty().unbind();
        compDepthBar.higherBoundProperty().unbind();
        compRateBar.lowerBoundProperty().unbind();
        compRateBar.higherBoundProperty().unbind();
    }
}
