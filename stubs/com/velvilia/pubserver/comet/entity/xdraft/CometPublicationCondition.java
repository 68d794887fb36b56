/*
 * Stand-in for the publishing server's SDK (not served by any registry): a publication condition.
 */
package com.velvilia.pubserver.comet.entity.xdraft;

import com.velvilia.pubserver.comet.entity.statement.CometScript;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometPublicationCondition")
@XmlType(name = "cometPublicationCondition")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometPublicationCondition extends CometScript {

	private static final long serialVersionUID = 1L;
}
