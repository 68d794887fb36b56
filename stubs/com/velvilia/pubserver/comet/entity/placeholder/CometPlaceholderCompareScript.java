/*
 * Stand-in for the publishing server's SDK (not served by any registry): the script that compares a
 * placeholder's content with its data.
 */
package com.velvilia.pubserver.comet.entity.placeholder;

import com.velvilia.pubserver.comet.entity.statement.CometScript;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometPlaceholderCompareScript")
@XmlType(name = "cometPlaceholderCompareScript")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometPlaceholderCompareScript extends CometScript {

	private static final long serialVersionUID = 1L;
}
