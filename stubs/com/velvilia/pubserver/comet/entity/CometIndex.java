/*
 * Stand-in for the publishing server's SDK (not served by any registry): the index configuration of
 * a Comet project.
 */
package com.velvilia.pubserver.comet.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometIndex")
@XmlType(name = "cometIndex")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometIndex extends CometEntity {

	private static final long serialVersionUID = 1L;
}
