/*
 * Stand-in for the publishing server's SDK (not served by any registry): the script that computes a
 * placeholder's prefix and postfix.
 */
package com.velvilia.pubserver.comet.entity.placeholder;

import com.velvilia.pubserver.comet.entity.statement.CometScript;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometPlaceholderPrePostFixScript")
@XmlType(name = "cometPlaceholderPrePostFixScript")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometPlaceholderPrePostFixScript extends CometScript {

	private static final long serialVersionUID = 1L;
}
