/*
 * Writes an AnalysisConfig as one flat JSON object with its fields in a fixed order: the two rule
 * lists as string arrays built with Rule::str, two flags, the level's toString text, the ignore
 * selectors, then switchOff.
 */
package org.brirora.selenium.utils;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import org.brirora.selenium.model.config.AnalysisConfig;
import org.brirora.selenium.model.config.Rule;

class AnalysisConfigSerializer extends StdSerializer<AnalysisConfig> {

	public AnalysisConfigSerializer() {
		// Gives Jackson a no-argument constructor; the handled type passed up to StdSerializer is
		// null.
		this(null);
	}
	
	protected AnalysisConfigSerializer(Class<AnalysisConfig> t) {
		super(t);
	}
	
	@Override
	public void serialize(AnalysisConfig cfg, JsonGenerator gen, SerializerProvider provider) throws IOException {
		gen.writeStartObject();
		
		gen.writeFieldName("includeRules");
		// The length argument is the list size, which equals the array length, so the whole array
		// is written and an empty list gives [].
		gen.writeArray(cfg.getIncludeRules().stream().map(Rule::str).toList().toArray(new String[0]), 0, cfg.getIncludeRules().size());
		
		gen.writeFieldName("excludeRules");
		gen.writeArray(cfg.getExcludeRules().stream().map(Rule::str).toList().toArray(new String[0]), 0, cfg.getExcludeRules().size());
		
		gen.writeBooleanField("includeBestPractices", cfg.getIncludeBestPractices());
		
		gen.writeBooleanField("includeExperimental", cfg.getIncludeExperimental());
		
		gen.writeStringField("level", cfg.getLevel().toString());
		
		gen.writeFieldName("ignoreSelectors");
		gen.writeArray(cfg.getIgnoreSelectors().stream().toList().toArray(new String[0]), 0, cfg.getIgnoreSelectors().size());
		
		gen.writeBooleanField("switchOff", cfg.getSwitchOff());
		
		gen.writeEndObject();
	}
}
