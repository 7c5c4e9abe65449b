/*
 * Inherits all of its behaviour from AbstractEntry and adds no members.
 */
package com.cybozu.common.fts.impl;

public class SearchFileEntryImpl extends AbstractEntry {
}
