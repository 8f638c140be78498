/*
 * Turns a JSON object into an Issue by reading seven fields from its parsed tree, mapping type
 * through IssueType.of, and passing them all to the Issue constructor.
 */
package org.brirora.selenium.utils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

import org.brirora.selenium.model.report.Issue;
import org.brirora.selenium.model.report.IssueType;

class IssueDeserializer extends StdDeserializer<Issue> {

	public IssueDeserializer() {
		this(null);
	}
	
	protected IssueDeserializer(Class<Issue> t) {
		super(t);
	}
	
	@Override
	public Issue deserialize(JsonParser p, DeserializationContext ctxt)throws IOException {
		
		JsonNode node = p.getCodec().readTree(p);
		// These six keys are required: a missing one makes get return null and asText throw. A
		// JSON null becomes the text "null", which is why screenshotPath is checked separately.
		String selector = node.get("selector").asText();
		String unstableSelector = node.get("unstableSelector").asText();
		IssueType type = IssueType.of(node.get("type").asText());
		String xpath = node.get("xpath").asText();
		String fingerprint = node.get("fingerprint").asText();
		String snippet = node.get("snippet").asText();
		// An absent screenshotPath, or a JSON null, becomes null.
		JsonNode sp = node.get("screenshotPath");
		String screenshotPath = sp == null || sp.isNull() ? null : sp.asText(); 
		return new Issue(selector, unstableSelector, type, xpath, fingerprint, snippet, screenshotPath);
	}
	
}
