/*
 * Holds the five values every credential shares (label, one-byte id, type, local and user flags)
 * and implements the Credential getters, value equality, hashing and a one-line text form over
 * them. Subclasses pass initial values through the constructor and may later overwrite the
 * protected fields, for instance when parsed card data refines the id or flags.
 */
package com.dramevik.mdw.credential;

public abstract class BaseCredential implements Credential {
	
	protected boolean local;
	protected boolean user;
	protected String label;
	private CredentialType type;
	/**
	 * Protected and non-final so subclass constructors can replace the id after calling super.
	 */
	protected byte id;
	
	protected BaseCredential(String label, byte id, CredentialType type, boolean isLocal, boolean isUser) {
		this.local = isLocal;
		this.user = isUser;
		this.label = label;
		this.type = type;
		this.id = id;
	}
	
	@Override
	public final boolean isLocal() {
		return local;
	}
	
	@Override
	public final boolean isUser() {
		return user;
	}

	@Override
	public final byte getId() {
		return id;
	}

	@Override
	public final String getLabel() {
		return label;
	}

	@Override
	public final CredentialType getType() {
		return type;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this == obj){
			return true;
		}
		
		if(obj == null){
			return false;
		}
		
		// Exact class match, so an instance never equals an instance of another class, even a
		// subclass with identical fields.
		if(getClass() != obj.getClass()){
			return false;
		}
		
		BaseCredential other = (BaseCredential) obj;
		if(local != other.local) {
			return false;
		}
		
		if(user != other.user) {
			return false;
		}
		
		if(label == null){
			if(other.label != null){
				return false;
			}
		} else if(!label.equals(other.label)){
			return false;
		}
		
		if(id != other.id){
			return false;
		}	
		
		if(type != other.type) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (local ? 1231 : 1237);
		result = prime * result + (user ? 1231 : 1237);
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result + id;
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}
	
	@Override
	public String toString() {
		return "Credential [mId=" + id + ", label=" + label 
				+ ", bLocal=" + local + ", bUser=" + user 
				+ ", type=" + type + "]";
	}

}
