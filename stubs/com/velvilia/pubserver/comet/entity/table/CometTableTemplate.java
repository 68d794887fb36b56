/*
 * Stand-in for the publishing server's SDK (not served by any registry): a table template.
 */
package com.velvilia.pubserver.comet.entity.table;

import com.velvilia.pubserver.comet.entity.CometEntity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometTableTemplate")
@XmlType(name = "cometTableTemplate")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometTableTemplate extends CometEntity {

	private static final long serialVersionUID = 1L;
}
