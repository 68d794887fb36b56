/*
 * Stand-in for the publishing server's SDK (not served by any registry): the script run when a URL
 * link is followed.
 */
package com.velvilia.pubserver.comet.entity.event;

import com.velvilia.pubserver.comet.entity.statement.CometScript;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometUrlLinkScript")
@XmlType(name = "cometUrlLinkScript")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometUrlLinkScript extends CometScript {

	private static final long serialVersionUID = 1L;
}
