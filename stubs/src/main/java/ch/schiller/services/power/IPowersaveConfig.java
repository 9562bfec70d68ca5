package ch.schiller.services.power;

// Stand-in for the missing library type ch.schiller.services.power.IPowersaveConfig, written from its callers.
public interface IPowersaveConfig {
}
