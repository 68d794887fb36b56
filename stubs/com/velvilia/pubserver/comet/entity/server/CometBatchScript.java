/*
 * Stand-in for the publishing server's SDK (not served by any registry): a batch script run on the
 * server.
 */
package com.velvilia.pubserver.comet.entity.server;

import com.velvilia.pubserver.comet.entity.statement.CometScript;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometBatchScript")
@XmlType(name = "cometBatchScript")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometBatchScript extends CometScript {

	private static final long serialVersionUID = 1L;
}
