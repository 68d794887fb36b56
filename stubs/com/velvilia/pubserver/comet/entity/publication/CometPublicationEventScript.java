/*
 * Stand-in for the publishing server's SDK (not served by any registry): a publication event
 * script.
 */
package com.velvilia.pubserver.comet.entity.publication;

import com.velvilia.pubserver.comet.entity.statement.CometScript;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometPublicationEventScript")
@XmlType(name = "cometPublicationEventScript")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometPublicationEventScript extends CometScript {

	private static final long serialVersionUID = 1L;
}
