package com.alvivik.beatlib.helpers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import org.joda.time.DateTime;

/**
 * Writes a Joda DateTime as its epoch milliseconds, a JSON number. CustomDateTimeDeserializer reads
 * it back.
 */
public class CustomDateTimeSerializer extends JsonSerializer<DateTime> {

    @Override
    public void serialize(DateTime value, JsonGenerator gen, SerializerProvider serializers)
            throws IOException {
        gen.writeNumber(value.getMillis());
    }
}
