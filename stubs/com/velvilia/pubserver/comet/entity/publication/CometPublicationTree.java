/*
 * Stand-in for the publishing server's SDK (not served by any registry): the configuration of the
 * publication tree.
 */
package com.velvilia.pubserver.comet.entity.publication;

import com.velvilia.pubserver.comet.entity.CometEntity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometPublicationTree")
@XmlType(name = "cometPublicationTree")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometPublicationTree extends CometEntity {

	private static final long serialVersionUID = 1L;
}
