/*
 * Builds a Request from a JSON document shaped as action, then domain, then a list of application
 * names, read from a file or a stream. parse decodes the whole input once into the json field, and
 * the getters answer only action-scoped questions by looking into that nested map. Each getter
 * returns a new HashSet, so callers may change it freely. Queries not scoped by action return
 * empty sets, and configuration queries throw UnsupportedOperationException.
 */
package com.cybozu.common.deploy.logic.impl;

import com.cybozu.common.deploy.logic.Request;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.arnx.jsonic.JSON;

public class BootstrapRequest implements Request {

	/**
	 * Nested map from action to domain to application names, exactly as decoded; only parse sets
	 * it.
	 */
	Map<String, Map<String, List<String>>> json;

	public static Request parse(File file) throws IOException {
		// try-with-resources closes the file stream once decoding ends, even when decoding throws.
		try (InputStream in = new FileInputStream(file)) {
			return parse(in);
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static Request parse(InputStream in) throws IOException {
		BootstrapRequest request = new BootstrapRequest();
		// The raw cast does not check the decoded shape, so input of another shape fails only
		// later, with a ClassCastException in a getter.
		request.json = (Map) JSON.decode(in);
		return request;
	}

	private BootstrapRequest() {
	}

	@Override
	public Set<String> getActions() {
		return Sets.newHashSet(json.keySet());
	}

	@Override
	public Set<String> getDomains() {
		return Sets.newHashSet();
	}

	@Override
	public Set<String> getDomains(String action) {
		Set<String> ret = Sets.newHashSet();
		// An action missing from the document yields an empty set rather than null.
		Map<String, List<String>> j = json.get(action);
		if (j != null) {
			ret.addAll(j.keySet());
		}
		return ret;
	}

	@Override
	public Set<String> getApplications() {
		return Sets.newHashSet();
	}

	@Override
	public Set<String> getApplications(String action, String domain) {
		// A missing action or a missing domain both give an empty set; for
		// {"deploy":{"d1":["a","b"]}}, ("deploy","d2") gives [] and ("deploy","d1") gives [a, b].
		Set<String> ret = Sets.newHashSet();
		Map<String, List<String>> j = json.get(action);
		if (j == null) {
			return ret;
		}
		List<String> a = j.get(domain);
		if (a == null) {
			return ret;
		}
		ret.addAll(a);
		return ret;
	}

	@Override
	public Set<String> getApplicationsByAction(String action) {
		return Sets.newHashSet();
	}

	@Override
	public Set<String> getApplicationsByDomain(String domain) {
		return Sets.newHashSet();
	}

	@Override
	public Multimap<String, String> getConfiguration() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Multimap<String, String> getConfiguration(String action) {
		throw new UnsupportedOperationException();
	}
}
