package com.dramevik.mdw.acr;

import com.dramevik.mdw.card.Aid;
import com.dramevik.mdw.pkcs15.card.AbstractPkcs15Card;

import java.util.Objects;

/**
 * A rule pairing an operation with an access mode; enabled starts false and is never changed in
 * this class.
 */
public class AccessRule {

	protected boolean enabled = false;

	protected AbstractPkcs15Card accessMode;

	protected String description;

	protected Aid operation;

	public AccessRule(final Aid operationType, final AbstractPkcs15Card accessMode) {
		this.accessMode = accessMode;
		// Fails with a NullPointerException when operationType is null.
		this.description = operationType.toString();
		this.operation = operationType;
	}

	public final Aid getOperation() {
		return operation;
	}

	public final String getDescription() {
		return this.description;
	}

	public final AbstractPkcs15Card getAccessMode() {
		return this.accessMode;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	/** The application's AID (the same as getOperation). */
	public final Aid getAid() {
		return operation;
	}

	/** The card the application is on (the same as getAccessMode). */
	public final AbstractPkcs15Card getCard() {
		return accessMode;
	}

	/** The flag that isEnabled gives: nothing may be written to a read-only application. */
	public final boolean isReadOnly() {
		return enabled;
	}

	/**
	 * Equality also compares the derived description. hashCode uses the same fields, so equal rules
	 * hash alike.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		AccessRule other = (AccessRule) obj;
		return Objects.equals(this.operation, other.operation)
				&& Objects.equals(this.description, other.description)
				&& this.enabled == other.enabled
				&& Objects.equals(this.accessMode, other.accessMode);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.operation, this.description, this.enabled, this.accessMode);
	}

}
