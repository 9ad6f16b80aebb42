/*
 * Records whether a click changed anything; the base visitor hook does nothing.
 */
package com.quanorix.medical.pdf;

class PassClickResult {
	final public boolean changed;
	public PassClickResult(boolean _changed) { changed = _changed; }
	public void acceptVisitor(PassClickResultVisitor visitor) {}
}
