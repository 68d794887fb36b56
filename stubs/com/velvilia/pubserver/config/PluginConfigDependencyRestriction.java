/*
 * Stand-in for the publishing server's SDK (not served by any registry): how a repository file depends on
 * another one.
 */
package com.velvilia.pubserver.config;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "pluginConfigDependencyRestriction")
@XmlEnum
public enum PluginConfigDependencyRestriction {
	/** The other file is this file's parent (for example the entity model of an entity). */
	PARENT,
	/** The other file belongs to this one (for example an entity of an entity model). */
	CHILD
}
