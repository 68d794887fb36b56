/*
 * Stand-in for the publishing server's SDK (not served by any registry): a product pool event
 * script.
 */
package com.velvilia.pubserver.comet.entity.product;

import com.velvilia.pubserver.comet.entity.statement.CometScript;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometProductEventScript")
@XmlType(name = "cometProductEventScript")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometProductEventScript extends CometScript {

	private static final long serialVersionUID = 1L;
}
