package com.quanorix.medical.pdf;

/**
 * A tap on a signature widget, with its signing state.
 */
class PassClickResultSignature extends PassClickResult {
	final public SignatureState state;

	public PassClickResultSignature(boolean _changed, int _state) {
		super(_changed);
		// _state must be an ordinal of SignatureState; any other value throws
		// ArrayIndexOutOfBoundsException.
		state = SignatureState.values()[_state];
	}

	public void acceptVisitor(PassClickResultVisitor visitor) {
		visitor.visitSignature(this);
	}
}
