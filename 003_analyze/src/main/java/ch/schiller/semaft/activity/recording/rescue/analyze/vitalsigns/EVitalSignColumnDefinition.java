/*
 * Defines the columns of the vital-signs table. Each constant names the numeric signal whose
 * samples fill the column, the colour of its curve and the chart it belongs to. The header text is
 * built once, in the constructor, from the translated constant name plus the unit in brackets on a
 * second line. Time and NIBP carry null for both colour and chart type.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze.vitalsigns;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.fx.components.configurabletable.IColumnDefinition;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.paint.Color;

import javax.annotation.Nullable;

public enum EVitalSignColumnDefinition implements IColumnDefinition {

	/**
	 * Time has no signal, so it must use the four-argument constructor, because the three-argument
	 * one reads the unit from the signal. With a null unit its header is just the translated name.
	 */
	Time(null, null, null, null),
	HR(ENumericSignal.HR, Color.web("#399439"), EVitalSignChartType.HR_PULSE_BP),
	PP(ENumericSignal.PP_1, Color.web("#33b0d8"), EVitalSignChartType.HR_PULSE_BP),
	/**
	 * NIBP passes the mercury-pressure unit acronym directly instead of taking it from the
	 * NIBP_SYS signal.
	 */
	NIBP(ENumericSignal.NIBP_SYS, null, null, EUnit.MmOfMercury.getAcronym()),

	IBP1_SYS(ENumericSignal.P1S, Color.web("#be2323"), EVitalSignChartType.HR_PULSE_BP),
	IBP1_MEAN(ENumericSignal.P1M, Color.web("#be2323"), EVitalSignChartType.HR_PULSE_BP),
	IBP1_DIA(ENumericSignal.P1D, Color.web("#be2323"), EVitalSignChartType.HR_PULSE_BP),

	IBP2_SYS(ENumericSignal.P2S, Color.web("#7f1717"), EVitalSignChartType.HR_PULSE_BP),
	IBP2_MEAN(ENumericSignal.P2M, Color.web("#7f1717"), EVitalSignChartType.HR_PULSE_BP),
	IBP2_DIA(ENumericSignal.P2D, Color.web("#7f1717"), EVitalSignChartType.HR_PULSE_BP),

	SpO2(ENumericSignal.SPO2_1, Color.web("#33b0d8"), EVitalSignChartType.SPO2),
	SpCO(ENumericSignal.SPO2_CO, Color.web("#0058fd"), EVitalSignChartType.SPCO_CO2),
	SpMet(ENumericSignal.SPO2_MET, Color.web("#003aa9"), EVitalSignChartType.SPCO_CO2),
	EtCO2(ENumericSignal.EtCO2, Color.web("#c89700"), EVitalSignChartType.SPCO_CO2),

	RRc(ENumericSignal.RR_C, Color.web("#c89700"), EVitalSignChartType.RESPIRATION),

	T1(ENumericSignal.T1, Color.web("#003aa9"), EVitalSignChartType.TEMP),
	T2(ENumericSignal.T2, Color.web("#0058fd"), EVitalSignChartType.TEMP),

	/**
	 * SpHb replaces the signal's base unit with a translated unit text.
	 */
	SpHb(ENumericSignal.SPO2_HB, Color.web("#0058fd"), EVitalSignChartType.SPHB_PVI_PI,
			I18N.translate(EVitalSignColumnDefinition.class, "EVitalSignColumnDefinition.GramPerDeciliter.Text")),
	PVI(ENumericSignal.SPO2_PVI, Color.web("#003aa9"), EVitalSignChartType.SPHB_PVI_PI),
	PI(ENumericSignal.SPO2_PI, Color.web("#c89700"), EVitalSignChartType.SPHB_PVI_PI);

	private final ISignal signal;
	private final Color color;
	private final EVitalSignChartType chartType;
	private final String displayName;

	/**
	 * Usable only for constants with a signal, since the unit acronym is read from that signal's
	 * base unit.
	 */
	EVitalSignColumnDefinition(@Nullable ISignal signal, @Nullable Color color, @Nullable EVitalSignChartType chartType) {
		this(signal, color, chartType, signal.getBaseUnit().getAcronym());
	}

	EVitalSignColumnDefinition(@Nullable ISignal signal, @Nullable Color color, @Nullable EVitalSignChartType chartType, @Nullable
			String unit) {
		this.signal = signal;
		this.color = color;
		this.chartType = chartType;
		// The header becomes, for example, the translated "HR", a line break, then "[" plus the
		// unit acronym plus "]". System.lineSeparator splits the header over two lines.
		if(unit == null) {
			this.displayName = EnumTranslator.translate(this);
		} else {
			this.displayName = EnumTranslator.translate(this) + System.lineSeparator() + "[" + unit + "]";
		}
	}

	@Override
	public String getColumnId() {
		return name();
	}

	@Override
	public String getChartName() {
		return EnumTranslator.translate(this);
	}

	@Override
	public StringProperty displayNameProperty() {
		// Each call returns a new property holding the fixed text built in the constructor.
		return new SimpleStringProperty(displayName);
	}

	@Override
	public boolean isSortable() {
		// Only the Time column can be sorted.
		return this == Time;
	}

	@Nullable
	public ISignal getSignal() {
		return signal;
	}

	@Nullable
	public Color getColor() {
		return color;
	}

	@Nullable
	public EVitalSignChartType getChartType() {
		return chartType;
	}
}
