package ch.schiller.services.power;

// Replacement for the missing library type ch.schiller.services.power.IPowersaveConfig, written from its callers: turns
// the station's power saving off during measurements and on again afterwards.
public interface IPowersaveConfig
{
    void disable();

    void enable();
}
