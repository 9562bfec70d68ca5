/*
 * Groups vital-sign columns into charts. Each constant pairs a value range from ETrendGroup with a
 * CSS style class name. The bound, tick and adjust getters all forward to that trend group, so a
 * chart reads its Y-axis settings here, and adjustYRange reads the adjust flags to decide which
 * bound may widen.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze.vitalsigns;

import ch.schiller.recording.rescue.analyze.ETrendGroup;

public enum EVitalSignChartType {

	HR_PULSE_BP(ETrendGroup._0_200, "rescue-hr-pulse-bp-chart"),
	SPO2(ETrendGroup._85_100, "rescue-spo2-chart"),
	SPCO_CO2(ETrendGroup._0_15, "rescue-spco-co2-chart"),
	RESPIRATION(ETrendGroup._0_30, "rescue-respiration-chart"),
	TEMP(ETrendGroup._32_42, "rescue-temp-chart"),
	SPHB_PVI_PI(ETrendGroup._0_100, "rescue-sphb-pvi-pi-chart");

	private final ETrendGroup trendGroup;
	private final String style;

	EVitalSignChartType(ETrendGroup trendGroup, String style) {
		this.trendGroup = trendGroup;
		this.style = style;
	}

	public int getLowerBound() {
		return trendGroup.getLowerBound();
	}

	public int getUpperBound() {
		return trendGroup.getUpperBound();
	}

	public int getTickUnit() {
		return trendGroup.getTickUnit();
	}

	public boolean isAdjustLowerBound() {
		return trendGroup.isAdjustLowerBound();
	}

	public boolean isAdjustUpperBound() {
		return trendGroup.isAdjustUpperBound();
	}

	public String getStyle() {
		return style;
	}

}
