/*
 * Turns a JSON object into a Violation by reading its text fields directly and handing the count
 * and each issue, area and disability element to Constants.MAPPER.treeToValue, so those nested
 * types go through whatever deserializers that mapper has. Issues are required, while areas and
 * disabilitiesAffected default to empty lists when absent. The severity, the map and the final
 * string are fixed values that the JSON never sets.
 */
package org.brirora.selenium.utils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.brirora.selenium.model.report.AnalyzeCount;
import org.brirora.selenium.model.report.Area;
import org.brirora.selenium.model.report.Disability;
import org.brirora.selenium.model.report.Issue;
import org.brirora.selenium.model.report.Level;
import org.brirora.selenium.model.report.Outcome;
import org.brirora.selenium.model.report.Severity;
import org.brirora.selenium.model.report.Violation;

class ViolationDeserializer extends StdDeserializer<Violation> {

	public ViolationDeserializer() {
		this(null);
	}
	
	protected ViolationDeserializer(Class<Violation> t) {
		super(t);
	}

	@Override
	public Violation deserialize(JsonParser p, DeserializationContext ctxt)
			throws IOException {
		
		JsonNode node = p.getCodec().readTree(p);
		
		String description = node.get("description").asText();
		String display = node.get("display").asText();
		String errorMessage = node.get("errorMessage").asText();
		Level level = Level.of(node.get("level").asText());
		Outcome outcome = Outcome.of(node.get("outcome").asText());
		String recommendation = node.get("recommendation").asText();
		String ruleId = node.get("ruleId").asText();
		AnalyzeCount count = Constants.MAPPER.treeToValue(node.get("count"), AnalyzeCount.class);
		ArrayList<Issue> issues = new ArrayList<>();
		((ArrayNode) node.get("issues")).elements().forEachRemaining((i) -> { 
			try {
				issues.add(Constants.MAPPER.treeToValue(i, Issue.class));
			} catch (JsonProcessingException e) {
				throw new UncheckedIOException(e);
			}
		});
		
		ArrayList<Area> areas = new ArrayList<>();
		ArrayNode areasNode = ((ArrayNode) node.get("areas"));
		// Only an absent key skips this block and leaves the list empty; an explicit JSON null is
		// a NullNode and fails the ArrayNode cast above.
		if(areasNode != null) {
			areasNode.elements().forEachRemaining((a)-> {
				try {
					areas.add(Constants.MAPPER.treeToValue(a, Area.class));
				} catch(JsonProcessingException e) {
					throw new UncheckedIOException(e);
				}
			});
		}
		
		ArrayList<Disability> disabilitiesAffected = new ArrayList<>();
		ArrayNode disabilitiesAffectedNode = ((ArrayNode) node.get("disabilitiesAffected"));
		if (disabilitiesAffectedNode != null) {
			disabilitiesAffectedNode.elements().forEachRemaining((da)-> {
				try {
					disabilitiesAffected.add(Constants.MAPPER.treeToValue(da, Disability.class));
				} catch(JsonProcessingException e) {
					throw new UncheckedIOException(e);
				}
			});
		}
		
		
		// Every Violation built here gets Severity.MINOR, an empty HashMap and an empty string,
		// whatever the input holds.
		return new Violation(count, description, display, errorMessage, issues, level, outcome, recommendation, ruleId, areas, disabilitiesAffected,
				Severity.MINOR, new HashMap<>(), "");
	}

}
