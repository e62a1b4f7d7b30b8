/*
 * Immutable serializable record whose three values are fixed at construction; it has no getters,
 * so toString is the only way they are read back.
 */
package ee.syrenor.base.dto;

/**
 * A temporary file the app wrote: when, for which item and where.
 */
public class FileEntry extends BaseObject {

    /**
     * Fixed so that serialized entries stay readable across compatible changes to the class.
     */
    private static final long serialVersionUID = 3374927513706152436L;

    private final long createdAt;
    private final String title;
    private final String path;

    public FileEntry(long createdAt, String title, String path) {
        this.createdAt = createdAt;
        this.title = title;
        this.path = path;
    }

    @Override
    public String toString() {
        return "FileEntry{" +
                "createdAt=" + createdAt +
                ", title='" + title + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
