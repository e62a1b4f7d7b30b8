package ee.syrenor.dto;

import ee.syrenor.network.api.base.inter.NamedObject;

/**
 * A plain id and display name pair, e.g. a search category filter or a price choice.
 */
public class NamedObjectWrapper extends NamedObject {

    private static final long serialVersionUID = 6154905390581785813L;

    private final String id;
    private final String name;

    public NamedObjectWrapper(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "NamedObjectWrapper{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
