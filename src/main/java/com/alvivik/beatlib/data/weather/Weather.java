package com.alvivik.beatlib.data.weather;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The current weather at a position, as OpenWeatherMap's data/2.5/weather answers it, cut down to the
 * place name, the main readings and the wind. Other properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Weather {

    private String name;
    private Main main;
    private Wind wind;

    public Weather() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Main getMain() {
        return main;
    }

    public void setMain(Main main) {
        this.main = main;
    }

    public Wind getWind() {
        return wind;
    }

    public void setWind(Wind wind) {
        this.wind = wind;
    }

    /**
     * The "main" object: temperature (Kelvin unless units is given), pressure (hPa), humidity (%).
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Main {
        private double temp;
        private int pressure;
        private int humidity;

        public Main() {
        }

        public double getTemp() {
            return temp;
        }

        public void setTemp(double temp) {
            this.temp = temp;
        }

        public int getPressure() {
            return pressure;
        }

        public void setPressure(int pressure) {
            this.pressure = pressure;
        }

        public int getHumidity() {
            return humidity;
        }

        public void setHumidity(int humidity) {
            this.humidity = humidity;
        }
    }

    /**
     * The "wind" object: speed (m/s unless units is given) and the direction it blows from, in
     * degrees.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Wind {
        private double speed;
        private int deg;

        public Wind() {
        }

        public double getSpeed() {
            return speed;
        }

        public void setSpeed(double speed) {
            this.speed = speed;
        }

        public int getDeg() {
            return deg;
        }

        public void setDeg(int deg) {
            this.deg = deg;
        }
    }
}
