package ch.schiller.deviceinfo;

// Stand-in for the missing library type ch.schiller.deviceinfo.EApplicationId, written from its callers.
public enum EApplicationId {
}
