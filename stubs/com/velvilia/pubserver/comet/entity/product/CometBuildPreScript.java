/*
 * Stand-in for the publishing server's SDK (not served by any registry): the script run before a
 * product is built.
 */
package com.velvilia.pubserver.comet.entity.product;

import com.velvilia.pubserver.comet.entity.statement.CometScript;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometBuildPreScript")
@XmlType(name = "cometBuildPreScript")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometBuildPreScript extends CometScript {

	private static final long serialVersionUID = 1L;
}
