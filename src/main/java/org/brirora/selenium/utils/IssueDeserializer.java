package org.brirora.selenium.utils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

import org.brirora.selenium.model.report.Issue;
import org.brirora.selenium.model.report.IssueType;

/**
 * Builds an Issue. Every field but screenshotPath is required, and a missing one throws
 * NullPointerException.
 */
class IssueDeserializer extends StdDeserializer<Issue> {

	public IssueDeserializer() {
		this(null);
	}
	
	protected IssueDeserializer(Class<Issue> t) {
		super(t);
	}
	
	@Override
	public Issue deserialize(JsonParser p, DeserializationContext ctxt)throws IOException {
		
		TreeNode node = p.getCodec().readTree(p);
		// toString returns the node's JSON text, so string values keep their quotes: "#a" arrives
		// as "\"#a\"".
		String selector = node.get("selector").toString();
		String unstableSelector = node.get("unstableSelector").toString();
		IssueType type = IssueType.of(node.get("type").toString());
		String xpath = node.get("xpath").toString();
		String fingerprint = node.get("fingerprint").toString();
		String snippet = node.get("snippet").toString();
		// An absent screenshotPath becomes null, but an explicit JSON null gives the string
		// "null".
		TreeNode sp = node.get("screenshotPath");
		String screenshotPath = sp == null ? null : sp.toString(); 
		return new Issue(selector, unstableSelector, type, xpath, fingerprint, snippet, screenshotPath);
	}
	
}
