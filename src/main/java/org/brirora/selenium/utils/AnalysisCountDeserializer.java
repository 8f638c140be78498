/*
 * Builds an AnalyzeCount from a JSON object by reading five integer fields from its parsed tree
 * and passing them to the constructor in the order reviewed, passed, violation, inapplicable,
 * incomplete.
 */
package org.brirora.selenium.utils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.IntNode;

import java.io.IOException;

import org.brirora.selenium.model.report.AnalyzeCount;

class AnalysisCountDeserializer extends StdDeserializer<AnalyzeCount>{

	public AnalysisCountDeserializer() {
		this(null);
	}
	
	protected AnalysisCountDeserializer(Class<AnalyzeCount> t) {
		super(t);
	}
	
	@Override
	public AnalyzeCount deserialize(JsonParser p, DeserializationContext ctxt)throws IOException {
		TreeNode node = p.getCodec().readTree(p);
		// Each key must be present and fit an int: an absent key gives null and a
		// NullPointerException on numberValue, and a value too large for int parses as a
		// non-IntNode and fails the cast.
		Integer reviewed = (Integer) ((IntNode) node.get("reviewed")).numberValue();
		Integer passed = (Integer) ((IntNode) node.get("passed")).numberValue();
		Integer violation = (Integer) ((IntNode) node.get("violation")).numberValue();
		Integer inapplicable = (Integer) ((IntNode) node.get("inapplicable")).numberValue();
		Integer incomplete = (Integer) ((IntNode) node.get("incomplete")).numberValue();
		
		return new AnalyzeCount(reviewed, passed, violation, inapplicable, incomplete);
	}
}
