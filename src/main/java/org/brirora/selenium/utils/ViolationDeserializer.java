package org.brirora.selenium.utils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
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

/**
 * Builds a Violation from its JSON tree. The scalar fields, count and issues are required. Areas
 * and disabilitiesAffected may be absent and then become empty lists.
 */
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
		
		TreeNode node = p.getCodec().readTree(p);
		
		// toString returns JSON text, so string values keep their surrounding quotes.
		String description = node.get("description").toString();
		String display = node.get("display").toString();
		String errorMessage = node.get("errorMessage").toString();
		Level level = Level.of(node.get("level").toString());
		Outcome outcome = Outcome.of(node.get("outcome").toString());
		String recommendation = node.get("recommendation").toString();
		String ruleId = node.get("ruleId").toString();
		AnalyzeCount count = Constants.MAPPER.treeToValue(node.get("count"), AnalyzeCount.class);
		ArrayList<Issue> issues = new ArrayList<>();
		((ArrayNode) node.get("issues")).elements().forEachRemaining((i) -> { 
			try {
				issues.add(Constants.MAPPER.treeToValue(i, Issue.class));
			} catch (JsonProcessingException e) {}
		});
		
		ArrayList<Area> areas = new ArrayList<>();
		ArrayNode areasNode = ((ArrayNode) node.get("areas"));
		// This array is optional. When it is absent the list stays empty rather than null.
		if(areasNode != null) {
			areasNode.elements().forEachRemaining((a)-> {
				try {
					areas.add(Constants.MAPPER.treeToValue(a, Area.class));
				} catch(JsonProcessingException e) {}
			});
		}
		
		ArrayList<Disability> disabilitiesAffected = new ArrayList<>();
		ArrayNode disabilitiesAffectedNode = ((ArrayNode) node.get("disabilitiesAffected"));
		if (disabilitiesAffectedNode != null) {
			disabilitiesAffectedNode.elements().forEachRemaining((da)-> {
				try {
					disabilitiesAffected.add(Constants.MAPPER.treeToValue(da, Disability.class));
				} catch(JsonProcessingException e) {}
			});
		}
		
		
		return new Violation(count, description, display, errorMessage, issues, level, outcome, recommendation, ruleId, areas, disabilitiesAffected,
				Severity.MINOR, new HashMap<>(), "");
	}

}
