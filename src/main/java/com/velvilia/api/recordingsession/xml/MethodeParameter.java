package com.velvilia.api.recordingsession.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One argument of a recorded client call. A single value is kept as text; an array or a
 * collection is kept as a list, one entry per element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
})
@XmlRootElement(name = "parameter")
public class MethodeParameter
{

    @XmlAttribute(name = "name")
    protected String name;

    @XmlAttribute(name = "type")
    protected String type;

    @XmlElement(name = "value")
    protected String value;

    @XmlElement(name = "list")
    protected ObjectWithList list;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public ObjectWithList getList()
    {
        return list;
    }

    public void setList(ObjectWithList list)
    {
        this.list = list;
    }

    /**
     * The elements of an array or collection argument, as text.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "objectWithList")
    public static class ObjectWithList
    {

        @XmlElement(name = "item")
        protected List<String> items = new ArrayList<>();

        public List<String> getItems()
        {
            return items;
        }
    }
}
