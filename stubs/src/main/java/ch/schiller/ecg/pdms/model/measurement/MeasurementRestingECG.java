package ch.schiller.ecg.pdms.model.measurement;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.measurement.MeasurementRestingECG, written from its callers.
@Entity
@DiscriminatorValue("RestingECG")
public class MeasurementRestingECG extends AbstractMeasurement
{
    private Integer intvP;

    private Integer intvPQ;

    private Integer intvQRS;

    private Integer intvQT;

    private Integer intvQTcBazett;

    private Integer intvQTcFramingham;

    private Integer intvQTcFridericia;

    private Integer intvQTcHodges;

    private Integer intvRR;

    private Integer axisP;

    private Integer axisQRS;

    private Integer axisT;

    private Integer measHR;

    private Integer lvhSokolow;

    private Integer lvhCornell;

    private Integer lvhRomhilt;

    public Integer getIntvP()
    {
        return intvP;
    }

    public void setIntvP(final Integer intvP)
    {
        this.intvP = intvP;
    }

    public Integer getIntvPQ()
    {
        return intvPQ;
    }

    public void setIntvPQ(final Integer intvPQ)
    {
        this.intvPQ = intvPQ;
    }

    public Integer getIntvQRS()
    {
        return intvQRS;
    }

    public void setIntvQRS(final Integer intvQRS)
    {
        this.intvQRS = intvQRS;
    }

    public Integer getIntvQT()
    {
        return intvQT;
    }

    public void setIntvQT(final Integer intvQT)
    {
        this.intvQT = intvQT;
    }

    public Integer getIntvQTcBazett()
    {
        return intvQTcBazett;
    }

    public void setIntvQTcBazett(final Integer intvQTcBazett)
    {
        this.intvQTcBazett = intvQTcBazett;
    }

    public Integer getIntvQTcFramingham()
    {
        return intvQTcFramingham;
    }

    public void setIntvQTcFramingham(final Integer intvQTcFramingham)
    {
        this.intvQTcFramingham = intvQTcFramingham;
    }

    public Integer getIntvQTcFridericia()
    {
        return intvQTcFridericia;
    }

    public void setIntvQTcFridericia(final Integer intvQTcFridericia)
    {
        this.intvQTcFridericia = intvQTcFridericia;
    }

    public Integer getIntvQTcHodges()
    {
        return intvQTcHodges;
    }

    public void setIntvQTcHodges(final Integer intvQTcHodges)
    {
        this.intvQTcHodges = intvQTcHodges;
    }

    public Integer getIntvRR()
    {
        return intvRR;
    }

    public void setIntvRR(final Integer intvRR)
    {
        this.intvRR = intvRR;
    }

    public Integer getAxisP()
    {
        return axisP;
    }

    public void setAxisP(final Integer axisP)
    {
        this.axisP = axisP;
    }

    public Integer getAxisQRS()
    {
        return axisQRS;
    }

    public void setAxisQRS(final Integer axisQRS)
    {
        this.axisQRS = axisQRS;
    }

    public Integer getAxisT()
    {
        return axisT;
    }

    public void setAxisT(final Integer axisT)
    {
        this.axisT = axisT;
    }

    public Integer getMeasHR()
    {
        return measHR;
    }

    public void setMeasHR(final Integer measHR)
    {
        this.measHR = measHR;
    }

    public Integer getLvhSokolow()
    {
        return lvhSokolow;
    }

    public void setLvhSokolow(final Integer lvhSokolow)
    {
        this.lvhSokolow = lvhSokolow;
    }

    public Integer getLvhCornell()
    {
        return lvhCornell;
    }

    public void setLvhCornell(final Integer lvhCornell)
    {
        this.lvhCornell = lvhCornell;
    }

    public Integer getLvhRomhilt()
    {
        return lvhRomhilt;
    }

    public void setLvhRomhilt(final Integer lvhRomhilt)
    {
        this.lvhRomhilt = lvhRomhilt;
    }
}
