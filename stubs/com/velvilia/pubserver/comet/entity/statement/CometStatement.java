/*
 * Stand-in for the publishing server's SDK (not served by any registry): a stand-alone cScript
 * statement of a Comet project.
 */
package com.velvilia.pubserver.comet.entity.statement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometStatement")
@XmlType(name = "cometStatement")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometStatement extends CometScript {

	private static final long serialVersionUID = 1L;
}
