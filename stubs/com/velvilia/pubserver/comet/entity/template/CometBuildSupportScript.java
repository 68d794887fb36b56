/*
 * Stand-in for the publishing server's SDK (not served by any registry): a build support script of
 * the templates.
 */
package com.velvilia.pubserver.comet.entity.template;

import com.velvilia.pubserver.comet.entity.statement.CometScript;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometBuildSupportScript")
@XmlType(name = "cometBuildSupportScript")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometBuildSupportScript extends CometScript {

	private static final long serialVersionUID = 1L;
}
