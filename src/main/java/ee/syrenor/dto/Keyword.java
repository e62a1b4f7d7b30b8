/*
 * Id and name pair with getters only; nothing here assigns the capitalised fields, so a new
 * instance reports ID 0 and Name null.
 */
package ee.syrenor.dto;

import java.io.Serializable;

public class Keyword implements Serializable
{
    private static final long serialVersionUID = -5626353424202939359L;
    private long ID;
    private String Name;

    public long getID()
    {
        return ID;
    }

    public String getName()
    {
        return Name;
    }

    @Override
    public String toString()
    {
        return "Keyword{" +
                "ID=" + ID +
                ", Name='" + Name + '\'' +
                '}';
    }
}
