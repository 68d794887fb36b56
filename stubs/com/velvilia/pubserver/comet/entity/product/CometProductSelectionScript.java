/*
 * Stand-in for the publishing server's SDK (not served by any registry): a panel action of the
 * product selection dialog.
 */
package com.velvilia.pubserver.comet.entity.product;

import com.velvilia.pubserver.comet.entity.statement.CometScript;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometProductSelectionScript")
@XmlType(name = "cometProductSelectionScript")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometProductSelectionScript extends CometScript {

	private static final long serialVersionUID = 1L;
}
