/*
 * The four entity kinds: user, organization, title and group.
 */
package com.cybozu.common.directory;

public enum EntityType {
    USER, ORGANIZATION, TITLE, GROUP;

}
