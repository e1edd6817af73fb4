/*
 * Converts a JSON value to a Joda DateTime, chosen by the parser's current token. Numbers and
 * digit strings both become epoch milliseconds in the default time zone.
 */
package com.alvivik.beatlib.helpers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import org.joda.time.DateTime;

/**
 * Reads a Joda DateTime from epoch milliseconds (a JSON number, or a string of digits) or from an
 * ISO-8601 string. An empty string reads as null.
 */
public class CustomDateTimeDeserializer extends JsonDeserializer<DateTime> {

    @Override
    public DateTime deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        JsonToken token = p.currentToken();
        if (token == JsonToken.VALUE_NUMBER_INT || token == JsonToken.VALUE_NUMBER_FLOAT) {
            return new DateTime(p.getLongValue());
        }
        if (token == JsonToken.VALUE_STRING) {
            String text = p.getText().trim();
            // Trimming first makes a string of only spaces read as null too.
            if (text.isEmpty()) {
                return null;
            }
            // Digits, optionally led by a minus, are epoch milliseconds: "-1000" reads as one
            // second before the epoch.
            if (text.matches("-?\\d+")) {
                return new DateTime(Long.parseLong(text));
            }
            try {
                return DateTime.parse(text);
            } catch (IllegalArgumentException e) {
                // Here and below, Jackson's problem handlers may supply a value; without one, the
                // context throws.
                return (DateTime) ctxt.handleWeirdStringValue(DateTime.class, text,
                        "not epoch millis or an ISO-8601 date-time");
            }
        }
        return (DateTime) ctxt.handleUnexpectedToken(DateTime.class, p);
    }
}
