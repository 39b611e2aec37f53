/*
 * Holds one card application: its aid, the aid's string form as name, a boolean flag and a
 * CardContentManager giving its access state, with value equality over all four fields.
 */
package access.control;

import app.card.aid.Aid;
import smartcard.content.CardContentManager;

import java.util.Objects;

/**
 * Equality and hashCode cover aid, name, flag and access state.
 */
public class Application {

    /**
     * Starts false. Because it takes part in equals and hashCode, changing it while the object is
     * in a hash-based collection can make that entry hard to find.
     */
    public boolean flag = false;
    public CardContentManager accessState;
    public String name;
    public Aid aid;

    public Application(Aid aid, CardContentManager accessState) {

        this.accessState = accessState;

        // The name is taken from the aid's string form, and the registry keys applications by it.
        name = aid.toString();
        this.aid = aid;

    }

    public final CardContentManager getAccessState() {
        return accessState;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing runtime classes means a subclass instance is never equal to an Application,
        // even when every field matches.
        if (getClass() != obj.getClass()) {
            return false;
        }

        final Application other = (Application) obj;
        if (!Objects.equals(this.aid, other.aid)) {
            return false;
        }
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        if (this.flag != other.flag) {
            return false;
        }
        if (!Objects.equals(this.accessState, other.accessState)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(aid, name, flag, accessState);
    }

}
