/*
 * Mutating setter for the ProfileStore held by the base class. Each method first calls
 * ensureMutable, then writes one long, string or name value through a static ProfileStore writer.
 */
package app.core;

public final class ProfileSetter extends BaseEventSetter {
    public final void setLongValue(long value) {
        ensureMutable();
        ProfileStore.writeLong((ProfileStore) this.instance, value);
    }

    public final void setStringValue(String value) {
        ensureMutable();
        ProfileStore.writeString((ProfileStore) this.instance, value);
    }

    public final void setNameValue(String value) {
        ensureMutable();
        ProfileStore.writeName((ProfileStore) this.instance, value);
    }

    public ProfileSetter(Session session) {
        super(session);
    }
}
