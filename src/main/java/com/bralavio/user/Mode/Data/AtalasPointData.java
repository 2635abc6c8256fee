package com.bralavio.user.Mode.Data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * One knowledge point of an atlas node, one element of data.points. Gson keeps the point's whole
 * JSON as well, for the knowledge detail screen, which reads its own fields from it.
 */
@JsonAdapter(AtalasPointData.Reader.class)
public class AtalasPointData {
    private String name;
    private JsonObject json;

    public JsonObject getJson() {
        return json;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    static class Reader implements JsonDeserializer<AtalasPointData> {
        @Override
        public AtalasPointData deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            AtalasPointData data = new AtalasPointData();
            data.json = element.getAsJsonObject();
            JsonElement name = data.json.get("name");
            data.name = name == null || name.isJsonNull() ? null : name.getAsString();
            return data;
        }
    }
}
