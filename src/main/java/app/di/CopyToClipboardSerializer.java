/*
 * Converts copy-to-clipboard action templates between JSON and CopyToClipboardTemplate objects, in
 * both directions. Parsing reads one "content" field through the injected ContentTemplateParser
 * and can inherit from a parent template. Writing emits that field plus a fixed "type" tag. The
 * interface methods take untyped arguments and cast them before delegating to parseTemplate or
 * toJsonObject.
 */
package app.di;

import com.yandex.div.data.EntityTemplate;
import com.yandex.div.internal.parser.JsonFieldParser;
import com.yandex.div.internal.parser.JsonPropertyParser;
import com.yandex.div.internal.template.Field;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.ParsingContextKt;
import com.yandex.div.serialization.Serializer;
import com.yandex.div.serialization.TemplateDeserializer;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class CopyToClipboardSerializer implements Serializer, TemplateDeserializer {
    /**
     * Its contentJsonTemplateParser is used both for reading and for writing "content", so both
     * directions share one field format.
     */
    public final ContentTemplateParser templateParser;

    public CopyToClipboardSerializer(ContentTemplateParser templateParser) {
        this.templateParser = templateParser;
    }

    public final CopyToClipboardTemplate parseTemplate(ParsingContext context, CopyToClipboardTemplate copyToClipboardTemplate, JSONObject data) throws JSONException {
        boolean overridable = UnitFormatter.readBoolean(context, "context", data, "data");
        // When a parent template is given, its content field is passed to readField along with the
        // flag read above; with no parent, null is passed. The context goes through
        // restrictPropertyOverride first instead of being used as is.
        Field readField = JsonFieldParser.readField(ParsingContextKt.restrictPropertyOverride(context), data, "content", overridable, copyToClipboardTemplate != null ? copyToClipboardTemplate.content : null, this.templateParser.contentJsonTemplateParser);
        Intrinsics.checkNotNullExpressionValue(readField, "readField(context, data,\u2026ontentJsonTemplateParser)");
        return new CopyToClipboardTemplate(readField);
    }

    public final JSONObject toJsonObject(ParsingContext context, CopyToClipboardTemplate value) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(value, "value");
        JSONObject jSONObject = new JSONObject();
        JsonFieldParser.writeField(context, jSONObject, "content", value.content, this.templateParser.contentJsonTemplateParser);
        // "type" is written after "content" and always holds "copy_to_clipboard", whatever the
        // value contains.
        JsonPropertyParser.write(context, jSONObject, "type", "copy_to_clipboard");
        return jSONObject;
    }

    @Override
    public final EntityTemplate deserialize(ParsingContext parsingContext, Object obj) throws JSONException {
        return DeserializationHelper.deserializeEntity(this, parsingContext, obj);
    }

    @Override
    public final Object serialize(ParsingContext parsingContext, Object obj) {
        // Any object that is not a CopyToClipboardTemplate throws ClassCastException here.
        return toJsonObject(parsingContext, (CopyToClipboardTemplate) obj);
    }

    @Override
    public final EntityTemplate deserialize(ParsingContext parsingContext, EntityTemplate template, Object data) throws JSONException {
        return parseTemplate(parsingContext, (CopyToClipboardTemplate) template, (JSONObject) data);
    }
}
