/*
 * Registers the single user-level XML setting that stores the signal lists for each spirometry
 * table type. The default value is built once from fixed lists for FVC, SVC and the measurement
 * table, plus every MVV measurement that the data provider reports. The setting page reads and
 * replaces this value as a whole.
 */
package ch.schiller.semaft.settings.spirometry;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.recording.spiro.ESpirometryTableType;
import ch.schiller.recording.spiro.SpirometryDataProvider;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Measurement settings for the spirometry module.
 */
public class SpirometryMeasurementSettings extends AbstractSettingsProvider {

    /**
     * The default is computed once, while the class is being initialised, and
     * SpirometryMeasurementSetting.class is passed as the type of the value.
     */
    public final static XMLSettingsProperty<SpirometryMeasurementSetting> MEASUREMENTS = xmlSetting(ESettingLevel.USER,
            SpirometryMeasurementSettings.class,
            "recording.spirometry.measurement",
            false,
            createDefaultMeasurements(),
            SpirometryMeasurementSetting.class);

    @Override
    public String getSectionName() {
        return "recording.spirometry.measurement";
    }

    /**
     * All four types get an entry; the constructor copies the lists, so none of the fixed-size
     * Arrays.asList lists is kept.
     */
    private static SpirometryMeasurementSetting createDefaultMeasurements() {
        Map<ESpirometryTableType, List<ENumericSignal>> measurements = new EnumMap<>(ESpirometryTableType.class);
        measurements.put(ESpirometryTableType.FVC, getDefaultFvcMeasurements());
        measurements.put(ESpirometryTableType.SVC, getDefaultSvcMeasurements());
        // Unlike the other three types, MVV defaults to the provider's full list of available
        // measurements instead of a fixed list.
        measurements.put(ESpirometryTableType.MVV, SpirometryDataProvider.getAvailableMeasurements(ESpirometryTableType.MVV));
        measurements.put(ESpirometryTableType.Measurement, getDefaultTableMeasurements());
        return new SpirometryMeasurementSetting(measurements);
    }

    /**
     * Default FVC list of eight signals; this order is the stored order.
     */
    private static List<ENumericSignal> getDefaultFvcMeasurements() {
        return Arrays.asList(new ENumericSignal[]{
            ENumericSignal.SPIRO_FVC,
            ENumericSignal.SPIRO_FEV1_0,
            ENumericSignal.SPIRO_FEV1_0_FVC_RAT,
            ENumericSignal.SPIRO_PEF,
            ENumericSignal.SPIRO_MEF75_PCT,
            ENumericSignal.SPIRO_MEF50_PCT,
            ENumericSignal.SPIRO_MEF25_PCT,
            ENumericSignal.SPIRO_FIVC
        });
    }

    /**
     * Default SVC list of four signals.
     */
    private static List<ENumericSignal> getDefaultSvcMeasurements() {
        return Arrays.asList(new ENumericSignal[]{
            ENumericSignal.SPIRO_SVC,
            ENumericSignal.SPIRO_ERV,
            ENumericSignal.SPIRO_IRV,
            ENumericSignal.SPIRO_SVC_TV
        });
    }

    /**
     * The measurement table default mixes FVC, inspiratory, SVC and MVV signals in one list of 27
     * entries.
     */
    private static List<ENumericSignal> getDefaultTableMeasurements() {
        return Arrays.asList(new ENumericSignal[]{
            ENumericSignal.SPIRO_FVC,
            ENumericSignal.SPIRO_FEV0_5,
            ENumericSignal.SPIRO_FEV1_0,
            ENumericSignal.SPIRO_FEV3_0,
            ENumericSignal.SPIRO_FEV0_5_FVC_RAT,
            ENumericSignal.SPIRO_FEV1_0_FVC_RAT,
            ENumericSignal.SPIRO_FEV3_0_FVC_RAT,
            ENumericSignal.SPIRO_FEF0_2_1_2,
            ENumericSignal.SPIRO_FEF25_75_PCT,
            ENumericSignal.SPIRO_FEF75_85_PCT,
            ENumericSignal.SPIRO_PEF,
            ENumericSignal.SPIRO_MEF75_PCT,
            ENumericSignal.SPIRO_MEF50_PCT,
            ENumericSignal.SPIRO_MEF25_PCT,
            ENumericSignal.SPIRO_FIVC,
            ENumericSignal.SPIRO_FIV1,
            ENumericSignal.SPIRO_FIV1_FIVC_RAT,
            ENumericSignal.SPIRO_FIV1_FVC_RAT,
            ENumericSignal.SPIRO_PIF,
            ENumericSignal.SPIRO_MIF50_PCT,
            ENumericSignal.SPIRO_SVC,
            ENumericSignal.SPIRO_ERV,
            ENumericSignal.SPIRO_IRV,
            ENumericSignal.SPIRO_SVC_TV,
            ENumericSignal.SPIRO_MVV,
            ENumericSignal.SPIRO_MVV_TV,
            ENumericSignal.SPIRO_MVV_RR
        });
    }

}
