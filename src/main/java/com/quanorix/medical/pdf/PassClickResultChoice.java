package com.quanorix.medical.pdf;

/**
 * A tap on a list or combo box widget, with its options and the selected ones.
 */
class PassClickResultChoice extends PassClickResult {
	final public String[] options;
	final public String[] selected;

	/**
	 * options lists every choice and selected the ones currently chosen; both arrays are stored as
	 * given.
	 */
	public PassClickResultChoice(boolean _changed, String[] _options, String[] _selected) {
		super(_changed);
		options = _options;
		selected = _selected;
	}

	public void acceptVisitor(PassClickResultVisitor visitor) {
		visitor.visitChoice(this);
	}
}
