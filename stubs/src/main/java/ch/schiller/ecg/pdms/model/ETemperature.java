package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.ETemperature, written from its callers.
public enum ETemperature
{
    Celcius, Fahrenheit;

    public static float celsiusToFahrenheit(final float celsius)
    {
        return (celsius * 9f / 5f) + 32f;
    }

    public static float fahrenheitToCelsius(final float fahrenheit)
    {
        return (fahrenheit - 32f) * 5f / 9f;
    }
}
