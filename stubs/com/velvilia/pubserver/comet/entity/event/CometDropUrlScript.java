/*
 * Stand-in for the publishing server's SDK (not served by any registry): the script run when a URL
 * is dropped onto a document.
 */
package com.velvilia.pubserver.comet.entity.event;

import com.velvilia.pubserver.comet.entity.statement.CometScript;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometDropUrlScript")
@XmlType(name = "cometDropUrlScript")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometDropUrlScript extends CometScript {

	private static final long serialVersionUID = 1L;
}
