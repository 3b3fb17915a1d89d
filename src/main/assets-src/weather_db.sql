-- weather_db: lookups for the weather observation shown on a spray log.
-- build/resources.sh makes src/main/assets/weather_db from this script with sqlite3.
-- Wind direction in degrees to one of the 16 compass points (a shared bound goes to the first row).
CREATE TABLE wind_direction (LowerRange REAL, UpperRange REAL, WindAbbreviation TEXT);
INSERT INTO wind_direction VALUES
  (0, 11.25, 'N'), (11.25, 33.75, 'NNE'), (33.75, 56.25, 'NE'), (56.25, 78.75, 'ENE'),
  (78.75, 101.25, 'E'), (101.25, 123.75, 'ESE'), (123.75, 146.25, 'SE'), (146.25, 168.75, 'SSE'),
  (168.75, 191.25, 'S'), (191.25, 213.75, 'SSW'), (213.75, 236.25, 'SW'), (236.25, 258.75, 'WSW'),
  (258.75, 281.25, 'W'), (281.25, 303.75, 'WNW'), (303.75, 326.25, 'NW'), (326.25, 348.75, 'NNW'),
  (348.75, 360, 'N');
-- Weather icon code of the observation to the condition shown.
CREATE TABLE weather_condition (IconCode INTEGER, IconDescription TEXT);
INSERT INTO weather_condition VALUES
  (0, 'Clear'), (1, 'Mostly Clear'), (2, 'Partly Cloudy'), (3, 'Mostly Cloudy'), (4, 'Cloudy'),
  (5, 'Haze'), (6, 'Fog'), (7, 'Drizzle'), (8, 'Light Rain'), (9, 'Rain'), (10, 'Heavy Rain'),
  (11, 'Thunderstorms'), (12, 'Freezing Rain'), (13, 'Sleet'), (14, 'Light Snow'), (15, 'Snow'),
  (16, 'Heavy Snow'), (17, 'Windy');
